/*
 * Shows the system settings menu of eight rows, each opening a settings screen or, for the last
 * row, an external web page. Every time the screen resumes, RefreshData checks the hub status and
 * updates the hub text and button in the header. The static names array feeds SettingAdapter, and
 * the row position chosen in the click listener picks the target.
 */
package com.ralvaren.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.RefreshData;
import com.ralvaren.activity.hub.GetHubsActivity;
import com.ralvaren.activity.more.camera.GetCamerasActivity;
import com.ralvaren.activity.more.eventrigger.EventTriggerActivity;
import com.ralvaren.activity.more.keypad.KeyPadSettingsActivity;
import com.ralvaren.activity.more.time.TimeZoneSettingsActivity;
import com.ralvaren.activity.more.timer.TimerSettingsActivity;
import com.ralvaren.adapter.SettingAdapter;
import com.ralvaren.base.BaseActivity;

/**
 * 
* @ClassName: SystemActivity 
*/
public class SystemActivity extends BaseActivity {
	/**
	 * The array has eight entries, which must line up with the cases 0 to 7 below.
	 */
	public static String[] names=new String[8];
	private ListView more_list;
	/**
	 * Header views handed to RefreshData so it can show the current hub status.
	 */
	TextView hubT;
	ImageButton hubbtn;
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system);
		 initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (application != null) {
			// Runs on every resume, so the status reflects changes made in the sub-screens.
			new RefreshData(this, hubT, hubbtn, application, refreshHandler).checkHubStatus();
		}
	}

	private void initView() {
		hubT = findViewById(R.id.hubtext);
		hubbtn = findViewById(R.id.hubbtn);
		commonTitle(res.getString(R.string.system_settings_title));
		publicBack(this);
		names[0]=res.getString(R.string.setup_wizard_title);
		names[1]=res.getString(R.string.timer_settings_title);
		names[2]=res.getString(R.string.camera_settings_title);
		names[3]=res.getString(R.string.internet_hub_settings_title);
		names[4]=res.getString(R.string.if_then_title);
		names[5]=res.getString(R.string.time_settings_title);
		names[6]=res.getString(R.string.hub_keypad_password_title);
		// The last title is a literal rather than a resource, so it is not translated.
		names[7]="IFTTT";
		more_list = findViewById(R.id.public_list);
		more_list.setAdapter(new SettingAdapter(this,names));
		more_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map one-to-one onto names, so reordering either side means changing
				// both.
				switch (position) {
				case 0:
					openActivity(SetUpWizardActivity.class, null);
					break;
				case 1:
					openActivity(TimerSettingsActivity.class, null);
					break;
				case 2:
					openActivity(GetCamerasActivity.class, null);
					break;
				case 3:
					openActivity(GetHubsActivity.class, null);
					break;
				case 4:
					openActivity(EventTriggerActivity.class, null);
					break;
				case 5:
					openActivity(TimeZoneSettingsActivity.class, null);
					break;
				case 6:
					openActivity(KeyPadSettingsActivity.class, null);
					break;
				case 7:
					// Row 7 hands a fixed web address to any app that handles ACTION_VIEW, rather
					// than opening a screen of this app.
					Intent intent=new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("https://ifttt.com/ralvaren/embed");
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});
	}
}
