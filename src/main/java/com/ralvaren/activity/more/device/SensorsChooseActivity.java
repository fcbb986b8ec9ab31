/*
 * Lists five sensor kinds and opens AddDeviceActivity with a numeric "type" extra that matches the
 * tapped row. onCreate inflates the shared list layout and then calls initView. initView fills the
 * names from string resources, attaches a SettingAdapter and adds a click listener that maps each
 * row position to a type code.
 */
package com.ralvaren.activity.more.device;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ralvaren.activity.R;
import com.ralvaren.adapter.SettingAdapter;
import com.ralvaren.base.BaseActivity;

public class SensorsChooseActivity extends BaseActivity{
	private ListView more_list;
	/**
	 * Holds exactly five entries; the order here is the row order that the position switch in the
	 * click listener relies on.
	 */
	private String[] names = new String[5];
	private Bundle bundle = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        initView();
    }
    
    private void initView() {
    	// Created once and shared by every click, so each tap overwrites the same "type" key
    	// before the next screen opens.
    	if (bundle==null) {
    		bundle = new Bundle();
		}
    	titleStyle("gone");//设置标题栏风格
    	commonTitle("Select Type");//设置公共标题
    	publicBack(this);//设置公共后退监听
    	
    	names[0] = res.getString(R.string.door_sensor_title);
		names[1] = res.getString(R.string.water_sensor_title);
		names[2] = res.getString(R.string.motion_sensor_title);
		names[3] = res.getString(R.string.garage_door_sensor_title);
		names[4] = res.getString(R.string.window_sensor_title);
    	
    	more_list = findViewById(R.id.public_list);
    	
    	more_list.setAdapter(new SettingAdapter(SensorsChooseActivity.this, names));
    	
    	more_list.setOnItemClickListener(new OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// Position to type code: door 0→4, water 1→5, motion 2→6, garage door 3→9, window
    			// 4→11. Any other position opens nothing.
    			switch (position) {
    			case 0:
    				bundle.putInt("type", 4);
    				openActivity(AddDeviceActivity.class, bundle);
    				break;
    				
    			case 1:
    				bundle.putInt("type", 5);
    				openActivity(AddDeviceActivity.class, bundle);
    				break;
    				
    			case 2:
    				bundle.putInt("type", 6);
    				openActivity(AddDeviceActivity.class, bundle);
    				break;
    				
    			case 3:
    				bundle.putInt("type", 9);
    				openActivity(AddDeviceActivity.class, bundle);
    				break;
    				
    			case 4:
    				bundle.putInt("type", 11);
    				openActivity(AddDeviceActivity.class, bundle);
    				break;
    			}
    		}
    	});
    }
}
