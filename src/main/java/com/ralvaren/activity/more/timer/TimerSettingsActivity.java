/*
 * Lists the timers of the current hub and sends taps on to the screens for editing or adding a
 * timer. Each load clears timerL, asks TimerValues for the hub's timers and hands the reply to
 * getTimerResult through timerlistener. That method appends one TimerBean per entry and refreshes
 * the adapter, which shares timerL. onResume reloads on every return to the screen, and the
 * handler reloads whenever it receives a message with what 0. Repeat strings are normalised by
 * addComma and turned into day labels by getRepeatName.
 */
package com.ralvaren.activity.more.timer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.adapter.TimerSettingAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.DeviceBean;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.TimerBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.TimerValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerSettingsActivity extends BaseActivity{
	private HubBean hubBean;
	private List<TimerBean> timerL;
	private TextView list_title,no_data;
	private LinearLayout add_timerorcam_layout;
	private ListView timerLV;
	private RelativeLayout add_timerorcam;
	private TimerSettingAdapter tadapter;
	/**
	 * Reused for every item tap, so each tap overwrites the same "timerBean" and "type" keys
	 * before the edit screen opens.
	 */
	private Bundle bundle;
	private AsyncTaskListener timerlistener=new AsyncTaskListener() {
		
		@Override
		public void onTaskComplete(String result) {
			getTimerResult(result);
		}
	};
	/**
	 * Given to the adapter; a message with what 0 clears the list and fetches the timers again,
	 * because getTimerResult only appends.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				if(hubBean!=null){
					timerL.clear();
					new TimerValues(TimerSettingsActivity.this, timerlistener, "show").getTimer(hubBean);
				}
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system);
		titleStyle("gone");
		commonTitle(res.getString(R.string.edit_timer_title));
		publicBack(this);
		list_title=findViewById(R.id.list_title);
		list_title.setVisibility(View.VISIBLE);
		list_title.setText(res.getString(R.string.select_timer_prompt));
		if(bundle==null){
			bundle=new Bundle();
		}
		// hubBean stays null when the application holds no hub, and then neither onResume nor the
		// handler makes a fetch.
		if(application!=null&&application.getHubBean()!=null){
			hubBean=application.getHubBean();
		}
		no_data=findViewById(R.id.no_data);
		timerLV=findViewById(R.id.public_list);
		timerL=new ArrayList<TimerBean>();
		tadapter=new TimerSettingAdapter(this, timerL,handler,application.getHubBean());
		timerLV.setAdapter(tadapter);
		timerLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				bundle.putSerializable("timerBean", timerL.get(position));
				bundle.putString("type", "edit");
				openActivity(AddOrEditTimerActivity.class,bundle);
			}
		});
		add_timerorcam_layout=findViewById(R.id.add_timerorcam_layout);
		add_timerorcam_layout.setVisibility(View.VISIBLE);
		add_timerorcam=findViewById(R.id.add_timerorcam);
		add_timerorcam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(AddTimerActivity.class, null);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps entries from being doubled, since the result callback adds to the
		// list rather than replacing it.
		if(timerL!=null){
			timerL.clear();
		}
		if(hubBean!=null){
			new TimerValues(TimerSettingsActivity.this, timerlistener, "").getTimer(hubBean);
		}
	}
	private void getTimerResult(String result){
		Log.i("result:", result);
		// The ListView shows no_data whenever the adapter is empty, including after a failed or
		// empty reply.
		timerLV.setEmptyView(no_data);
		try {
			JSONObject json = new JSONObject(result);
			int errno = json.getInt("errno");
			if(errno==0){
				JSONArray jArray = json.getJSONArray("data");
				if(jArray.length()==0){
					timerLV.setEmptyView(no_data);
				}
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject j = jArray.getJSONObject(i);
					TimerBean bean=new TimerBean();
					bean.setTimer_id(j.getString("timer_id"));
					bean.setTimer_name(j.getString("timer_name"));
					bean.setDev_id(j.getString("dev_id"));
					bean.setSch_time(j.getString("sch_time"));
					bean.setAction(j.getString("action"));
					// The repeat text becomes one flag per character, each followed by a comma,
					// and getRepeatName maps each flag position to a day; for example "0101000"
					// becomes "0,1,0,1,0,0,0," and "Mo,We,".
					bean.setRepeat(addComma(j.getString("repeat")));
					bean.setRepeat_name(getRepeatName(addComma(j.getString("repeat"))));
					bean.setTimer_on(j.getString("timer_on"));
					bean.setDev_name(getDevName(j.getString("dev_id")));
					timerL.add(bean);
				}
				tadapter.notifyDataSetChanged();
			}else {
				showAlertDialog(this, errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// Puts a comma after every character, e.g. "0101" -> "0,1,0,1,"
	private String addComma(String str){
		// Works on the reversed text, adds a comma after each character, drops the final comma and
		// reverses back before appending one trailing comma. Trace for "10": reversed "01", then
		// "0,1,", then "0,1", reversed "1,0", result "1,0,". An empty input yields just ",".
		str=new StringBuilder(str).reverse().toString();
		String withCommas="";
		for(int i = 0; i<str.length(); i++){
			int start = i;
			int end = i + 1;
			if(end > str.length()){
				withCommas+=str.substring(start, str.length());
				break;
			}else{
				withCommas+=str.substring(start, end)+",";
			}
		}
		if(withCommas.endsWith(",")){
			withCommas = withCommas.substring(0, withCommas.length() - 1);
		}
		withCommas=new StringBuilder(withCommas).reverse().toString()+",";
		return withCommas;
	}
	/**
	 * Returns the name of the device whose id matches, looking only at devices of type 1, 2, 10 or
	 * 12. If several match, the last one wins. An empty string is returned when none matches or
	 * there is no device list.
	 */
	private String getDevName(String dev_id){
		String name="";
		if(application!=null&&application.getDeviceL()!=null){
			List<DeviceBean> deviceL=application.getDeviceL();
			int size=deviceL.size();
			for(int i=0;i<size;i++){
				DeviceBean deviceBean=deviceL.get(i);
				if(deviceBean.getDev_type()==1||deviceBean.getDev_type()==2||deviceBean.getDev_type()==10||deviceBean.getDev_type()==12){
					if(deviceBean.getDev_id().equals(dev_id)){
						name=deviceBean.getDev_name();
					}
				}
			}
			return name;
		}
		return name;
	}
	private String getRepeatName(String str){
		String repeatName="";
		String flags="";
		// Drops the trailing comma left by addComma before splitting, so "0,1," gives flags "0,1"
		// and the parts "0" and "1". The input "," becomes an empty string and yields no day
		// names.
		if(str.length()>0){
			flags = str.substring(0, str.length() - 1);
		}else{
			flags=str;
		}
		String[] strs=flags.split(",");
		for(int i=0;i<strs.length;i++){
			// The index of each "1" picks the day through handleWeek, with index 0 as Sunday;
			// parts beyond index 6 add nothing.
			if(strs[i].equals("1")){
				repeatName+=handleWeek(i);
			}
		}
		return repeatName;
	}
	/**
	 * Maps 0 to 6 onto two-letter day labels from Sunday to Saturday, each ending in a comma so
	 * labels can be joined; any other value gives an empty string.
	 */
	public String handleWeek(int i){
		String str="";
		switch (i) {
		case 0:
			str = "Su,";
			break;
		case 1:
			str = "Mo,";
			break;
		case 2:
			str = "Tu,";
			break;
		case 3:
			str = "We,";
			break;
		case 4:
			str = "Th,";
			break;
		case 5:
			str = "Fr,";
			break;
		case 6:
			str = "Sa,";
			break;
		}
		return str;
	}
}
