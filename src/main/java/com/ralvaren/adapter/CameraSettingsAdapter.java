/*
 * Lists cameras by name, one row per CameraBean, reusing the settings row layout and binding only
 * its name text.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.bean.CameraBean;

import java.util.List;

/**
 * <p>camera settings adapter</p>
 */

public class CameraSettingsAdapter extends BaseAdapter {
	
	private Context context;
	private List<CameraBean> caL;

	/**
	 * The list is held by reference, so changes the caller makes to it appear after
	 * notifyDataSetChanged; it must not be null, since getCount reads its size.
	 */
	public CameraSettingsAdapter(Context context, List<CameraBean> caL) {
		this.context = context;
		this.caL = caL;
	}

	@Override
	public int getCount() {
		return caL.size();
	}

	@Override
	public Object getItem(int position) {
		return caL.get(position);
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
			convertView = View.inflate(context, R.layout.item_setting, null);
			holder.tv = convertView.findViewById(R.id.setting_names);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CameraBean cb = caL.get(position);
		
		// Only the name is bound, while getItem returns the whole bean to click handlers.
		holder.tv.setText(cb.getCam_name());
		
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
	
}
