/*
 * Turns a list of TimerBean rows into item_timer views, and each row's toggle into an edit
 * request. Views are reused through a ViewHolder tag. A toggle click sends the new checked state,
 * together with the timer's stored fields, through TimerValues, and the JSON reply arrives in
 * editListener. The beans are never changed here, so what a row shows always comes from the list
 * the owner handed in.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvaren.activity.R;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.TimerBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.TimerValues;
import com.ralvaren.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timer list: name, device, time, action, repeat days and an on/off toggle. The toggle sends
 * edit_timer with every field of the timer; on success the owner's handler gets message 0 and
 * reloads the list.
 */
public class TimerSettingAdapter extends BaseAdapter {
	private Context context;
	private List<TimerBean> timerL;
	private Handler handler;
	private HubBean hubBean;

	public TimerSettingAdapter(Context c, List<TimerBean> list, Handler h, HubBean hub) {
		context = c;
		timerL = list;
		handler = h;
		hubBean = hub;
	}

	@Override
	public int getCount() {
		return timerL.size();
	}

	@Override
	public Object getItem(int position) {
		return timerL.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_timer, null);
			vHolder.name = convertView.findViewById(R.id.item_timer_name);
			vHolder.device = convertView.findViewById(R.id.item_timer_device);
			vHolder.time = convertView.findViewById(R.id.item_timer_time);
			vHolder.action = convertView.findViewById(R.id.item_timer_action);
			vHolder.repeat = convertView.findViewById(R.id.item_timer_repeat);
			vHolder.onoff = convertView.findViewById(R.id.item_timer_onoff);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		final TimerBean bean = timerL.get(position);
		vHolder.name.setText(bean.getTimer_name());
		vHolder.device.setText(bean.getDev_name());
		vHolder.time.setText(bean.getSch_time());
		// Only the exact string "1" shows as on; anything else, null included, shows as off.
		vHolder.action.setText("1".equals(bean.getAction()) ? R.string.on : R.string.off);
		String repeatName = bean.getRepeat_name() == null ? "" : bean.getRepeat_name();
		// A single trailing comma is dropped, so "Mon,Tue," shows as "Mon,Tue"; a null name shows
		// as empty.
		if (repeatName.endsWith(",")) {
			repeatName = repeatName.substring(0, repeatName.length() - 1);
		}
		vHolder.repeat.setText(repeatName);
		vHolder.onoff.setChecked("1".equals(bean.getTimer_on()));
		// A fresh listener is set on every bind, because a recycled toggle would otherwise act on
		// the bean of its previous row.
		vHolder.onoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hubBean == null) {
					return;
				}
				// The toggle has already flipped by the time onClick runs, so isChecked is the
				// state the user is asking for.
				String on = ((ToggleButton) v).isChecked() ? "1" : "0";
				// Every comma is removed from the repeat codes, so "1,3,5" is sent as "135".
				new TimerValues(context, editListener, "show").editTimer(hubBean, bean.getTimer_id(),
						bean.getTimer_name(), bean.getDev_id(), bean.getSch_time(), bean.getAction(),
						bean.getRepeat().replace(",", ""), on);
			}
		});
		return convertView;
	}

	private AsyncTaskListener editListener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			try {
				// A reply that is not JSON, or that has no errno, is only logged, and the row
				// keeps what the user set.
				int errno = new JSONObject(result).getInt("errno");
				if (errno == 0) {
					handler.sendEmptyMessage(0);
				} else {
					// The refused switch goes back to the timer's stored state.
					notifyDataSetChanged();
					Utils.showAlertDialog(context, errno);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	class ViewHolder {
		TextView name, device, time, action, repeat;
		ToggleButton onoff;
	}

}
