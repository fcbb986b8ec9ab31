/*
 * Shows a two-row setup menu in which row 0 opens the add-device flow and row 1 opens hub setup.
 * The row titles come from string resources and are loaded each time the view is built.
 */
package com.ralvaren.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.hub.ChooseSetUpHUBActivity;
import com.ralvaren.activity.more.device.AddDeviceChooseActivity;
import com.ralvaren.adapter.SettingAdapter;
import com.ralvaren.base.BaseActivity;

/**
 * 
* @ClassName: SetUpWizardActivity 
 */
public class SetUpWizardActivity extends BaseActivity {
	private ListView more_list;
	/**
	 * Shared static array refilled in initView; its order must match the switch cases below.
	 */
	public static String[] names=new String[2];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system);
		initView();
	}

	private void initView() {
		titleStyle("gone");
		commonTitle(res.getString(R.string.setup_wizard_title));
		publicBack(this);
		names[0]=res.getString(R.string.add_device_title);
		names[1]=res.getString(R.string.add_internet_hub_title);
		more_list = findViewById(R.id.public_list);
		more_list.setAdapter(new SettingAdapter(this,names));
		more_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions other than 0 and 1 fall through the switch and do nothing.
				switch (position) {
				case 0:
					openActivity(AddDeviceChooseActivity.class, null);
					break;
				case 1:
					openActivity(ChooseSetUpHUBActivity.class, null);
					break;
				}
			}
		});
	}
}
