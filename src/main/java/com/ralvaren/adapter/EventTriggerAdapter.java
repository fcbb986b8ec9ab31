/*
 * Binds event triggers to list rows that show the trigger's name, an enable toggle, and an "If ...
 * Then ..." summary with a condition icon and an action icon. getView fills each row from the bean
 * at its position and, when a PublicMethods instance was supplied, calls changeIcon. changeIcon
 * asks PublicMethods for the type and name of the source id and the target id, and maps each type
 * and state code to a string resource and a drawable. A toggle click writes "1" or "0" into both
 * the bean and the adapter-wide on_off field, then sends editEvent through EventTriggerValues with
 * editEventListener. The reply reaches getEditResult, which checks errno, sends empty message 0 to
 * the handler on success and picks its alert text from on_off, so that field must still hold the
 * value of the click that caused the reply.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.eventrigger.PublicMethods;
import com.ralvaren.bean.EventTriggerBean;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.EventTriggerValues;
import com.ralvaren.utils.Utils;
import com.ralvaren.utils.img.BitmapUitl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTriggerAdapter extends BaseAdapter {
	private Context context;
	private Resources res;
	private List<EventTriggerBean> eventL;
	/**
	 * Shared by every row: the most recent toggle click in any row overwrites it, and
	 * getEditResult reads it only when a reply arrives, so two quick clicks on different rows make
	 * both replies report the second value.
	 */
	private String on_off;
	private Bitmap ifBitmap;
	/**
	 * Written only by changeIcon, once per bound row, so it holds just the action bitmap of the
	 * row bound last.
	 */
	private Bitmap thenBitmap;
	/**
	 * Receives empty message 0 after an edit succeeds; nothing else in this class posts to it.
	 */
	private Handler handler;
	private HubBean hubBean;
	/**
	 * May be null, in which case getView skips changeIcon and the icons and summary keep whatever
	 * the inflated layout or the recycled row already showed.
	 */
	private PublicMethods method;

	/**
	 * A null list is swapped for an empty one so getCount returns 0 instead of throwing; the
	 * context must be non-null because its resources are fetched here and used by changeIcon.
	 */
	public EventTriggerAdapter(Context c, List<EventTriggerBean> list, PublicMethods m, HubBean hb, Handler h) {

		context = c;
		eventL = list == null ? new ArrayList<EventTriggerBean>() : list;
		method = m;
		hubBean = hb;
		handler = h;
		res = context.getResources();
	}

	@Override
	public int getCount() {
		return eventL.size();
	}

	@Override
	public Object getItem(int position) {
		return eventL.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled, so the name and the toggle are set again for every row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_event_trigger, null);
			vHolder.if_icon = convertView.findViewById(R.id.if_icon);
			vHolder.then_icon = convertView.findViewById(R.id.then_icon);
			vHolder.if_then_titles = convertView.findViewById(R.id.if_then_titles);
			vHolder.event_name = convertView.findViewById(R.id.event_name);
			vHolder.event_able = convertView.findViewById(R.id.event_able);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// A null name and an empty name both give blank text, so a recycled row never keeps the
		// previous trigger's name.
		final EventTriggerBean event = eventL.get(position);
		if (event.getEvent_name() != null && !event.getEvent_name().equals("")) {
			vHolder.event_name.setText(event.getEvent_name());
		} else {
			vHolder.event_name.setText("");
		}
		// The toggle switches the trigger on ("1") or off ("0") through edit_event; the reply
		// reloads the list.
		vHolder.event_able.setChecked("1".equals(event.getEvent_en()));
		// A new listener is attached on each bind so that it captures this position's bean rather
		// than the bean the recycled row showed before.
		vHolder.event_able.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A ToggleButton flips its own checked state before calling the click listener, so
				// isChecked already reports the new state here.
				on_off = ((ToggleButton) v).isChecked() ? "1" : "0";
				// The bean takes the new value before the request is sent, and getEditResult does
				// not change it back when errno is non-zero.
				event.setEvent_en(on_off);
				new EventTriggerValues(context, editEventListener, "").editEvent(hubBean, event);
			}
		});
		if (method != null) {
			changeIcon(event, vHolder.if_icon, vHolder.then_icon, vHolder.if_then_titles);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView if_icon, then_icon;
		TextView if_then_titles, event_name;
		ToggleButton event_able;
	}

	/**
	 * Works in two halves: the source id (getS_id) and its state code (getS_event) give the
	 * condition title and icon, then the target id (getD_id) and getAction give the action title
	 * and icon. Either icon stays default_null when no case matches. For example, a source of type
	 * 4 with state "1" gets the activated string and ic_doorsensor_red.
	 */
	private void changeIcon(EventTriggerBean eventBean, ImageView ifImageView, ImageView thenImageView,
			TextView textView) {
		int ifType = method.getSensorOrDeviceType(eventBean.getS_id());

		// Starts as the raw state code and is replaced by its display string, or by "" when the
		// code is not one handled for the type.
		String ifTitle = eventBean.getS_event();

		String thenTitle = "";
		int thenIcon = R.drawable.default_null, ifIcon = R.drawable.default_null;

		// Sensor types 6, 4, 5, 11, 9 and 13 all read "0" as normal with a blue or first icon and
		// "1" as activated with a red or second icon; any other code leaves the default icon.
		switch (ifType) {
		case 6: // motion sensor
			if (ifTitle.equals("0")) {
				ifTitle = res.getString(R.string.normal);
				ifIcon = R.drawable.ic_motionsensor_blue;
			} else if (ifTitle.equals("1")) {
				ifTitle = res.getString(R.string.activated);
				ifIcon = R.drawable.ic_motionsensor_red;
			} else {
				ifTitle = "";
			}
			break;
		case 4: // door sensor
			if (ifTitle.equals("0")) {
				ifTitle = res.getString(R.string.normal);
				ifIcon = R.drawable.ic_doorsensor_blue;
			} else if (ifTitle.equals("1")) {
				ifTitle = res.getString(R.string.activated);
				ifIcon = R.drawable.ic_doorsensor_red;
			} else {
				ifTitle = "";
			}
			break;
		case 5: // water sensor
			if (ifTitle.equals("0")) {
				ifTitle = res.getString(R.string.normal);
				ifIcon = R.drawable.ic_watersensor_blue;
			} else if (ifTitle.equals("1")) {
				ifTitle = res.getString(R.string.activated);
				ifIcon = R.drawable.ic_watersensor_red;
			} else {
				ifTitle = "";
			}
			break;
		case 11: // window sensor
			if (ifTitle.equals("0")) {
				ifTitle = res.getString(R.string.normal);
				ifIcon = R.drawable.windowsensor;
			} else if (ifTitle.equals("1")) {
				ifTitle = res.getString(R.string.activated);
				ifIcon = R.drawable.windowsensor2;
			} else {
				ifTitle = "";
			}
			break;
		case 9: // garage door sensor
			if (ifTitle.equals("0")) {
				ifTitle = res.getString(R.string.normal);
				ifIcon = R.drawable.ic_gdsensor_blue;
			} else if (ifTitle.equals("1")) {
				ifTitle = res.getString(R.string.activated);
				ifIcon = R.drawable.ic_gdsensor_red;
			} else {
				ifTitle = "";
			}
			break;
		// Type 13 reuses the same drawables as type 9.
		case 13: // two-way garage door
			if (ifTitle.equals("0")) {
				ifTitle = res.getString(R.string.normal);
				ifIcon = R.drawable.ic_gdsensor_blue;
			} else if (ifTitle.equals("1")) {
				ifTitle = res.getString(R.string.activated);
				ifIcon = R.drawable.ic_gdsensor_red;
			} else {
				ifTitle = "";
			}
			break;
		case -1: // hub

			// Hub state codes are "0" and "2" through "7"; "1" and anything else fall to the empty
			// title. "0" shows the hub icon with no text, so the title becomes "(null)" below.
			if (ifTitle.equals("0")) {
				ifTitle = "";
				ifIcon = R.drawable.hub;
			} // 0代表主机自身
			else if (ifTitle.equals("2")) {
				ifTitle = res.getString(R.string.add_event_state_arm_home_title);
				ifIcon = R.drawable.armedhomecircleinner;
			}
			else if (ifTitle.equals("3")) {
				ifTitle = res.getString(R.string.add_event_state_arm_away_title);
				ifIcon = R.drawable.armedawaycircleinner;
			} // 3代表主机布防Arm
			else if (ifTitle.equals("4")) {
				ifTitle = res.getString(R.string.add_event_state_disarm_title);
				ifIcon = R.drawable.systemdisarmedcircleinner;
			} // 4代表主机撤防Disarm
			else if (ifTitle.equals("5")) {
				ifTitle = res.getString(R.string.add_event_state_panic_title);
				ifIcon = R.drawable.alarmcircleinner;
			} // 5代表主机紧急报警Panic
			else if (ifTitle.equals("6")) {
				ifTitle = res.getString(R.string.add_event_state_entry_delay_title);
				ifIcon = R.drawable.entryexitdelaycircleinner;
			} // 6代表主机进入延时Entry Dlay
			else if (ifTitle.equals("7")) {
				ifTitle = res.getString(R.string.add_event_state_exit_delay_title);
				ifIcon = R.drawable.entryexitdelaycircleinner;
			} // 7代表主机退出延时Exit Dlay
			else {
				ifTitle = "";
			}

			break;
		default:
			ifTitle = "";
			break;
		}
		// An empty title becomes the literal "(null)" so the summary sentence still has a word in
		// that slot.
		if (ifTitle == null || ifTitle.equals("")) {
			ifTitle = "(null)";
		}
		String ifStr = method.getSensorOrDeviceName(eventBean.getS_id());

		// The decoded bitmap is kept in ifBitmap, replacing the previous reference on each call.
		ifImageView.setImageBitmap(ifBitmap = BitmapUitl.readBitMap(context, ifIcon));

		String action = eventBean.getAction();
		int thenType = method.getSensorOrDeviceType(eventBean.getD_id());

		// Types 1 and 2 accept only "0" (off) and "1" (on). Type 12 treats every code other than
		// "0" as on, so action "2" shows the on string and event_power_on. The hub accepts "0" and
		// "2" through "7", where "2" shows the same panic title and icon as "5".
		switch (thenType) {
		case 1:// 灯BULB
			if (action.equals("0")) {
				thenTitle = res.getString(R.string.off);
				thenIcon = R.drawable.event_light_off;
			} else if (action.equals("1")) {
				thenTitle = res.getString(R.string.on);
				thenIcon = R.drawable.event_light_on;
			} else {
				thenTitle = "";
			}
			break;
		case 2:// 电源插座，与灯一样
			if (action.equals("0")) {
				thenTitle = res.getString(R.string.off);
				thenIcon = R.drawable.event_power_off;
			} else if (action.equals("1")) {
				thenTitle = res.getString(R.string.on);
				thenIcon = R.drawable.event_power_on;
			} else {
				thenTitle = "";
			}
			break;
		case 12:
			if (action.equals("0")) {
				thenTitle = res.getString(R.string.off);
				thenIcon = R.drawable.event_power_off;
			} else {
				thenTitle = res.getString(R.string.on);
				thenIcon = R.drawable.event_power_on;
			}
			break;
		case -1: // hub
			if (action.equals("0")) {
				thenTitle = "";
				thenIcon = R.drawable.hub;
			} // 0代表主机自身
			else if (action.equals("2")) {
				thenTitle = res.getString(R.string.add_event_state_panic_title);
				thenIcon = R.drawable.alarmcircleinner;
			}
			else if (action.equals("3")) {
				thenTitle = res.getString(R.string.add_event_state_arm_away_title);
				thenIcon = R.drawable.armedawaycircleinner;
			} // 3代表主机布防Arm
			else if (action.equals("4")) {
				thenTitle = res.getString(R.string.add_event_state_disarm_title);
				thenIcon = R.drawable.systemdisarmedcircleinner;
			} // 4代表主机撤防Disarm
			else if (action.equals("5")) {
				thenTitle = res.getString(R.string.add_event_state_panic_title);
				thenIcon = R.drawable.alarmcircleinner;
			} // 5代表主机紧急报警Panic
			else if (action.equals("6")) {
				thenTitle = res.getString(R.string.add_event_state_entry_delay_title);
				thenIcon = R.drawable.entryexitdelaycircleinner;
			} // 6代表主机进入延时Entry Dlay
			else if (action.equals("7")) {
				thenTitle = res.getString(R.string.add_event_state_exit_delay_title);
				thenIcon = R.drawable.entryexitdelaycircleinner;
			} // 7代表主机退出延时Exit Dlay
			else {
				thenTitle = "";
			}
			break;
		default:
			thenTitle = "";
			break;
		}
		if (thenTitle == null || thenTitle.equals("")) {
			thenTitle = "(null)";
		}
		String thenStr = method.getSensorOrDeviceName(eventBean.getD_id());

		thenImageView.setImageBitmap(thenBitmap = BitmapUitl.readBitMap(context, thenIcon));
		// Builds "<if> <source name> <condition title>,<then> <turn> <action title> <target
		// name>", with the first, fourth and fifth parts taken from string resources and no space
		// after the comma.
		textView.setText(res.getString(R.string.add_event_if_title) + " " + ifStr + " " + ifTitle + ","
				+ res.getString(R.string.add_event_then_title) + " " + res.getString(R.string.add_event_turn_title)
				+ " " + thenTitle + " " + thenStr);
	}

	/**
	 * Created with the adapter and reused by every toggle request, so all replies go to
	 * getEditResult.
	 */
	private AsyncTaskListener editEventListener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			getEditResult(result);
		}
	};

	/**
	 * On errno 0, posts message 0 and shows an activated or de-activated alert chosen from on_off.
	 * Any other errno is passed as an int to the alert helper. A reply that is not JSON or lacks
	 * errno only prints a stack trace, with no alert and no handler message.
	 */
	private void getEditResult(String result) {
		Log.i("result:", result);
		try {
			int errno = new JSONObject(result).getInt("errno");
			if (errno == 0) {
				handler.sendEmptyMessage(0);
				if (on_off.equals("1")) {
					Utils.showAlertDialog(context, "Event Activated");
				} // 1代表启动事件
				else if (on_off.equals("0")) {
					Utils.showAlertDialog(context, "Event De-Activated");
				} // 0代表停止事件

			} else {
				Utils.showAlertDialog(context, errno);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
