/*
 * Lets the user pick the weekdays on which a timer repeats and returns the choice to the timer
 * editing screen. The TimerBean comes from the launching intent's extras, and its repeat flags
 * preselect days in WeekSelectAdapter, which holds the live selection. Done rebuilds the repeat
 * flags and day labels from the adapter's array. When at least one day is set, it writes them back
 * into the bean and reopens AddOrEditTimerActivity with the same bundle.
 */
package com.ralvaren.activity.more.timer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvaren.activity.R;
import com.ralvaren.adapter.WeekSelectAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.TimerBean;

import java.util.ArrayList;

public class WeekSelectActivity extends BaseActivity{
	private WeekSelectAdapter wadapter;
	private ListView public_list;
	private LinearLayout week_done;
	private Button week_select_done;
	private ArrayList<String> listWeek=new ArrayList<String>();
	boolean[] flagWeek=new boolean[7];
	private Bundle bundle;
	private TimerBean timerBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system);
		titleStyle("gone");
		commonTitle(res.getString(R.string.select_weeks_title));
		publicBack(this);
		if(bundle==null){
			// The launching intent must carry extras holding a "timerBean". The bundle is reused
			// later, so the edit screen also receives the other extras.
			bundle=getIntent().getExtras();
			timerBean=(TimerBean) bundle.getSerializable("timerBean");
		}
		// Added in Sunday-to-Saturday order so that list position i matches repeat flag i and
		// handleWeek(i).
		listWeek.add(res.getString(R.string.every_sunday_title));
		listWeek.add(res.getString(R.string.every_monday_title));
		listWeek.add(res.getString(R.string.every_tuesday_title));
		listWeek.add(res.getString(R.string.every_wednesday_title));
		listWeek.add(res.getString(R.string.every_thursday_title));
		listWeek.add(res.getString(R.string.every_friday_title));
		listWeek.add(res.getString(R.string.every_saturday_title));
		public_list=findViewById(R.id.public_list);
		boolean []weekBoolean=new boolean[7];
		// Position i of the comma-separated flags marks day i; for example "0,1,0,1,0,0,0,"
		// preselects Monday and Wednesday.
		String []repeat=timerBean.getRepeat().split(",");
		for(int i=0;i<repeat.length;i++){
			if("1".equals(repeat[i])){
				weekBoolean[i]=true;
			}
		}
		wadapter=new WeekSelectAdapter(this, listWeek, weekBoolean, R.drawable.selector_week,handler);
		public_list.setAdapter(wadapter);
		public_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Forwarded so the adapter toggles its own flag array.
				wadapter.onItemClick(parent, view, position, id);
			}
		});
		week_done=findViewById(R.id.week_done);
		week_done.setVisibility(View.VISIBLE);
		week_select_done=findViewById(R.id.week_select_done);
		week_select_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuffer dayNames=new StringBuffer();
				StringBuffer repeatFlags=new StringBuffer();
				// Takes the adapter's array, which reflects every toggle made on this screen.
				flagWeek=wadapter.flag;
				for (int i = 0; i < flagWeek.length; i++) {
					if(flagWeek[i]){
						dayNames.append(handleWeek(i));
						repeatFlags.append("1,");
					}else{
						repeatFlags.append("0,");
					}
				}
				// At least one day must be chosen; otherwise the bean is left unchanged and an
				// alert is shown.
				if(dayNames.length()==0){
					showAlertDialog(WeekSelectActivity.this, res.getString(R.string.select_weeks_prompt));
				}else{
					// Stored in the same shape that addComma produces on the timer list, seven
					// flags each followed by a comma; Monday and Wednesday give "0,1,0,1,0,0,0,"
					// and "Mo,We,".
					timerBean.setRepeat(repeatFlags.toString());
					timerBean.setRepeat_name(dayNames.toString());
					bundle.putSerializable("timerBean", timerBean);
					openActivity(AddOrEditTimerActivity.class,bundle);
				}
			}
		});
		
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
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
