/*
 * Lists hubs by alias and highlights the single row at selectedPosition with the unfocused colour
 * while every other row gets white. setSeclection only records the position, so the highlight
 * moves the next time rows are rebound.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.bean.HubBean;

import java.util.List;

public class HubSettingsAdapter extends BaseAdapter {
	private Context context;
	private List<HubBean> hubL;
	
	/**
	 * A value of -1 matches no position, so no row is highlighted until setSeclection is called.
	 */
	private int selectedPosition = -1;

	public HubSettingsAdapter(Context c,List<HubBean> list){
		context=c;
		// Stored without a null check, so getCount needs a non-null list.
		hubL=list;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must refresh the list for the highlight to
	 * appear.
	 */
	public void setSeclection(int position)
	{   
		selectedPosition = position;   
	} 
	
	@Override
	public int getCount() {
		return hubL.size();
	}

	@Override
	public Object getItem(int position) {
		return hubL.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder=null;
		if (convertView==null) {
			vHolder=new ViewHolder();
			convertView=View.inflate(context, R.layout.item_setting, null);
			vHolder.tv=convertView.findViewById(R.id.setting_names);
			
			convertView.setTag(vHolder);
		}else{
			vHolder=(ViewHolder)convertView.getTag();
		}
		// Both branches set a colour because a recycled row may still carry the highlight from
		// another position.
		if (selectedPosition == position) 
        { 
			convertView.setBackgroundColor(context.getResources().getColor(R.color.unfocused)); // 传入点击颜色
        } 
        else 
        { 
        	convertView.setBackgroundColor(context.getResources().getColor(R.color.white));		// 传入正常颜色
        }
		
		HubBean hubBean=hubL.get(position);
		vHolder.tv.setText(hubBean.getHub_alias());

		return convertView;
	}

	class ViewHolder{
		TextView tv;
	}

}
