/*
 * Lays out a zone's devices as tiles, and the last list position is always drawn as an add-device
 * tile rather than as a device. Device tiles show an icon from PublicMethods, a name, a location,
 * a settings button that opens HomeEditActivity with the bean, and a delete button that reports
 * the row to the IClicked callback. setIsShowDelete toggles the delete buttons and setDeviceList
 * swaps the list; both refresh the view. readBitMap and the getControlSize methods stand alone and
 * getView does not call them.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.home.HomeEditActivity;
import com.ralvaren.activity.home.PublicMethods;
import com.ralvaren.activity.home.zone.IClicked;
import com.ralvaren.bean.DeviceBean;
import com.ralvaren.utils.Utils;
import com.ralvaren.utils.log.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>zone devices info show adapter</p>
 */

public class DeviceAdapter extends BaseAdapter {

	private Context context;
	private List<DeviceBean> deviceL;
	/**
	 * When true, device tiles show their delete button; the add tile always hides it.
	 */
	private boolean isShowDelete;
	private List<String> m_statusId;
	private List<Integer> m_status;
	public IClicked mOnClicked;
	private SharedPreferences alarmSharedPreferences;
	private Resources res;
	
	public void setOnClicked(IClicked onClicked) {
		this.mOnClicked = onClicked;
	}
	
	/**
	 * Null lists are swapped for empty ones. m_statusId and m_status are passed to
	 * PublicMethods.setIcon together with the row position.
	 */
	public DeviceAdapter(Context context, List<DeviceBean> deviceL, List<String> m_statusId, List<Integer> m_status) {
		this.context = context;
		this.deviceL = deviceL;
		if (this.deviceL == null) {
			this.deviceL = new ArrayList<DeviceBean>();
		}
		this.m_statusId = m_statusId;
		if (m_statusId == null) {
			this.m_statusId = new ArrayList<String>();
		}
		this.m_status = m_status;
		if (m_status == null) {
			this.m_status = new ArrayList<Integer>();
		}
		// Opened once here and read again on each settings tap, so a change to the stored status
		// is seen without rebuilding the adapter.
		this.alarmSharedPreferences = context.getSharedPreferences("alarm_moment_message", Context.MODE_PRIVATE);
		this.res = context.getResources();
	}
	
	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return deviceL.size();
	}

	@Override
	public Object getItem(int i) {
		return deviceL.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A device row whose getDev_main() is "0" is left unbound below, so it gets a new view
		// rather than a recycled one that still shows the previous row.
		if (convertView == null || position != deviceL.size()-1 && deviceL.get(position).getDev_main().equals("0")) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_zone_device, null);
			holder.home_dev_add = convertView.findViewById(R.id.home_dev_add);
			holder.home_dev_icon = convertView.findViewById(R.id.home_dev_icon);
			holder.home_dev_set = convertView.findViewById(R.id.home_dev_set);
			holder.home_dev_name = convertView.findViewById(R.id.home_dev_name);
			holder.home_dev_location = convertView.findViewById(R.id.home_dev_location);
			holder.icon_bg = convertView.findViewById(R.id.icon_bg);
			holder.device_delete = convertView.findViewById(R.id.device_delete);
			
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
			int width = wm.getDefaultDisplay().getWidth();  
			// Each new tile background is sized from the screen width: a third of it tall, and a
			// third minus the home_icon_line dimension wide. For example, a 1080-pixel screen with
			// a 6-pixel dimension gives a tile 354 wide by 360 tall.
			holder.icon_bg.setLayoutParams(new AbsListView.LayoutParams(width/3-res.getDimensionPixelOffset(R.dimen.home_icon_line), width/3));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Read for every position, so the add tile at the end must still be a real entry in the
		// list.
		final DeviceBean deviceBean = deviceL.get(position);
		
		// This params object is edited in place and reapplied, so width and height are rewritten
		// on every bind.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.home_dev_icon.getLayoutParams();
		if (position != deviceL.size()-1) {//except add device item
			
			Log.i("DeviceAdapter", "deviceBean.getDev_main() is "+deviceBean.getDev_main());
			// getDev_main() must be non-null.
			if(!deviceBean.getDev_main().equals("0")){
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		    layoutParams.height = 0;
		    // Height 0 with weight 2 makes the icon's height come from its layout weight inside
		    // the parent LinearLayout.
		    layoutParams.weight = 2;
		    holder.home_dev_icon.setLayoutParams(layoutParams);
		    
			holder.home_dev_icon.setImageResource(PublicMethods.getIcon(deviceBean)); 
			// setIcon runs after the default icon from getIcon is set, so any change it makes to
			// the view overrides that default.
			PublicMethods.setIcon(m_statusId, m_status, position, deviceBean, holder.home_dev_icon);
			
			holder.home_dev_name.setText(deviceL.get(position).getDev_name());
			holder.home_dev_location.setText(deviceL.get(position).getDev_loc());
			holder.device_delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
			
			holder.home_dev_add.setVisibility(View.GONE);
			holder.home_dev_name.setVisibility(View.VISIBLE);
			holder.home_dev_location.setVisibility(View.VISIBLE);
			holder.home_dev_set.setVisibility(View.VISIBLE);
			holder.home_dev_icon.setVisibility(View.VISIBLE);
			
			holder.home_dev_set.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View view) {
					// Editing opens only when the stored alarm_status equals 4, which is also the
					// default when the key is missing; any other value shows the disarm prompt
					// instead.
					if (alarmSharedPreferences.getInt("alarm_status", 4) != 4) {
						Utils.showAlertDialog(context, context.getResources().getString(R.string.disarm_the_system_prompt));
					} else {					
						Bundle mbundle = new Bundle();
						// HomeEditActivity receives the bean serialized under the key
						// deviceObject.
						mbundle.putSerializable("deviceObject", deviceBean);
						Intent intent = new Intent(context, HomeEditActivity.class);
						intent.putExtras(mbundle);
						context.startActivity(intent);
					}
				}
			});
		    
			// Types 1, 2, 3, 12 and 13 get the tap selector background; for other types the
			// background is left unchanged.
			if(deviceBean.getDev_type()==1 || deviceBean.getDev_type()==2 ||
					deviceBean.getDev_type()==3 || deviceBean.getDev_type()==12 ||
					deviceBean.getDev_type()==13){
				holder.icon_bg.setBackgroundResource(R.drawable.tap_sel_bg);
			}
			LogUtil.i("DeviceAdapter", "deviceBean.getDev_main() is not 0, position:"+position);			
		}else{
			LogUtil.i("DeviceAdapter", "deviceBean.getDev_main() is 0, position:"+position);
		}			
			
		} else {
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		    layoutParams.leftMargin =  10;
		    layoutParams.rightMargin = 10;
		    layoutParams.topMargin = 10;
		    layoutParams.bottomMargin = 10;
		    // The add tile's icon fills its parent with 10-pixel margins in raw pixels, though the
		    // icon is then hidden and home_dev_add is shown in its place.
		    holder.home_dev_icon.setLayoutParams(layoutParams);
		    
			holder.home_dev_icon.setImageResource(R.drawable.add_zone_device_icon);
			holder.icon_bg.setBackgroundResource(R.drawable.tap_sel_bg);
			holder.home_dev_name.setVisibility(View.GONE);
			holder.home_dev_location.setVisibility(View.GONE);
			holder.device_delete.setVisibility(View.GONE);
			holder.home_dev_set.setVisibility(View.GONE);
			holder.home_dev_icon.setVisibility(View.GONE);
			holder.home_dev_add.setVisibility(View.VISIBLE);
		}
		// Attached for both tile kinds with the final position captured. The add tile hides the
		// button, so only device tiles report deletions, and mOnClicked must already be set.
		holder.device_delete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mOnClicked.onItemDelete(position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * <p>以RGB_565方式读取资源图片</p>
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888 and drops alpha, so any
        // transparency in the source image is lost.
        opt.inPreferredConfig = Bitmap.Config.RGB_565; 
        // inPurgeable and inInputShareable request purgeable pixel memory; newer Android releases
        // ignore both flags.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
 }
	/**
	 * <p>测量控件并打印其大小</p>
	 * @param position
	 * @param iv
	 */
	public void getControlSize1(int position, ImageView iv){
		// UNSPECIFIED specs measure the size the image wants with no parent limit, which can
		// differ from its size on screen.
		iv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = iv.getMeasuredHeight();//控件的高度
		int width = iv.getMeasuredWidth();//控件的宽度
		Log.i("getControlSize1", "position:"+position+", height: "+height+", width:"+width);
	}
	/**
	 * <p>绘制前打印控件大小</p>
	 * @param position
	 * @param iv
	 */
	public void getControlSize2(final int position, final ImageView iv){
		ViewTreeObserver vto2 = iv.getViewTreeObserver();
		// The listener is never removed and returns true, so it logs before every draw of that
		// view tree and lets each draw go ahead.
		vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				int height = iv.getMeasuredHeight(); //获取高度
				int width = iv.getMeasuredWidth(); //获取宽度
				Log.i("getControlSize2", "position:"+position+", height: "+height+", width:"+width);
				return true;
			}		
		});
	}
	/**
	 * <p>布局完成后打印控件大小</p>
	 * @param position
	 * @param iv
	 */
	public void getControlSize3(final int position, final ImageView iv){
		ViewTreeObserver vto = iv.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		   @Override 
		   public void onGlobalLayout() { 
		       // Removes itself on the first callback, so the size is logged once after layout,
		       // when getHeight and getWidth hold laid-out values.
		       iv.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		       int height = iv.getHeight(); 
		       int width = iv.getWidth(); 
		       Log.i("getControlSize3", "position:"+position+", height: "+height+", width:"+width);
		   } 
		}); 	
	}

	/**
	 * A null list is ignored and the current one is kept; the new list must still end with the
	 * add-tile entry.
	 */
	public void setDeviceList(List<DeviceBean> deviceL) {
		if (deviceL != null) {
			this.deviceL = deviceL;
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		LinearLayout home_dev_add;
		ImageView home_dev_icon;
		ImageView home_dev_set;
		TextView home_dev_name;
		TextView home_dev_location;
		FrameLayout icon_bg;
		ImageButton device_delete;
	}
}
