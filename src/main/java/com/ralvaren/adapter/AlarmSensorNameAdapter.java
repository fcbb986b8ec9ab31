/*
 * Shows a plain list of sensor names in the shared settings row layout, with that layout's image
 * hidden on every row; the list can be swapped later through changeNames.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaren.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>alarm senser adapter</p>
 */

public class AlarmSensorNameAdapter extends BaseAdapter {
	
	private Context context;
	private List<String> names;

	public AlarmSensorNameAdapter(Context context, List<String> names) {
		this.context = context;
		this.names = names;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if(names == null){
			this.names = new ArrayList<String>();
		}
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_setting, null);
			holder.tv = convertView.findViewById(R.id.setting_names);
			holder.imageView01 = convertView.findViewById(R.id.imageView01);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden on each bind, recycled rows included, because item_setting carries an image that
		// this list does not show.
		holder.imageView01.setVisibility(View.GONE);
		String name = names.get(position);
		holder.tv.setText(name);
		
		return convertView;
	}
	
	class ViewHolder {
		TextView tv;
		ImageView imageView01;
	}

	/**
	 * change list data
	 * @param names
	 */
	public void changeNames(List<String> names) {
		// Only the reference is replaced; the caller must call notifyDataSetChanged to redraw, and
		// a null list passed here is kept as null.
		this.names = names;
	}	
}
