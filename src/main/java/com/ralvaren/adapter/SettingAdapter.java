/*
 * Backs a list view with a fixed array of strings: each row inflates item_setting once, keeps its
 * text view in a ViewHolder tag, and on reuse only resets the text to the name at that position.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvaren.activity.R;

/**
 * Plain list of names, one row per entry in array order.
 */
public class SettingAdapter extends BaseAdapter {
	private Context context;
	private String[] names;

	public SettingAdapter(Context c, String[] names) {
		context = c;
		this.names = names;
	}

	@Override
	public int getCount() {
		// The array is kept by reference, so a null array fails here and edits to its entries show
		// once the list redraws.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids hold only while the array order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_setting, null);
			vHolder.tv = convertView.findViewById(R.id.setting_names);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.tv.setText(names[position]);
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}

}
