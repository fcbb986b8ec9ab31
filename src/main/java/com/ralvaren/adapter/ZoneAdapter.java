/*
 * Fills a grid from a list of ZoneBean entries. A null entry becomes the add-zone cell, and any
 * other entry gets a photo, its name and a settings button. The photo is looked up in the app's
 * private files directory, under a name GetPhoto builds from the user's email, the hub id and a
 * zone id. With no user, no hub or no such file, the folder icon is shown instead. The settings
 * button sets BaseApp's show-zones flag, then starts HomeEditActivity with the zone.
 */
package com.ralvaren.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.home.HomeEditActivity;
import com.ralvaren.activity.home.zone.GetPhoto;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.base.BaseApp;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.UserBean;
import com.ralvaren.bean.ZoneBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Zone grid: one cell per zone (photo or folder icon, name, settings icon) and a trailing null
 * entry shown as the "add zone" cell. The settings icon opens HomeEditActivity for the zone.
 */
public class ZoneAdapter extends BaseAdapter {
	private MainActivity context;
	private BaseApp application;
	private UserBean user;
	private HubBean hub;
	private List<ZoneBean> zones;
	private boolean isShowDelete = false;

	public ZoneAdapter(MainActivity c, BaseApp app, UserBean user, HubBean hub, List<ZoneBean> list) {
		context = c;
		application = app;
		this.user = user;
		this.hub = hub;
		// A null list becomes an empty one, so getView never meets null. The given list is kept by
		// reference, so the caller's later changes show after notifyDataSetChanged.
		zones = list == null ? new ArrayList<ZoneBean>() : list;
	}

	public void setZoneList(List<ZoneBean> list) {
		zones = list == null ? new ArrayList<ZoneBean>() : list;
		notifyDataSetChanged();
	}

	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The add cell is counted only when the caller puts a null entry in the list; nothing here
		// appends one.
		return zones.size();
	}

	@Override
	public Object getItem(int position) {
		return zones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_zone, null);
			vHolder.icon = convertView.findViewById(R.id.zone_icon);
			vHolder.name = convertView.findViewById(R.id.zone_name_text);
			vHolder.set = convertView.findViewById(R.id.zone_set);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		final ZoneBean zone = zones.get(position);
		if (zone == null) {
			vHolder.icon.setImageResource(R.drawable.add_zone_device_icon);
			vHolder.name.setText(R.string.add_zone_title);
			vHolder.set.setVisibility(View.GONE);
			// A recycled zone cell would still carry a visible settings icon and its listener, so
			// both are cleared.
			vHolder.set.setOnClickListener(null);
			return convertView;
		}
		Bitmap photo = null;
		// The fragment may build this adapter before a hub is chosen, so fall back to the app's.
		if (user == null && application != null) {
			user = application.getUserBean();
		}
		if (hub == null && application != null) {
			hub = application.getHubBean();
		}
		// A user and hub found above stay in the fields, so later cells skip the lookup. A zone
		// marked first always uses id 1 in the file name; any other zone uses its own zone id.
		if (user != null && hub != null) {
			File file = new File(context.getFilesDir(), GetPhoto.getPhotoFileName(user.getUser_email(),
					hub.getHub_id(), zone.isFirst() ? 1 : zone.getZoneId()));
			if (file.exists()) {
				// decodeFile gives null for a file it cannot decode, which leads to the folder
				// icon below.
				photo = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		}
		if (photo != null) {
			vHolder.icon.setImageBitmap(photo);
		} else {
			vHolder.icon.setImageResource(R.drawable.zone_folder);
		}
		vHolder.name.setText(zone.getZoneName());
		// Shown again because this view may have been the add cell before it was reused.
		vHolder.set.setVisibility(View.VISIBLE);
		vHolder.set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (application != null) {
					application.setShowZones(true);
				}
				Bundle b = new Bundle();
				b.putSerializable("zone", zone);
				Intent intent = new Intent(context, HomeEditActivity.class);
				intent.putExtras(b);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView icon, set;
		TextView name;
	}

}
