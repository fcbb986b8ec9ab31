/*
 * Displays a hub's devices in three interchangeable views: a pull-to-refresh grid of every hub
 * device, a grid of zones, and a grid of the devices in one chosen zone. onResume checks hub
 * status through RefreshData with refreshHandler. Its REFRESH_WHAT message starts
 * getHubBindingDevices, whose reply is parsed by getDevResult into deviceL and followed by a
 * status read that getReadResult merges into the application's parallel id and status lists. Zones
 * and zone membership come from DeviceZoneDao. Both the zone list and the zone-device list end
 * with a null entry whose cell opens an add screen.
 */
package com.ralvaren.freament;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.RefreshData;
import com.ralvaren.activity.home.pull.PullToRefreshBase;
import com.ralvaren.activity.home.pull.PullToRefreshGridView;
import com.ralvaren.activity.home.zone.AddZoneActivity;
import com.ralvaren.activity.home.zone.IClicked;
import com.ralvaren.activity.home.zone.ZoneGridView;
import com.ralvaren.activity.more.SelectHubActivity;
import com.ralvaren.activity.more.device.GetAllDevicesActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.adapter.DeviceAdapter;
import com.ralvaren.adapter.HomeAdapter;
import com.ralvaren.adapter.ZoneAdapter;
import com.ralvaren.base.BaseFragment;
import com.ralvaren.base.Constant;
import com.ralvaren.bean.DeviceBean;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.UserBean;
import com.ralvaren.bean.ZoneBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.JSONParser;
import com.ralvaren.data.json.values.DeviceValues;
import com.ralvaren.db.dao.DeviceZoneDao;
import com.ralvaren.db.dao.HubDao;
import com.ralvaren.utils.GetDevicesUtils;
import com.ralvaren.utils.log.LogUtil;
import com.ralvaren.utils.network.NetWorkHelper;
import com.ralvaren.websocket.WebSocketConnection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home page (equivalent to a display device list page)
 */
public class HomeFreament extends BaseFragment implements View.OnClickListener{
	private PullToRefreshGridView mPullRefreshGridView;
	private ZoneGridView zoneGrid;
	private ZoneGridView deviceGrid;
	private GridView mGridView;
	private ZoneAdapter zoneAdapter;
	/**
	 * Static, and replaced with a new instance every time setDeviceGridAdapter runs, so any holder
	 * of an older reference sees a stale adapter.
	 */
	public static DeviceAdapter deviceAdapter;
	/**
	 * Built once in onCreateView; getDevResult hands it each newly parsed device list through
	 * setDevicesL.
	 */
	public static HomeAdapter hAdapter;
	/**
	 * Zone opened from the zone grid; null until a zone is tapped, and while null getDevices and
	 * the delete callback do nothing.
	 */
	private ZoneBean zone_bean;
	private UserBean user;
	private HubBean hub;
	private HubDao dao;
	private DeviceZoneDao deviceZoneDao;
	/**
	 * After getZones it always ends with a null entry, so its last position is the add-zone cell
	 * rather than a real zone.
	 */
	private List<ZoneBean> zones;
	/**
	 * All devices of the current hub, replaced by every getDevResult call; getDeviceById looks up
	 * zone members in it.
	 */
	private List<DeviceBean> deviceL;
	/**
	 * Parallel to m_status: the status at index i belongs to the device id at index i, and
	 * getReadResult keeps both lists the same length.
	 */
	private List<String> m_statusId;
	private List<Integer> m_status;
	/**
	 * Device ids stored for zone_bean in DeviceZoneDao.
	 */
	private List<String> localDevs;
	/**
	 * Beans for the ids in localDevs, followed by a trailing null that becomes the add-device
	 * cell.
	 */
	private List<DeviceBean> localDeviceL;
	private TextView no_data;
	private AlertDialog dialog;
	/**
	 * Toggled by long press on a zone device; every exit path resets it together with the
	 * adapter's flag.
	 */
	private boolean isShowDelete = false;
	private ImageButton go_zone;
	// title of zones
	private TextView device_titleTV;
	private LinearLayout back_device;
	private LinearLayout back_zone;
	//Hub Status
	private TextView hubT;  
	private ImageButton hubbtn;
	
	/**
	 * Receives the device-list reply to getHubBindingDevices.
	 */
	private AsyncTaskListener getdevlistener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			getDevResult(result);
		}
	};
	
	/**
	 * Receives the status reply to the readDevcie call made in getDevResult.
	 */
	private AsyncTaskListener readListener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			getReadResult(result);
		}
	};
	
	/**
	 * Receives the reply to setDevice commands sent by tapping a device.
	 */
	private AsyncTaskListener devicelistener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {

			getDeviceResult(result);

		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_home, container, false);
		// When application is null, user and hub stay null until onResume fills them, and the
		// status lists reach the adapters as null.
		if(null != application){
			user =application.getUserBean();
			this.hub = application.getHubBean();
			this.m_statusId = application.getM_statusId();
			m_status = application.getM_status();
		}

		hubT = view.findViewById(R.id.hubtext);  
		hubbtn = view.findViewById(R.id.hubbtn);
		
		go_zone = view.findViewById(R.id.go_zone);
		go_zone.setVisibility(View.VISIBLE);
		back_zone = view.findViewById(R.id.back_zone);
		back_device = view.findViewById(R.id.back_device);
		device_titleTV = view.findViewById(R.id.device_title);
		
		back_device.setOnClickListener(this);
		go_zone.setOnClickListener(this);
		back_zone.setOnClickListener(this);
		
		mPullRefreshGridView = view.findViewById(R.id.pull_refresh_grid);
		
		no_data = view.findViewById(R.id.no_data);  
				// Pull to refresh is always wired; GetDataTask sends nothing while no hub is chosen.
				mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {


					@Override
					public void onRefresh() {
						new GetDataTask().execute();
					}
				});
		 
			mGridView = mPullRefreshGridView.getRefreshableView();
			
			deviceL = new ArrayList<DeviceBean>();
			// Starts empty; the grid fills only after getDevResult supplies a parsed list.
			hAdapter = new HomeAdapter(getActivity(), deviceL,m_statusId,m_status);
			mGridView.setAdapter(hAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Ignores taps until a hub is known, since setDevice needs it.
					if(null == hub || null == deviceL){
						return;
					}
	
					// Only device types 1, 2, 3, 12 and 13 react to a tap; each sends setDevice
					// with "2" for the tapped id, and devicelistener handles the reply; other
					// types are ignored.
					if (deviceL.get(position).getDev_type() == 1 || deviceL.get(position).getDev_type() == 2 || deviceL.get(position).getDev_type() == 3||deviceL.get(position).getDev_type() == 12||deviceL.get(position).getDev_type() == 13) {
						new DeviceValues(context, devicelistener, "").setDevice(
								hub, deviceL.get(position).getDev_id(), "2");
					}
				}
			});
			
			deviceGrid = view.findViewById(R.id.device_grid);
			localDeviceL = new ArrayList<DeviceBean>();
			deviceAdapter = new DeviceAdapter(context,localDeviceL,m_statusId,m_status);
			deviceGrid.setAdapter(deviceAdapter);
			// Removes the device from the open zone in DeviceZoneDao, leaves delete mode, then
			// reloads the zone list so the grid no longer shows it.
			deviceAdapter.setOnClicked (new IClicked() {
				@Override
				public void onItemDelete(int position) {
					if(zone_bean == null || dao == null || localDeviceL == null){
						return;
					}
					deviceZoneDao.deleteDevice(zone_bean.getZoneId(), localDeviceL.get(position).getDev_id());
					isShowDelete = false;
					deviceAdapter.setIsShowDelete(false);
					getDevices();
				}
			});
			deviceGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// The last position is the null add cell, so long press there changes nothing;
					// returning true consumes the press.
					if(localDeviceL == null || position == (localDeviceL.size() - 1)){
						return true;
					}
					if (isShowDelete) {
						isShowDelete = false;
					} else {
						isShowDelete = true;
					}
					deviceAdapter.setIsShowDelete(isShowDelete);
					return true;
				}
			});
			deviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The last position is the add cell: it opens GetAllDevicesActivity with the
					// zone id and name so devices can be added to this zone.
					if(zone_bean != null && localDeviceL != null && position == (localDeviceL.size() - 1)){
						Bundle bl = new Bundle();
						bl.putString("from", "device");
						bl.putInt("device_zone_id", zone_bean.getZoneId());
						bl.putString("device_zone_name", zone_bean.getZoneName());
						openActivity(GetAllDevicesActivity.class, bl);
					}else{
						if(hub == null || localDeviceL == null){
							return;
						}
					if (localDeviceL.get(position).getDev_type() == 1 || localDeviceL.get(position).getDev_type() == 2 || localDeviceL.get(position).getDev_type() == 3||localDeviceL.get(position).getDev_type() == 12||localDeviceL.get(position).getDev_type() == 13) {
						new DeviceValues(context, devicelistener, "").setDevice(
								hub, localDeviceL.get(position).getDev_id(), "2");
					}}
				}
			});

			// A touch outside any item leaves delete mode.
			deviceGrid.setOnTouchInvalidPositionListener(
					new ZoneGridView.OnTouchInvalidPositionListener() {
				
				@Override
				public boolean onTouchInvalidPosition(int action) {
					if (deviceAdapter != null) {
						isShowDelete = false;
						deviceAdapter.setIsShowDelete(false);
					}
					return false;
				}
			});

		
		zoneGrid = view.findViewById(R.id.zone_grid);
		zones = new ArrayList<ZoneBean>();
		zoneAdapter = new ZoneAdapter (context,application,user,hub,zones);
		zoneGrid.setAdapter(zoneAdapter);
		zoneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// The last entry is the null added by getZones, so tapping it opens
				// AddZoneActivity; any other position opens that zone's devices.
				if(zones != null && position == (zones.size() - 1) ){
					openActivity(AddZoneActivity.class, null);
					LogUtil.d("Default zone", "zones' size:"+zones.size());
				}else if(zones != null){
					LogUtil.d("Default zone", "zones' size:"+zones.size());
					zone_bean = zones.get(position);
					device();
				}else{
					LogUtil.d("Default zone", "zones is null");
				}
				
			}
		});
		
		return view;
	}
	
	/**
	 * Called by zone() so the hidden device grid keeps no adapter over lists that are being
	 * cleared.
	 */
	public void resetDeviceGridAdapter(){
		deviceGrid.setAdapter(null);
	}
	
	/**
	 * Builds a fresh adapter over the current localDeviceL and rewires the same callbacks as
	 * onCreateView, so a zone opened later behaves like the first one.
	 */
	public void setDeviceGridAdapter(){
		
		deviceAdapter = new DeviceAdapter(context, localDeviceL,m_statusId,m_status);
		deviceGrid.setAdapter(deviceAdapter);
		// The new adapter starts without delete mode.
		isShowDelete = false;
		deviceAdapter.setOnClicked (new IClicked() {
			@Override
			public void onItemDelete(int position) {
				if(zone_bean == null || dao == null || localDeviceL == null){
					return;
				}
				deviceZoneDao.deleteDevice(zone_bean.getZoneId(), localDeviceL.get(position).getDev_id());
				isShowDelete = false;
				deviceAdapter.setIsShowDelete(false);
				getDevices();
			}
		});
		
		deviceGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				if(localDeviceL == null || position == (localDeviceL.size() - 1)){
					return true;
				}
				if (isShowDelete) {
					isShowDelete = false;
				} else {
					isShowDelete = true;
				}
				deviceAdapter.setIsShowDelete(isShowDelete);
				return true;
			}
		});
		
		deviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if(zone_bean != null && localDeviceL != null && position == (localDeviceL.size() - 1) ){
					Bundle bl = new Bundle();
					bl.putString("from", "device");
					bl.putInt("device_zone_id", zone_bean.getZoneId());
					bl.putString("device_zone_name", zone_bean.getZoneName());
					openActivity(GetAllDevicesActivity.class, bl);
				}else{
					if(hub == null || localDeviceL == null){
						return;
					}
				if (localDeviceL.get(position).getDev_type() == 1 || localDeviceL.get(position).getDev_type() == 2 || localDeviceL.get(position).getDev_type() == 3||localDeviceL.get(position).getDev_type() == 12||localDeviceL.get(position).getDev_type() == 13) {
					new DeviceValues(context, devicelistener, "")
							.setDevice(hub, localDeviceL.get(
										position).getDev_id(),"2");
				}}
			}
		});

		deviceGrid.setOnTouchInvalidPositionListener(
				new ZoneGridView.OnTouchInvalidPositionListener() {
			
			@Override
			public boolean onTouchInvalidPosition(int action) {
				if (deviceAdapter != null) {
					isShowDelete = false;
					deviceAdapter.setIsShowDelete(false);
				}
				return false;
			}
		});
		
	}

	/**
	 * The DAOs are created here rather than in onCreateView, so zone loading and the delete
	 * callbacks do nothing before the first resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(user == null){
			user = application.getUserBean();
		}
		if(hub == null){
			hub = application.getHubBean();
		}
		if(dao == null){
			dao = new HubDao(context);
		}
		if(null == deviceZoneDao){
			deviceZoneDao = new DeviceZoneDao(context);
		}
			
		if (user !=null && user.getUser_email() != null && dao != null) {
			// An empty stored hub id for this user's email means no hub was chosen, so the
			// select-hub prompt is shown.
			if (dao.getHubId(user.getUser_email()).equals("")) {

				show();
			}

		}
		if(application != null){
			
			// refreshHandler is passed in; its REFRESH_WHAT message is what triggers
			// getHubBindingDevices.
			new RefreshData(context, hubT, hubbtn, application, refreshHandler).checkHubStatus();
		}
		
		
			if(application != null){
			// Returns to the zone grid once when the application asks for zones and zone mode was
			// the last view, then clears the request.
			if(application.isShowZones()){
				if(application.isZoneOrDevice()){
					zone();
					application.setShowZones(false);
				}
			}
			}
			
		// Reloaded on each resume so zones and members added in AddZoneActivity or
		// GetAllDevicesActivity appear on return.
		getDevices();
		getZones();
	
	}
	
	@Override
	public void onPause() {
		// Closes the select-hub prompt so it does not stay attached after the fragment pauses.
		if(null != dialog){
			dialog.dismiss();
		}
		super.onPause();
		
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Empties the zone and zone-device lists and turns delete mode off in both adapters.
	 */
	private void clear(){
		if(zones != null){
			zones.clear();
		}
		if(zoneAdapter != null){
			zoneAdapter.setIsShowDelete(false);
		}
		if(deviceAdapter != null){
			deviceAdapter.setIsShowDelete(false);
		}
		
		if(localDeviceL != null){
			localDeviceL.clear();
		}
		
		if(localDevs != null){
			localDevs.clear();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.REFRESH_WHAT) {
				getHubBindingDevices();
			}

		}
	};
	/**
	 * Only errno is read: any nonzero value shows an alert, and a reply that is not valid JSON is
	 * printed and dropped.
	 */
	private void getDeviceResult(String result){
		
		try {
			
			JSONObject resultObj = new JSONObject(result);
	
			int errno = resultObj.getInt("errno");
			if (errno != 0) {
	
				showAlertDialog(context, errno);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The status read is sent only after hAdapter holds the new list, so arriving statuses apply
	 * to devices it can display.
	 */
	private void getDevResult(String result){
		deviceL = GetDevicesUtils.getDevResult(result);
		if (application !=null) {
			application.setDeviceL(deviceL);
		}
		hAdapter.setDevicesL(deviceL);
   	    // Get the status of the devices
		if (application.getHubBean() != null) {

			new DeviceValues(context, readListener, "").readDevcie(application.getHubBean());
		}
	}
	
	private void getReadResult(String result){
			// From the first status reply on, no_data is shown whenever the all-device grid is
			// empty.
			mGridView.setEmptyView(no_data);
		
			try {
	            JSONObject jsonObj = new JSONObject(result);
	
	            int errno = jsonObj.getInt("errno");
	            if(errno == 0){
	            	JSONArray dataObjs = jsonObj.getJSONArray("data");
	           	 	int len = dataObjs.length();
	           	 	for(int i=0; i<len; i++){
	           	 		JSONObject dataObj = dataObjs.getJSONObject(i);
	           	 		// An unknown id is appended to both lists; a known id has its status
	           	 		// overwritten at its index. Example: ids [a,b] with statuses [0,1] and a
	           	 		// reply of b=0, c=1 give ids [a,b,c] and statuses [0,0,1].
	           	 		if (!application.getM_statusId().contains(
								dataObj.getString("dev_id"))) {

							application.getM_statusId().add(
									dataObj.getString("dev_id"));
							application.getM_status().add(
									dataObj.getInt("status"));
						}else{
							application.getM_status().set(
									application.getM_statusId().indexOf(
											dataObj.getString("dev_id")),
											dataObj.getInt("status"));
							
						}
	           	 		
	           	 	}
					hAdapter.notifyDataSetChanged();
	            }else if(errno == 3){
	            	showAlertDialog(context, errno);
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
	}
	
	// Prompts the user to select a hub
	private void show() {
		// Not cancelable, so one of the two buttons must close it; kept in dialog so onPause can
		// dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(res.getString(R.string.message));
		builder.setMessage(res
				.getString(R.string.no_hub_select_prompt));
		builder.setIcon(null);
		builder.setPositiveButton(res.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						i.setClass(getActivity(), SelectHubActivity.class);
						startActivity(i);

					}
				});
		builder.setNegativeButton(res.getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
/**
 * Runs the pull-to-refresh request: after a two-second pause it sends a GET to api/dev/get_dev
 * with hub_id and key, returning an empty string when no hub is set, and the UI thread then
 * re-parses, rechecks hub status and ends the refresh.
 */
private class GetDataTask extends AsyncTask<String[], Void, String> {

		@Override
		protected String doInBackground(String[]... params) {
			String resultValues = "";

			try {

				// An interrupt skips the request and returns the empty string.
				Thread.sleep(2000);

				JSONParser jsonParser = new JSONParser(context);
	
				List<NameValuePair> listParams = new ArrayList<NameValuePair>(2);

				if (application.getHubBean() != null) {
					String paramsKey[] = { "hub_id", "key" };
					String parasmsValues[] = { application.getHubBean().getHub_id(),
							application.getHubBean().getPassword() };

					for (int i = 0; i < paramsKey.length; i++) {
						listParams.add(new BasicNameValuePair(paramsKey[i],
								parasmsValues[i]));
					}

					JSONObject json = jsonParser.makeHttpRequest("GET",
							"api/dev/get_dev", listParams);
					resultValues = json.toString();
				}

			} catch (InterruptedException e) {
				e.printStackTrace();

			}

			return resultValues;
		}

		@Override
		protected void onPostExecute(String result) {

				// Clears the list hAdapter currently holds before getDevResult swaps in the parsed
				// one.
				if(deviceL != null){
					deviceL.clear();
				}
				getDevResult(result);
			if (application != null) {

				new RefreshData(context, hubT, hubbtn,
						application, refreshHandler).checkHubStatus();
			}

			// Ends the refresh indicator even when no request was sent.
			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		// back_zone returns to the all-device grid, while go_zone and back_device both show the
		// zone grid.
		switch (v.getId()) {
		case R.id.back_zone:
			home();
			break;
		case R.id.go_zone:
			zone();
			break;
		case R.id.back_device:
			zone();
			break;
		}
	}
	
	/**
	 * Shows the all-device grid and hides both zone grids; the zone list is cleared and refilled
	 * the next time zone() runs.
	 */
	private void home(){
		if(zones != null){
			zones.clear();
		}

		mPullRefreshGridView.setVisibility(View.VISIBLE);
		zoneGrid.setVisibility(View.GONE);
		deviceGrid.setVisibility(View.GONE);
		go_zone.setVisibility(View.VISIBLE);
		back_zone.setVisibility(View.GONE);
	}
	
	/**
	 * Records zone mode so onResume can restore it, clears the zone-device lists, detaches their
	 * adapter and reloads zones.
	 */
	private void zone(){
		if(application != null){
			application.setZoneOrDevice(true);
		}

		zoneGrid.setVisibility(View.VISIBLE);
		mPullRefreshGridView.setVisibility(View.GONE);
		deviceGrid.setVisibility(View.GONE);
		back_zone.setVisibility(View.VISIBLE);
		go_zone.setVisibility(View.GONE);
		back_device.setVisibility(View.GONE);
		if(localDeviceL != null){
			localDeviceL.clear();
		}
		if(localDevs != null){
			localDevs.clear();
		}
		resetDeviceGridAdapter();
		getZones();
	}
	
	/**
	 * Records device mode and shows the chosen zone's name as the title.
	 */
	private void device(){
		if(application != null){
			application.setZoneOrDevice(false);
		}	
		deviceGrid.setVisibility(View.VISIBLE);
		mPullRefreshGridView.setVisibility(View.GONE);
		zoneGrid.setVisibility(View.GONE);
		back_device.setVisibility(View.VISIBLE);
		go_zone.setVisibility(View.GONE);
		if (zone_bean != null) {
			device_titleTV.setText(zone_bean.getZoneName());
		}
		// getDevices runs first because it may replace localDeviceL; the adapter built next then
		// wraps the current list.
		getDevices();
		setDeviceGridAdapter();
	}
	
	/**
	 * Loads zones for the user's email and hub id and appends the null add cell, so no stored
	 * zones gives [null], a grid with only the add cell. With no user, hub or DAO the list stays
	 * empty and the adapter is not updated.
	 */
	private void getZones(){
		if(zones != null){
			zones.clear();
		}
		
		if(user != null && hub != null && deviceZoneDao != null ){
			List<ZoneBean> temp = deviceZoneDao.selectZones(user.getUser_email(), hub.getHub_id());
			
			if(null != temp && temp.size() > 0){
				temp.add(null);
				zones = temp;
				zoneAdapter.setZoneList(temp);
			}else {
				zones.add(null);
				zoneAdapter.setZoneList(zones);
			}
		}

	}
	
	private void getDevices(){
		if(localDeviceL != null){
			localDeviceL.clear();
		}
		
		if(localDevs != null){
			localDevs.clear();
		}	
			
		// Nothing is loaded until a zone has been opened.
		if(null != zone_bean && null!= deviceZoneDao){
			
			localDevs = deviceZoneDao.selectDevices(zone_bean.getZoneId());
			if(localDevs != null && localDevs.size()>0 ){
				// Example: stored ids [x,y] with only x in deviceL give [beanX, null].
				localDeviceL = getDeviceById(localDevs);
				if(null != localDeviceL){
					localDeviceL.add(null);
					deviceAdapter.setDeviceList(localDeviceL);
				}
			}else{
				// A zone with no stored devices still shows the add cell: the list becomes [null].
				if(null != localDeviceL){
					localDeviceL.add(null);
					deviceAdapter.setDeviceList(localDeviceL);
				}
			}
		}
	}
	
	/**
	 * Result order follows deviceL, not dev_ids; ids missing from deviceL are dropped, a repeated
	 * id adds the same bean again, and a null deviceL returns null, which leaves the zone adapter
	 * unchanged.
	 */
	private List<DeviceBean> getDeviceById(List<String> dev_ids){
		List<DeviceBean> temp = null;
		if(deviceL != null){
			temp = new ArrayList<DeviceBean>();
			for(DeviceBean bean : deviceL){
				for(String id : dev_ids){
					if(bean.getDev_id().equals(id)){
						temp.add(bean);
					}
				}
			}
		}
		
		return temp;
	}

	
	/*
	 * Get the connection with the server to view the state of the device
	 */
	public void getHubBindingDevices(){
		// The device-list request is sent whenever a hub is set, without the network check below.
		if (application != null && application.getHubBean() != null) {
			new DeviceValues(context, getdevlistener, "").getDevice(application.getHubBean());
		}
		
		if (NetWorkHelper
			.isNetworkAvailable(context)) {

			// The WebSocket connection is a single shared static on MainActivity, created on first
			// need and then reused for each connect.
			if (MainActivity.sConnection == null) {
				MainActivity.sConnection = new WebSocketConnection();
			}
			
			if(application != null && application.getHubBean() != null){
				MainActivity.connect(context, application.getHubBean());
			}
		
		}
	}

}
