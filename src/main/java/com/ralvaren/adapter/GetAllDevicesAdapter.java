/*
 * Shows devices as full-width rows with an icon chosen from the device type, a name and a
 * location, and marks selected rows using a boolean array that runs parallel to the list by
 * position. A selected row gets the grey background and a visible check view; an unselected one
 * gets white and an invisible check. setFlags swaps in a new array and redraws, while getIcon
 * holds the type-to-drawable table.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class GetAllDevicesAdapter extends BaseAdapter {

	private Context context;
	private List<DeviceBean> deviceL;
	/**
	 * Indexed by list position, so when non-null it must be at least as long as the device list;
	 * when null, getView skips the selection styling and a recycled row keeps the colours it had.
	 */
	public boolean[] flags;
	private Resources res;
	private int showPosition = -1;

	public GetAllDevicesAdapter(Context c, List<DeviceBean> list, boolean[] flags) {
		context = c;
		deviceL = list == null ? new ArrayList<DeviceBean>() : list;
		res = context.getResources();
		this.flags = flags;
	}

	@Override
	public int getCount() {
		return deviceL.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceL.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the array by reference and calls notifyDataSetChanged so that the visible rows are
	 * rebound with the new selection.
	 */
	public void setFlags(boolean[] check) {
		flags = check;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_device, null);
			vHolder.dev_icon = convertView.findViewById(R.id.dev_icon);
			vHolder.dev_name = convertView.findViewById(R.id.dev_name);
			vHolder.dev_location = convertView.findViewById(R.id.dev_location);
			vHolder.icon_bg = convertView.findViewById(R.id.device_bg);
			vHolder.show_check = convertView.findViewById(R.id.show_check);

			// Sizing happens only when a row is inflated: it takes the full display width and 300
			// pixels of height, and recycled rows keep that size.
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, 300);
			vHolder.icon_bg.setLayoutParams(lp);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// The constructor replaces a null list with an empty one, so this check always passes.
		if (deviceL != null) {
			vHolder.dev_icon.setImageResource(getIcon(deviceL.get(position)));
			vHolder.dev_name.setText(deviceL.get(position).getDev_name());
			vHolder.dev_location.setText(deviceL.get(position).getDev_loc());

			if (flags != null) {
				if (flags[position]) {
					vHolder.show_check.setVisibility(View.VISIBLE);
					vHolder.icon_bg.setBackgroundColor(res.getColor(R.color.grey));
				} else {
					vHolder.show_check.setVisibility(View.INVISIBLE);
					vHolder.icon_bg.setBackgroundColor(Color.WHITE);
				}
			}

		}
		return convertView;
	}

	class ViewHolder {
		ImageView dev_icon;
		TextView dev_name;
		TextView dev_location;
		LinearLayout icon_bg;
		LinearLayout show_check;

	}

	/**
	 * Types 3 and 10 share gd_remote. Any type not listed returns 0, which is passed straight to
	 * setImageResource.
	 */
	private int getIcon(DeviceBean dBean) {
		int icon = 0;
		int type = dBean.getDev_type();
		switch (type) {
		case 6:
			icon = R.drawable.ic_motionsensor_blue;
			break;
		case 4:
			icon = R.drawable.ic_doorsensor_blue;
			break;
		case 5:
			icon = R.drawable.ic_watersensor_blue;
			break;
		case 9:
			icon = R.drawable.ic_gdsensor_blue;
			break;
		case 11:
			icon = R.drawable.ic_windowsensor_blue;
			break;
		case 1:
			icon = R.drawable.ic_light_black;
			break;
		case 2:
			icon = R.drawable.ic_appliances;
			break;
		case 12:
			icon = R.drawable.ic_appliance_blue;
			break;
		case 7:
			icon = R.drawable.remote;
			break;
		case -1:
			icon = R.drawable.hub;
			break;
		case 3:
		case 10:
			icon = R.drawable.gd_remote;
			break;
		case 13:
			icon = R.drawable.ic_2way_garage_closed;
			break;
		case 8:
			icon = R.drawable.siren;
			break;
		default:
			break;
		}
		return icon;
	}

}
