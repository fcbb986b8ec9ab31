/*
 * Fills grid tiles with a device icon, name, location and a settings button, and sizes each new
 * tile to a third of the display width. The icon comes from PublicMethods.getIcon and may then be
 * replaced by PublicMethods.setIcon using the two status lists, which are matched to devices by
 * position. The settings button opens HomeEditActivity with the device only when the stored alarm
 * status is 4 or missing; otherwise it shows the disarm prompt. Devices whose getDev_main is "0"
 * get an empty tile.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.home.HomeEditActivity;
import com.ralvaren.activity.home.PublicMethods;
import com.ralvaren.bean.DeviceBean;
import com.ralvaren.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

	/**
	 * m_statusId and m_status are passed to PublicMethods.setIcon by position to pick a
	 * state-specific icon.
	 */
	private List<String> m_statusId;
	private List<Integer> m_status;
	private Context context;
	private List<DeviceBean> deviceL;
	private Resources res;
	/**
	 * Preferences file "alarm_moment_message"; the settings button reads its "alarm_status" at
	 * click time rather than at construction.
	 */
	private SharedPreferences alarmSharedPreferences;

	/**
	 * Each null list is replaced with an empty one so that the count and the status lookups do not
	 * meet a null.
	 */
	public HomeAdapter(Context c, List<DeviceBean> list, List<String> m_statuses, List<Integer> m_status) {

		context = c;
		deviceL = list == null ? new ArrayList<DeviceBean>() : list;
		m_statusId = m_statuses == null ? new ArrayList<String>() : m_statuses;
		this.m_status = m_status == null ? new ArrayList<Integer>() : m_status;
		alarmSharedPreferences = context.getSharedPreferences("alarm_moment_message", Context.MODE_PRIVATE);
		res = context.getResources();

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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		// A device whose getDev_main is "0" is left unfilled below, so it gets a new tile rather
		// than a recycled one that still shows the previous device.
		if (convertView == null || deviceL.get(position).getDev_main().equals("0")) {
			vHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_home, null);
			vHolder.home_dev_icon = convertView.findViewById(R.id.home_dev_icon);
			vHolder.home_dev_set = convertView.findViewById(R.id.home_dev_set);
			vHolder.home_dev_name = convertView.findViewById(R.id.home_dev_name);
			vHolder.home_dev_location = convertView.findViewById(R.id.home_dev_location);
			vHolder.icon_bg = convertView.findViewById(R.id.icon_bg);

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// Tiles are a third of the display wide and as tall as that third, with the width then
			// reduced by the home_icon_line dimension. For example, a 1080-pixel display gives 360
			// high and 360 minus that dimension wide.
			width/=3;
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width-res.getDimensionPixelOffset(R.dimen.home_icon_line),width);
			vHolder.icon_bg.setLayoutParams(lp);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		final DeviceBean deviceBean = deviceL.get(position);
		if (!deviceBean.getDev_main().equals("0")) {

			vHolder.home_dev_icon.setImageResource(PublicMethods.getIcon(deviceBean));
			// Runs after getIcon, so any icon it sets replaces the type's default icon for this
			// position.
			PublicMethods.setIcon(m_statusId, m_status, position, deviceBean, vHolder.home_dev_icon);

			vHolder.home_dev_name.setText(deviceBean.getDev_name());
			vHolder.home_dev_location.setText(deviceBean.getDev_loc());

			// Types 1, 2, 3, 12 and 13 make the icon non-clickable and, below, get the tap_sel_bg
			// background.
			if (deviceBean.getDev_type() == 1 || deviceBean.getDev_type() == 2 || deviceBean.getDev_type() == 3
					|| deviceBean.getDev_type() == 12 || deviceBean.getDev_type() == 13) {
				vHolder.home_dev_icon.setClickable(false);
			}

			vHolder.home_dev_set.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A stored alarm_status of 4, or no stored value, because 4 is the default,
					// allows editing; any other value shows the disarm prompt instead.
					if (alarmSharedPreferences.getInt("alarm_status", 4) != 4) {
						Utils.showAlertDialog(context, context.getResources()
								.getString(R.string.disarm_the_system_prompt));
					} else {
						Bundle b = new Bundle();
						// The whole bean goes to HomeEditActivity as a Serializable extra under
						// the key "deviceObject".
						b.putSerializable("deviceObject", deviceBean);
						Intent intent = new Intent(context, HomeEditActivity.class);
						intent.putExtras(b);
						context.startActivity(intent);
					}

				}
			});

			if (deviceBean.getDev_type() == 1 || deviceBean.getDev_type() == 2 || deviceBean.getDev_type() == 3
					|| deviceBean.getDev_type() == 12 || deviceBean.getDev_type() == 13) {
				vHolder.icon_bg.setBackgroundResource(R.drawable.tap_sel_bg);
			}

		}

		return convertView;
	}

	/**
	 * A null argument is ignored and the current list kept. The status lists are not replaced
	 * here, so they must still match the new list's positions.
	 */
	public void setDevicesL(List<DeviceBean> deviceL) {
		if (deviceL != null) {
			this.deviceL = deviceL;
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		ImageView home_dev_icon;
		ImageView home_dev_set;
		TextView home_dev_name;
		TextView home_dev_location;
		FrameLayout icon_bg;

	}

}
