/*
 * Shows alarm settings as name/value pairs. Row i takes names[i] and values[i] from two parallel
 * arrays supplied once at construction.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvaren.activity.R;

/**
 * <p>alarm info show adapter</p>
 */

public class AlarmSettingsAdapter extends BaseAdapter {
	
	private Context context;
	private String[] names;
	private String[] values;

	/**
	 * Neither array may be null, and values must be at least as long as names, because getCount
	 * uses names.length and getView indexes values by the same position.
	 */
	public AlarmSettingsAdapter(Context context, String[] names, String[] values) {
		this.context = context;
		this.names = names;
		this.values = values;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_alarm, null);
			holder.alarm_names = convertView.findViewById(R.id.alarm_names);
			holder.alarm_values = convertView.findViewById(R.id.alarm_values);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
				
		// Both texts are set on every bind, so recycled rows never keep the previous pair.
		holder.alarm_names.setText(names[position]);
		holder.alarm_values.setText(values[position]);
		
		return convertView;
	}

	class ViewHolder {
		TextView alarm_names;
		TextView alarm_values;
	}

}
