/*
 * Shows the hub's event log one page at a time, newest first. onResume has RefreshData check the
 * hub status; its REFRESH_WHAT message to refreshHandler requests the current page. The footer's
 * previous and next buttons change page and request again. Every reply goes through getLogResult,
 * which rebuilds logL from the JSON, replaces known event names with local strings, and sorts by
 * date and time. It also shows the page number and sets which footer buttons are visible. The
 * list, adapter and footer are created once in onCreate and reused by every later step.
 */
package com.ralvaren.activity.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.RefreshData;
import com.ralvaren.activity.others.LoginActivity;
import com.ralvaren.adapter.EventLogAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.base.Constant;
import com.ralvaren.bean.EventLogBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.HubValues;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件日志
 *
 */
public class EventLogActivity extends BaseActivity implements View.OnClickListener

{

	private List<EventLogBean> logL;
	private ListView logLV;
	private TextView pagetext;
	/**
	 * pagecount comes from the server's record_count at 100 records per page. page is 1-based and
	 * is set to 1 only in onCreate, so a resume reloads the same page.
	 */
	private int pagecount, page;
	private Button nextpagebutton, lastpagebutton;
	private EventLogAdapter ladapter;
	private View footerView;
	private TextView hubT, no_data;
	private ImageButton hubbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Without a logged-in user, the screen opens login and finishes.
		if (application == null || application.getUserBean() == null) {
			openActivity(LoginActivity.class, null);
			finish();
		}
		setContentView(R.layout.activity_system);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.activity_event_footer, null);
		commonTitle(res.getString(R.string.event_log_title));
		publicBack(this);

		page = 1;

		nextpagebutton = footerView.findViewById(R.id.nextpagebutton);
		lastpagebutton = footerView.findViewById(R.id.lastpagebutton);

		nextpagebutton.setOnClickListener(this);
		lastpagebutton.setOnClickListener(this);

		pagetext = footerView.findViewById(R.id.pagetext);
		logLV = findViewById(R.id.public_list);
		no_data = findViewById(R.id.no_data);
		hubT = findViewById(R.id.hubtext);
		hubbtn = findViewById(R.id.hubbtn);

		logL = new ArrayList<>();
		ladapter = new EventLogAdapter(this, logL);

		// The footer is added before setAdapter and cannot be selected; it stays invisible until
		// the first successful reply.
		logLV.addFooterView(footerView, null, false);

		footerView.setVisibility(View.INVISIBLE);

		logLV.setAdapter(ladapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (application == null || application.getUserBean() == null) {
			openActivity(LoginActivity.class, null);
			finish();
		}

		if (application != null) {
			RefreshData rData = new RefreshData(EventLogActivity.this, hubT, hubbtn, application, refreshHandler);
			rData.checkHubStatus();
		}
	}

	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.REFRESH_WHAT:
				if (application.getHubBean() != null) {
					// The old page is cleared before the request, so it is not shown while the new
					// one loads; the reply arrives through loglistener.
					logL.clear();
					ladapter.notifyDataSetChanged();
					new HubValues(EventLogActivity.this, loglistener, "")
							.getEventLogBypage(application.getHubBean(), page);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 日志界面获取日志列表的异步回调
	 */
	private AsyncTaskListener loglistener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			getLogResult(result);
		}
	};

	private void getLogResult(String result) {
		logL.clear();
		ladapter.notifyDataSetChanged();
		Log.i("result:", result);
		// no_data appears whenever the list has no rows, including after a failed reply.
		logLV.setEmptyView(no_data);
		JSONObject json;
		int count = 0;
		try {
			json = new JSONObject(result);
			JSONObject data = json.getJSONObject("data");
			count = (int) data.getLong("record_count");
			double exactPages = (double) count / 100;
			// Ceiling division: 250 records gives 2.5 > 2, so 3 pages; 200 gives 2.0, which is not
			// > 2, so 2 pages; 0 gives 0 pages.
			this.pagecount = exactPages > (count / 100) ? (count / 100 + 1)
					: (count / 100);
			// record_count is read before errno, so a reply without data or record_count throws a
			// JSONException here and leaves the list empty.
			int errno = json.getInt("errno");
			if (errno == 0) {
				JSONArray logArray = data.getJSONArray("log");
				if (logArray.length() == 0) {
					logLV.setEmptyView(no_data);
				}
				for (int i = 0; i < logArray.length(); i++) {
					JSONObject itemLog = logArray.getJSONObject(i);
					EventLogBean logBean = new EventLogBean();
					logBean.setLog_who(itemLog.getString("who"));

					// Only these exact, case-sensitive English names are replaced with localized
					// strings; any other event text is shown as received.
					if (itemLog.getString("event").contentEquals(
							"System Disarmed")) {
						logBean.setLog_event(res
								.getString(R.string.elog_systemdisarmed));
					} else if (itemLog.getString("event").contentEquals(
							"System Panic")) {
						logBean.setLog_event(res
								.getString(R.string.elog_systempanic));
					} else if (itemLog.getString("event").contentEquals(
							"Armed Home")) {
						logBean.setLog_event(res
								.getString(R.string.elog_armedhome));
					} else if (itemLog.getString("event").contentEquals(
							"Exit Delay")) {
						logBean.setLog_event(res
								.getString(R.string.elog_exitdelay));
					} else if (itemLog.getString("event").contentEquals(
							"Entry Delay")) {
						logBean.setLog_event(res
								.getString(R.string.elog_entrydelay));
					} else if (itemLog.getString("event").contentEquals(
							"Armed Away")) {
						logBean.setLog_event(res
								.getString(R.string.elog_armedaway));
					} else if (itemLog.getString("event").contentEquals(
							"Activated")) {
						logBean.setLog_event(res
								.getString(R.string.elog_activated));
					} else if (itemLog.getString("event").contentEquals(
							"Normal")) {
						logBean.setLog_event(res.getString(R.string.elog_normal));
					} else {
						logBean.setLog_event(itemLog.getString("event"));
					}
					logBean.setLog_date(itemLog.getString("date"));
					logBean.setLog_time(itemLog.getString("time"));
					logL.add(logBean);
				}

				// Sorts newest first; equal times return 0, and an entry whose date does not parse goes last.
				Comparator<EventLogBean> comparator = new Comparator<EventLogBean>() {
					@Override
					public int compare(EventLogBean o1, EventLogBean o2) {
						// 按时间比较，最新的放在前面
						Date s1 = stringToDate(forMatDate(o1.getLog_date()
								+ o1.getLog_time()));
						Date s2 = stringToDate(forMatDate(o2.getLog_date()
								+ o2.getLog_time()));
						if (s1 == null || s2 == null) {
							return s1 == s2 ? 0 : s1 == null ? 1 : -1;
						}
						return s2.compareTo(s1);
					}
				};
				// Asks for the legacy merge sort; the comparator above keeps the sort's contract either way.
				System.setProperty("java.util.Arrays.useLegacyMergeSort",
						"true");
				Collections.sort(logL, comparator);
				ladapter.notifyDataSetChanged();
				footerView.setVisibility(View.VISIBLE);
				pagetext.setText("" + page);
				// With pagecount 3, page 1 shows only next, page 2 shows both and page 3 shows
				// only previous. Next is also hidden on page 5 whatever pagecount is. Because page
				// == 1 is tested first, page 1 always keeps next visible.
				if (pagecount == 1) {
					lastpagebutton.setVisibility(View.INVISIBLE);
					nextpagebutton.setVisibility(View.INVISIBLE);
				} else {
					lastpagebutton.setVisibility(View.VISIBLE);
					nextpagebutton.setVisibility(View.VISIBLE);
					if (page == 1) {
						lastpagebutton.setVisibility(View.INVISIBLE);
					} else if (page == 5 || page == pagecount) {
						nextpagebutton.setVisibility(View.INVISIBLE);
					} else {
						lastpagebutton.setVisibility(View.VISIBLE);
						nextpagebutton.setVisibility(View.VISIBLE);
					}
				}
				// Scrolls back to the top for the newly loaded page.
				logLV.setSelection(0);

			} else {
				// On a nonzero errno, the list stays empty and the footer keeps its previous
				// state.
				showAlertDialog(EventLogActivity.this, errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 将字符串转为时间格式
	@SuppressLint("SimpleDateFormat")
	private Date stringToDate(String date) {
		// The ParsePosition overload returns null instead of throwing when parsing fails; the
		// comparator relies on this null.
		ParsePosition position = new ParsePosition(0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return simpleDateFormat.parse(date, position);
	}

	// 时间格式化
	@SuppressLint("SimpleDateFormat")
	private String forMatDate(String date) {
		// Turns yyyyMMddHHmm into yyyy-MM-dd HH:mm. If parsing fails, the input is returned
		// unchanged, so stringToDate can still try to parse it as it is.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		SimpleDateFormat formatSecond = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d = null;
		try {
			d = format.parse(date);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return d == null ? date : formatSecond.format(d);
	}

	@Override
	public void onClick(View v) {
		// page changes before the request with no bounds check; the range depends on the button
		// visibility set in getLogResult.
		switch (v.getId()) {

		case R.id.lastpagebutton:
			page--;
			if (application.getHubBean() != null) {
				new HubValues(EventLogActivity.this, loglistener, "")
						.getEventLogBypage(application.getHubBean(), page);
			}

			break;

		case R.id.nextpagebutton:
			page++;
			if (application.getHubBean() != null) {
				new HubValues(EventLogActivity.this, loglistener, "")
						.getEventLogBypage(application.getHubBean(), page);
			}
			break;
		default:
			break;
		}

	}
}
