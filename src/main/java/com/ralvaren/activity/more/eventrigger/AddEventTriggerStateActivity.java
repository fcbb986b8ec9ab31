/*
 * Lets the user pick the state or event that fires a trigger, writes a string code for it into an
 * EventTriggerBean, and hands that bean to AddOrEditEventTriggerActivity. onCreate sets up the
 * title, then initView binds the views and registers this activity as their click listener. After
 * that, getData reads the intent extras, fills the name and location labels, and decides which
 * rows and areas to show. Each registered click goes through onClick, which sets s_event or action
 * on the bean according to "from", and then calls openTriggerForm.
 */
package com.ralvaren.activity.more.eventrigger;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.EventTriggerBean;

public class AddEventTriggerStateActivity extends BaseActivity implements OnClickListener {

	//从哪个页面过来的
	private String from;
	/**
	 * Read from the "deviceType" extra: -1 selects the main unit area, and any other value selects
	 * the sensor area, whose icons come from changeIcon.
	 */
	private int type;
	/**
	 * Never changed here; it is only forwarded to the form screen.
	 */
	private boolean isAddOrEdit;
	/**
	 * onClick mutates this instance, and the same object is put into the outgoing bundle by
	 * openTriggerForm.
	 */
	private EventTriggerBean eventTrigger;
	
	private Bundle bundle;

	private LinearLayout one_layout;
	private LinearLayout two_layout;
	private LinearLayout three_layout;
	private LinearLayout four_layout;
	private LinearLayout five_layout;
	private LinearLayout six_layout;
	
	/**
	 * The *_whole wrappers are what hideEventTrigger shows or hides, while the inner layouts above
	 * receive the clicks.
	 */
	private LinearLayout one_layout_whole;//整个区域
	private LinearLayout two_layout_whole;//整个区域
	private LinearLayout three_layout_whole;//整个区域
	private LinearLayout four_layout_whole;//整个区域
	private LinearLayout five_layout_whole;//整个区域
	private LinearLayout six_layout_whole;//整个区域
	
	private LinearLayout main_unit_area;
	private LinearLayout sensor_area;

	private LinearLayout sensor_one;
	private LinearLayout sensor_two;

	private Button sensor_icon_one;
	private Button sensor_icon_two;
	
	private TextView device_name;
	private TextView device_location;
	
	private Bitmap bit1;// 图片资源
	private Bitmap bit2;// 图片资源

	private String name_str;// 设备名
	private String location_str;// 设备位置
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_eventtrigger_state);
        
        titleStyleIcon("gone");
    	commonTitle(res.getString(R.string.if_then_title));//设置公共标题
    	publicBack(this);//设置公共后退监听
    	
        // Must run after initView, because getData writes to the labels and changes the visibility
        // of the views found there.
        initView();
        
        getData();
    }
    
    private void initView(){
    	
    	device_name = findViewById(R.id.device_name);
    	device_location = findViewById(R.id.device_location);

    	sensor_area = findViewById(R.id.sensor_area);
    	main_unit_area = findViewById(R.id.main_unit_area);

    	sensor_one = findViewById(R.id.sensor_one);
    	sensor_two = findViewById(R.id.sensor_two);
    	sensor_one.setOnClickListener(this);
    	sensor_two.setOnClickListener(this);
    	
    	sensor_icon_one = findViewById(R.id.sensor_icon_one);
		sensor_icon_two = findViewById(R.id.sensor_icon_two);
		sensor_icon_one.setOnClickListener(this);
		sensor_icon_two.setOnClickListener(this);

    	one_layout = findViewById(R.id.one_layout);
    	two_layout = findViewById(R.id.two_layout);
    	three_layout = findViewById(R.id.three_layout);
    	four_layout = findViewById(R.id.four_layout);
    	five_layout = findViewById(R.id.five_layout);
    	six_layout = findViewById(R.id.six_layout);

    	one_layout_whole = findViewById(R.id.one_layout_whole);
    	two_layout_whole = findViewById(R.id.two_layout_whole);
    	three_layout_whole = findViewById(R.id.three_layout_whole);
    	four_layout_whole = findViewById(R.id.four_layout_whole);
    	five_layout_whole = findViewById(R.id.five_layout_whole);
    	six_layout_whole = findViewById(R.id.six_layout_whole);
    	
    	one_layout.setOnClickListener(this);
    	two_layout.setOnClickListener(this);
    	three_layout.setOnClickListener(this);
    	four_layout.setOnClickListener(this);
    	five_layout.setOnClickListener(this);
    	six_layout.setOnClickListener(this);
    	
    }
    
    private void getData(){
    	
    	// The field starts out null, so the incoming intent extras are taken here.
    	if (bundle==null) {
    		bundle = getIntent().getExtras();
		}
    	
    	// Bundle.getInt returns 0 for a missing key, and 0 is not -1. So a missing extra shows the
    	// sensor area, where changeIcon matches no case.
    	type = bundle.getInt("deviceType");
    	from = bundle.getString("from");
    	eventTrigger = (EventTriggerBean) bundle.get("eventTriggerBean");
    	isAddOrEdit = bundle.getBoolean("isAddOrEdit");
    	
    	name_str = bundle.getString("deviceName");
		location_str = bundle.getString("deviceLocation");
		device_name.setText(name_str);
		device_location.setText(location_str);
		
    	hideEventTrigger(from);
    	
    	showDeviceArea();
    }
    
    /**
     * When from is "device", five rows are hidden and four_layout_whole stays as the layout left
     * it. Any other value, including null, makes those five visible again.
     */
    public void hideEventTrigger(String from){
    	
    	if(from!= null && from.equals("device")){
    		
    		one_layout_whole.setVisibility(View.GONE);
        	two_layout_whole.setVisibility(View.GONE);
        	three_layout_whole.setVisibility(View.GONE);
        	five_layout_whole.setVisibility(View.GONE);
    		six_layout_whole.setVisibility(View.GONE);
    		
    	}else{
    		
    		one_layout_whole.setVisibility(View.VISIBLE);
        	two_layout_whole.setVisibility(View.VISIBLE);
        	three_layout_whole.setVisibility(View.VISIBLE);
        	five_layout_whole.setVisibility(View.VISIBLE);
    		six_layout_whole.setVisibility(View.VISIBLE);
    	}
    }

	@Override
	public void onClick(View view) {
		// Rows one, two, three, five and six always set s_event to 2, 3, 4, 6 and 7. Row four and
		// both sensor buttons depend on from: with "sensor" they set s_event, otherwise they set
		// action. Whatever branch runs, the form is opened afterwards.
		switch (view.getId()) {
			case R.id.one_layout:
				eventTrigger.setS_event("2");
				break;
				
			case R.id.two_layout:
				eventTrigger.setS_event("3");
				break;

			case R.id.three_layout:
				eventTrigger.setS_event("4");
				break;

			case R.id.four_layout:
				// With "sensor" the bean gets s_event "5"; in every other case it gets action "2".
				if (from.equals("sensor")) {
					
					eventTrigger.setS_event("5");
					
				} else {
					
					eventTrigger.setAction("2");
					
				}

				break;

			case R.id.five_layout:
				eventTrigger.setS_event("6");
				break;

			case R.id.six_layout:
				eventTrigger.setS_event("7");
				break;

			// The row and its icon button act the same way. The first state maps to "0" and the
			// second state below maps to "1", in either s_event or action.
			case R.id.sensor_one:
			case R.id.sensor_icon_one:
				if (from.equals("sensor")) {
					
					eventTrigger.setS_event("0");
					
				} else {
					
					eventTrigger.setAction("0");
					
				}
				
				break;
				
			case R.id.sensor_two:
			case R.id.sensor_icon_two:
				if (from.equals("sensor")) {
					
					eventTrigger.setS_event("1");
					
				} else {
					
					eventTrigger.setAction("1");
					
				}
				
				break;

			default:
				break;
		}
		openTriggerForm();
	}
	
	// 根据设备类型显示主机区域或传感器区域
	private void showDeviceArea() {
		// -1 makes main_unit_area visible. Any other value makes sensor_area visible and sets its
		// icons, leaving main_unit_area as the layout defines it.
		if (type == -1) {
			main_unit_area.setVisibility(View.VISIBLE);
		} else {
			sensor_area.setVisibility(View.VISIBLE);
			changeIcon();
		}
	}

	/**
	 * 改变传感器类型的图片
	 * 
	 */
	private void changeIcon() {
		// Zero means no resource. An unmatched type keeps icon 0, which clears the button
		// backgrounds. It also skips setText and sets text colour 0, which is fully transparent
		// ARGB.
		int icon1 = 0;
		int icon2 = 0;
		int state1 = 0;
		int state2 = 0;
		int color1 = 0;
		int color2 = 0;
		// For example, type 9 gives the garage_door_closed and garage_door_activated drawables
		// with the "closed" and "activated" labels. Types 2 and 12 share the power icons. Every
		// matched case colours state one red and state two blue.
		switch (type) {
		case 1:

			icon1 = R.drawable.lamp_off;
			icon2 = R.drawable.lamp_on;
			state1 = R.string.off;
			state2 = R.string.on;
			color1 = R.color.red;
			color2 = R.color.blue;
			break;
		case 2:
		case 12:

			icon1 = R.drawable.power_off;
			icon2 = R.drawable.power_on;
			state1 = R.string.off;
			state2 = R.string.on;
			color1 = R.color.red;
			color2 = R.color.blue;
			break;
		case 4:

			icon1 = R.drawable.door_normal;
			icon2 = R.drawable.door_activated;
			state1 = R.string.normal;
			state2 = R.string.activated;
			color1 = R.color.red;
			color2 = R.color.blue;
			break;
		case 5:

			icon1 = R.drawable.water_normal;
			icon2 = R.drawable.water_activated;
			state1 = R.string.normal;
			state2 = R.string.activated;
			color1 = R.color.red;
			color2 = R.color.blue;
			break;
		case 6:

			icon1 = R.drawable.motion_normal;
			icon2 = R.drawable.motion_activated;
			state1 = R.string.normal;
			state2 = R.string.activated;
			color1 = R.color.red;
			color2 = R.color.blue;
			break;
			
		case 9:

			icon1 = R.drawable.garage_door_closed;
			icon2 = R.drawable.garage_door_activated;
			state1 = R.string.closed;
			state2 = R.string.activated;
			color1 = R.color.red;
			color2 = R.color.blue;
			break;
			
		case 11:

			icon1 = R.drawable.window_sensor_it_normal;
			icon2 = R.drawable.window_sensor_it_activated;
			state1 = R.string.normal;
			state2 = R.string.activated;
			color1 = R.color.red;
			color2 = R.color.blue;
			break;
			
		case 13:

			icon1 = R.drawable.two_way_garage_door_opener_it_normal;
			icon2 = R.drawable.two_way_garage_door_opener_it_activated;
			state1 = R.string.normal;
			state2 = R.string.activated;
			color1 = R.color.red;
			color2 = R.color.blue;
			break;

		default:
			break;
		}
		sensor_icon_one.setBackgroundResource(icon1);
		sensor_icon_two.setBackgroundResource(icon2);
		// state2 is assigned in exactly the same cases as state1, so testing state1 covers both.
		if (state1 != 0) {
			sensor_icon_one.setText(state1);
			sensor_icon_two.setText(state2);
		}
		// 颜色资源需转换为实际颜色值
		sensor_icon_one.setTextColor(color1 == 0 ? 0 : res.getColor(color1));
		sensor_icon_two.setTextColor(color2 == 0 ? 0 : res.getColor(color2));
	}
	
	private void openTriggerForm(){
		// A new Bundle that carries only the edit flag and the bean, so the other incoming extras
		// are not passed on.
		Bundle bundle = new Bundle();
		bundle.putBoolean("isAddOrEdit", isAddOrEdit);
		bundle.putSerializable("eventTriggerBean", eventTrigger);
		openActivity(AddOrEditEventTriggerActivity.class, bundle);
		
	}
}
