package com.ralvaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.bean.LocalHubBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Hubs found on the local network, one row per hub id. Duplicates are removed by the caller
 * (SearchLocalHubActivity.removeDuplicates) before the list is handed over.
 */
public class SearchLocalHubAdapter extends BaseAdapter {
	private Context context;
	private List<LocalHubBean> localHubL;

	public SearchLocalHubAdapter(Context c, List<LocalHubBean> list) {
		context = c;
		localHubL = list == null ? new ArrayList<LocalHubBean>() : list;
	}

	/**
	 * Replaces the rows; called on the UI thread.
	 */
	public void setLocalHubL(List<LocalHubBean> list) {
		localHubL = list == null ? new ArrayList<LocalHubBean>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return localHubL.size();
	}

	@Override
	public Object getItem(int position) {
		return localHubL.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_setting, null);
			tv = convertView.findViewById(R.id.setting_names);
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		tv.setText(localHubL.get(position).getHubId());
		return convertView;
	}

}
