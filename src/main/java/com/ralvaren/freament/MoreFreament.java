package com.ralvaren.freament;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.RefreshData;
import com.ralvaren.activity.alarm.AlarmSettingsActivity;
import com.ralvaren.activity.more.AboutActivity;
import com.ralvaren.activity.more.EventLogActivity;
import com.ralvaren.activity.more.MyAccountActivity;
import com.ralvaren.activity.more.SelectHubActivity;
import com.ralvaren.activity.more.SystemActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.adapter.SettingAdapter;
import com.ralvaren.base.BaseFragment;
import com.ralvaren.base.Constant;

/**
 * More tab: the entries to the system settings, the event log, the alarm settings, the account, the
 * about screen and the hub picker. Like the other tabs it shows the selected hub's alias and status light.
 */
public class MoreFreament extends BaseFragment {
	/** The rows, in the order of the cases in the click listener. */
	private String[] names = new String[6];
	private ListView more_list;
	//Hub Status
	private TextView hubT;
	private ImageButton hubbtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		hubT = view.findViewById(R.id.hubtext);
		hubbtn = view.findViewById(R.id.hubbtn);
		names[0] = res.getString(R.string.system_settings_title);
		names[1] = res.getString(R.string.event_log_title);
		names[2] = res.getString(R.string.alarm_settings_title);
		names[3] = res.getString(R.string.my_account_title);
		names[4] = res.getString(R.string.about_title);
		names[5] = res.getString(R.string.select_hub_title);
		more_list = view.findViewById(R.id.public_list);
		more_list.setAdapter(new SettingAdapter(context, names));
		more_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					openActivity(SystemActivity.class, null);
					break;
				case 1:
					openActivity(EventLogActivity.class, null);
					break;
				case 2:
					openActivity(AlarmSettingsActivity.class, null);
					break;
				case 3:
					openActivity(MyAccountActivity.class, null);
					break;
				case 4:
					openActivity(AboutActivity.class, null);
					break;
				case 5:
					openActivity(SelectHubActivity.class, null);
					break;
				default:
					break;
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (application != null && application.getHubBean() != null) {
			// The hub status check reports back through refreshHandler.
			new RefreshData(context, hubT, hubbtn, application, refreshHandler).checkHubStatus();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 means the selected hub still exists, so the live connection is opened.
			if (msg.what == Constant.REFRESH_WHAT && application != null && application.getHubBean() != null) {
				MainActivity.connect(context, application.getHubBean());
			}
		}
	};
}
