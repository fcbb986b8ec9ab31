/*
 * Shows the event triggers stored on the current hub and opens the add or edit screen for them.
 * Each resume fetches the trigger list through EventTriggerValues.getEvent and parses it into
 * evnetTL. On success a second request, getEventName, attaches names to the same beans. The
 * adapter shares evnetTL and also gets the device lookup, the hub and the handler. A what-0
 * message to that handler clears the list and fetches it again.
 */
package com.ralvaren.activity.more.eventrigger;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.adapter.EventTriggerAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.DeviceBean;
import com.ralvaren.bean.EventTriggerBean;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.EventTriggerValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTriggerActivity extends BaseActivity {

	private ListView eventTriggerL;
	private TextView no_data;
	private ImageButton add_event;
	private HubBean hub;
	private List<DeviceBean> deviceL;
	private List<EventTriggerBean> evnetTL;
	private EventTriggerAdapter eventTA;
	private PublicMethods deviceLookup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_system);

		this.titleStyleIcon("gone");
		this.commonTitle(res.getString(R.string.if_then_title));
		this.publicBack(this);

		eventTriggerL = findViewById(R.id.public_list);
		no_data = findViewById(R.id.no_data);

		// Both fields stay null when the application has no hub or device list; with no hub the
		// screen never fetches, and rows cannot be opened.
		if (application != null && application.getHubBean() != null) {
			hub = application.getHubBean();
		}
		if (application != null && application.getDeviceL() != null) {
			deviceL = application.getDeviceL();
		}

		// deviceL may still be null here; the lookup then falls back to its defaults rather than
		// failing.
		deviceLookup = new PublicMethods(deviceL);

		no_data.setText(res.getString(R.string.no_event_data_prompt));
		evnetTL = new ArrayList<EventTriggerBean>();
		// The adapter holds this same list instance, so clearing or filling evnetTL and then
		// calling notifyDataSetChanged is what refreshes the rows.
		eventTA = new EventTriggerAdapter(EventTriggerActivity.this, evnetTL,
				deviceLookup, hub, handler);
		eventTriggerL.setAdapter(eventTA);

		add_event = findViewById(R.id.add_event);
		add_event.setVisibility(View.VISIBLE);
		add_event.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle data = new Bundle();
				data.putString("from", "eventTrigger");
				// False plus a blank bean marks add mode; the row click below sends true with the
				// chosen bean, without the "from" and "isFirstIn" extras.
				data.putBoolean("isAddOrEdit", false);
				data.putBoolean("isFirstIn", true);
				data.putSerializable("eventTriggerBean", new EventTriggerBean());
				openActivity(AddOrEditEventTriggerActivity.class, data);
			}
		});

		eventTriggerL
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (evnetTL != null && hub != null) {
							Bundle data = new Bundle();
							data.putSerializable("eventTriggerBean",
									evnetTL.get(position));
							data.putBoolean("isAddOrEdit", true);

							openActivity(AddOrEditEventTriggerActivity.class,
									data);
						}

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes changes saved in the add or edit screen show up on
		// return.
		this.getEvent();
	}

	private void getEvent() {
		if (hub != null) {
			new EventTriggerValues(EventTriggerActivity.this,
					getEventTriggerListener, "").getEvent(hub);
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The list is emptied and redrawn at once, so old rows vanish before the fresh
			// response arrives.
			if (msg.what == 0 && hub != null) {
				evnetTL.clear();
				eventTA.notifyDataSetChanged();
				new EventTriggerValues(EventTriggerActivity.this,
						getEventTriggerListener, "show").getEvent(hub);
			}

			super.handleMessage(msg);
		}
	};

	private AsyncTaskListener getEventTriggerListener = new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			getEventTriggerResult(result);

		}
	};

	private void getEventTriggerResult(String result) {
		// The no-data prompt is attached as the empty view only once a response has come back.
		eventTriggerL.setEmptyView(no_data);
		// Clearing first makes each response replace the list instead of appending to it.
		if (evnetTL != null) {
			evnetTL.clear();
		}
		try {
			JSONObject jObj = new JSONObject(result);
			// A missing errno, data array or field throws JSONException. Beans parsed before the
			// failure stay in the list, and the notify at the end still runs.
			int errno = jObj.getInt("errno");
			if (errno == 0) {
				JSONArray array = jObj.getJSONArray("data");
				int length = array.length();
				if (array != null && length > 0) {
					for (int i = 0; i < length; i++) {
						JSONObject object = array.getJSONObject(i);
						EventTriggerBean bean = new EventTriggerBean();
						bean.setEvent_id(object.getString("event_id"));
						bean.setS_id(object.getString("s_id"));
						bean.setS_event(object.getString("s_event"));
						bean.setD_id(object.getString("d_id"));
						bean.setRepeat(object.getString("repeat"));
						bean.setSch_start(object.getString("sch_start"));
						bean.setSch_end(object.getString("sch_end"));
						bean.setSch_en(object.getString("sch_en"));
						bean.setStatus_tri(object.getString("status_tri"));
						bean.setAction(object.getString("action"));
						bean.setEvent_en(object.getString("event_en"));
						evnetTL.add(bean);
					}
				}
				// Names come from a separate request made only after a successful list load; they
				// are matched by event_id in getEventNameResult.
				if (hub != null) {
					new EventTriggerValues(EventTriggerActivity.this,
							getEventNameListener, "show").getEventName(hub);
				}

			} else {
				this.showAlertDialog(this, errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs on success, error and parse failure alike, so the view always matches evnetTL.
		eventTA.notifyDataSetChanged();

	}

	private AsyncTaskListener getEventNameListener = new AsyncTaskListener() {
		public void onTaskComplete(String result) {
			getEventNameResult(result);

		}
	};

	/**
	 * For each bean, every entry of the name array is scanned, so the cost grows with beans times
	 * names.
	 */
	private void getEventNameResult(String result) {
		try {
			JSONObject jObj = new JSONObject(result);
			int errno = jObj.getInt("errno");
			if (errno == 0) {
				JSONArray arr = jObj.getJSONArray("data");
				int length = arr.length();

				for (int i = 0, count = evnetTL.size(); i < count; i++) {
					EventTriggerBean eTB = evnetTL.get(i);

					for (int j = 0; j < length; j++) {
						JSONObject jsonObject = arr.getJSONObject(j);
						String event_id = jsonObject.getString("event_id");
						String event_name = jsonObject.getString("event_name");

						if (eTB.getEvent_id().equals(event_id)) {
							eTB.setEvent_name(event_name);
						}
						// A trigger whose sensor and device ids are both the main unit id is named
						// "Main Unit", overriding any matched name. This check sits inside the
						// inner loop, so it applies only when the name array has at least one
						// entry.
						if (eTB.getS_id().equals("F0000000")
								&& eTB.getD_id().equals("F0000000")) {
							eTB.setEvent_name("Main Unit");
						}
					}

				}
				eventTA.notifyDataSetChanged();
			} else {
				this.showAlertDialog(this, errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
