/*
 * Shows menu rows with a title from the list and an icon picked by position: the first two rows
 * get their own icons and every later row shares a third. setTitles swaps the list without
 * redrawing.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaren.activity.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private Context context;
	private List<String> titles;

	/**
	 * The list is stored as given, with no null check, and getCount needs it non-null.
	 */
	public MenuAdapter(Context c, List<String> list) {
		context = c;
		titles = list;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list to show the new
	 * titles.
	 */
	public void setTitles(List<String> titles) {
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated once; its text and icon are set on every call, since a recycled view
		// may come from another position.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_menu_local, null);
		}
		ImageView iView = convertView.findViewById(R.id.local_imageView);
		TextView tv = convertView.findViewById(R.id.local_title);

		tv.setText(titles.get(position));
		// Only positions 0 and 1 have their own icons; positions 2 and above all use
		// playback_icon3.
		if (position == 0) {
			iView.setImageResource(R.drawable.playback_icon1);
		} else if (position == 1) {
			iView.setImageResource(R.drawable.playback_icon2);
		} else {
			iView.setImageResource(R.drawable.playback_icon3);

		}

		return convertView;
	}

}
