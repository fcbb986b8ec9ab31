package com.ralvaren.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaren.activity.R;

import java.util.List;

/**
 * Seven day rows, Sunday first, each with a tick whose background is the given state drawable.
 * flag holds the current selection and is read by the owner when the user is done.
 */
public class WeekSelectAdapter extends BaseAdapter {
	private Context context;
	private List<String> names;
	private int checkRes;
	public boolean[] flag;

	public WeekSelectAdapter(Context c, List<String> names, boolean[] checked, int checkRes, Handler h) {
		context = c;
		this.names = names;
		this.checkRes = checkRes;
		flag = new boolean[names.size()];
		for (int i = 0; i < flag.length && i < checked.length; i++) {
			flag[i] = checked[i];
		}
	}

	/**
	 * Toggles the day at position and redraws its tick.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		flag[position] = !flag[position];
		View tick = view == null ? null : view.findViewById(R.id.week_tick);
		if (tick != null) {
			tick.setSelected(flag[position]);
		} else {
			notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_week_select, null);
			vHolder.name = convertView.findViewById(R.id.week_name);
			vHolder.tick = (ImageView) convertView.findViewById(R.id.week_tick);
			vHolder.tick.setBackgroundResource(checkRes);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.name.setText(names.get(position));
		vHolder.tick.setSelected(flag[position]);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView tick;
	}

}
