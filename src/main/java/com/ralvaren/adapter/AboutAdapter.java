/*
 * Fills an about list in which each title string is paired with a value text chosen by row
 * position. Row 0 shows the version passed in. Row 1 shows the hub version. Every later row shows
 * the firmware version and an upgrade button. The change and status setters only store a field and
 * call notifyDataSetChanged, so getView runs again with the new state. The button passes its first
 * tap to the IClicked callback from setOnClicked, which must be set before the button is tapped.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.AboutActivity;

import java.util.List;

/**
 * <p>about info show adapter</p>
 */

public class AboutAdapter extends BaseAdapter {

	private Context context;
	private List<String> titles;
	private String version;
	/**
	 * Both version strings start empty, so isNotEmpty checks fail until the setters supply values.
	 */
	private String firmware_version = "";
	private String hub_version = "";
	/**
	 * -1 means no status has been reported yet; any other value replaces the button label and
	 * calls setClickable(false) on it.
	 */
	private int hub_status = -1;
	/**
	 * Set after the first tap and never cleared here, so later taps are ignored for as long as
	 * this adapter lives.
	 */
	private boolean isclick = false;

	public AboutAdapter(Context context, List<String> titles, String version) {
		super();
		this.context = context;
		this.titles = titles;
		this.version = version;
	}
	
	public IClicked mOnClicked;
	public void setOnClicked(IClicked onclicked){
		mOnClicked = onclicked;
	}
	public interface IClicked{
		public void onClick();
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_about, null);
			holder.about_title1 = convertView.findViewById(R.id.about_title1);
			holder.about_title2 = convertView.findViewById(R.id.about_title2);
			holder.update_firm_btn = convertView.findViewById(R.id.update_firm_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.about_title1.setText(titles.get(position));

		if (position == 0) {
			holder.about_title2.setText(version);
		} else if (position == 1) {
			if (AboutActivity.isNotEmpty(hub_version)) {
				holder.about_title2.setText(hub_version);
			}
			// Status 0 makes row 1 show the firmware version instead, overriding any hub version
			// set just above.
			if(hub_status == 0){
				holder.about_title2.setText(firmware_version);
			}
		} else {
			// A hub version that contains any substring checked by checkversionCanUpgarde falls to
			// the else branch, which shows only the hub version.
			if (AboutActivity.isNotEmpty(firmware_version) && checkversionCanUpgarde(hub_version)) {
				holder.about_title2.setText(firmware_version);
				// then, Display upgrade button
				if (AboutActivity.isNotEmpty(hub_version) && !firmware_version.equals(hub_version)) {
					holder.update_firm_btn.setVisibility(View.VISIBLE);
				}

				if (hub_status != -1) {
					holder.update_firm_btn.setText(upgradeFiemwareStr(hub_status));
					holder.update_firm_btn.setClickable(false);
				}
			} else {
				if (AboutActivity.isNotEmpty(hub_version)) {
					holder.about_title2.setText(hub_version);
				}
			}
		}
		holder.update_firm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isclick)return;
				mOnClicked.onClick();
				isclick = true;				
			}
		});

		return convertView;
	}
	
	class ViewHolder {
		TextView about_title1;
		TextView about_title2;
		Button update_firm_btn;
	}

	public void changeHubVersion(String version) {
		this.hub_version = version;
		notifyDataSetChanged();
	}

	public void changeFirmwareVersion(String version) {
		this.firmware_version = version;
		notifyDataSetChanged();
	}

	public void upgradeFiemwareStatus(int status) {
		this.hub_status = status;
		notifyDataSetChanged();
	}

	private String upgradeFiemwareStr(int status) {
		String result = "";
		switch (status) {
			case 1:
				result = context.getResources().getString(R.string.downloading_prompt);
				break;
			case 2:
				result = context.getResources().getString(R.string.upgrading_prompt);
				break;

		}
		return result;
	}
	
	/**
	 * check version is you can upgrade
	 * @param ver
	 * @return
	 */
	private boolean checkversionCanUpgarde(String ver){
		// These are plain substring tests anywhere in the text: "1.20.3" contains "20" and returns
		// false, while the initial empty hub version returns true.
		if(ver.contains("18"))return false;
		if(ver.contains("19"))return false;
		if(ver.contains("20"))return false;
		if(ver.contains("21"))return false;
		return true;
	}

}
