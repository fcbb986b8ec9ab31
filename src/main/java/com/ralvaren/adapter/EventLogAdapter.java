/*
 * Lists event log entries showing who, the event and when. Each entry's separate date and time
 * strings are joined and passed through forMatDate to form one readable timestamp.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.bean.EventLogBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <p>event logs info show adapter</p>
 */

public class EventLogAdapter extends BaseAdapter {
	
	private Context context;
	private List<EventLogBean> logL;

	/**
	 * The list is used as given and must not be null, because getCount reads its size directly.
	 */
	public EventLogAdapter(Context context, List<EventLogBean> logL) {
		this.context = context;
		this.logL = logL;
	}

	@Override
	public int getCount() {
		return logL.size();
	}

	@Override
	public Object getItem(int position) {
		return logL.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_log, null);
			holder.log_who = convertView.findViewById(R.id.log_who);
			holder.log_event = convertView.findViewById(R.id.log_event);
			holder.log_time = convertView.findViewById(R.id.log_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		EventLogBean elb = logL.get(position);
		
		holder.log_who.setText(elb.getLog_who());
		holder.log_event.setText(elb.getLog_event());
		// Date and time are joined directly and must form exactly yyyyMMddHHmm, e.g. "20240102" +
		// "0930" gives "2024-01-02 09:30"; any other text is shown as received.
		String str_date_time = elb.getLog_date() + elb.getLog_time();
		str_date_time = forMatDate(str_date_time);
		holder.log_time.setText(str_date_time);
		
		return convertView;
	}
	
	/**
	 * <p>对日期进行格式化</p>
	 * @param str_date_time - 日期格式的字符串
	 * @return  - 格式化后返回新的字符串
	 */
	private String forMatDate(String str_date_time) {
		// New formatters are built on each call, so no SimpleDateFormat state is shared, at the
		// cost of two objects per bound row.
		SimpleDateFormat format01 = new SimpleDateFormat("yyyyMMddHHmm");
		SimpleDateFormat format02 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			// Default lenient parsing rolls out-of-range fields over instead of failing, so
			// "202401320930" becomes 2024-02-01 09:30.
			date = format01.parse(str_date_time);
		} catch (Exception e) {
			// A parse failure only prints the stack trace and leaves date null.
			e.printStackTrace();
		}
		return date == null ? str_date_time : format02.format(date);
	}

	class ViewHolder {
		TextView log_who;
		TextView log_event;
		TextView log_time;
	}
}
