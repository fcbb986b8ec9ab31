/*
 * Process-wide state that activities and fragments reach by casting getApplication(). It holds the
 * user, the selected hub, the device list, UI selection flags, paired status lists and a
 * camera-status table keyed by upper-cased UID. onCreate must run before the camera and
 * activity-list methods, because it creates the table and the list they use. exit closes every
 * registered screen, or all but one, but it only knows activities passed to addActivity.
 */
package com.ralvaren.base;

import android.app.Activity;
import android.app.Application;

import com.ralvaren.bean.DeviceBean;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.UserBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BaseApp extends Application {

	private List<Activity> activities;
	private UserBean user;
	private HubBean hubBean;
	/**
	 * The getters hand out these lists themselves, so callers change them in place; nothing here
	 * keeps the two lists the same length or in step.
	 */
	private List<String> m_statusId = new ArrayList<String>();// 存储messge id
	private List<Integer> m_status = new ArrayList<Integer>(); // 存储status
	private String pushType;
	private Hashtable<String, Integer> camerastatusHashTable; // 存储cameraUid对应的status
	private List<DeviceBean> deviceL;
	private boolean isSelectHub, isShowZones;
	private int currentItem;
	private boolean isZoneOrDevice;


	public boolean isZoneOrDevice() {
		return isZoneOrDevice;
	}

	public void setZoneOrDevice(boolean zoneOrDevice) {
		isZoneOrDevice = zoneOrDevice;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	public boolean isShowZones() {
		return isShowZones;
	}

	public void setShowZones(boolean showZones) {
		isShowZones = showZones;
	}

	public List<DeviceBean> getDeviceL() {
		return deviceL;
	}

	public void setDeviceL(List<DeviceBean> deviceL) {
		this.deviceL = deviceL;
	}

	public boolean isSelectHub() {
		return isSelectHub;
	}

	public void setSelectHub(boolean isSelectHub) {
		this.isSelectHub = isSelectHub;
	}

	public UserBean getUserBean() {
		return user;
	}

	public void setUser(UserBean user) {

		this.user = user;
	}

	public HubBean getHubBean() {

		return hubBean;
	}

	public void setHubBean(HubBean hubBean) {
		this.hubBean = hubBean;
	}

	public List<String> getM_statusId() {
		return m_statusId;
	}

	public void setM_statusId(List<String> m_statusId) {
		this.m_statusId = m_statusId;
	}

	public List<Integer> getM_status() {
		return m_status;
	}

	public void setM_status(List<Integer> m_status) {
		this.m_status = m_status;
	}

	public Hashtable<String, Integer> getCamerastatusHashTable() {
		return camerastatusHashTable;
	}

	public void setCamerastatusHashTable(
			Hashtable<String, Integer> camerastatusHashTable) {
		this.camerastatusHashTable = camerastatusHashTable;
	}

	/**
	 * A null UID or status is ignored. UIDs are stored upper-cased, so "ab12" and "AB12" share one
	 * entry.
	 */
	public void setCameraUIDStatus(String uid, Integer status) {
		if (uid != null && status != null) {
			uid = uid.toUpperCase();
			camerastatusHashTable.put(uid, status);
		}
	}

	/**
	 * Upper-cases the UID just as setCameraUIDStatus does, so case differences still match; a null
	 * UID gets the same default as an unknown one.
	 */
	public int getCameraUIDStatus(String uid) {

		// 未记录的uid返回默认状态4
		int mStatus;
		if (uid != null) {
			uid = uid.toUpperCase();
			if (camerastatusHashTable.containsKey(uid)) {
				mStatus = camerastatusHashTable.get(uid);
			} else {
				mStatus = 4;
			}

		} else {
			mStatus = 4;
		}
		return mStatus;
	}

	public String getPushType() {
		return pushType;
	}

	@Override
	public void onCreate() {
		// The activity list is created before super.onCreate and the camera table after it; both
		// must exist before addActivity or the camera status methods are used.
		activities = new ArrayList<Activity>();
		setSelectHub(false);
		super.onCreate();

		camerastatusHashTable = new Hashtable<String, Integer>();
		// pushType is fixed here and has no setter.
		pushType = "fcm";// 推送方式
	}

	/**
	 * 添加activity至任务栈
	 *
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 移除activity移出任务栈
	 *
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有的Activity
	 */
	public void exit() {
		// An exception inside the loop is printed and ends it, so activities later in the list are
		// not finished.
		try {
			for (Activity activity : activities) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 除了activity所有的Activity全关闭
	 *
	 * @param activity
	 */
	public void exit(Activity activity) {
		try {
			for (Activity other : activities) {
				// Any entry identical or equal to the given activity is kept; all others are
				// finished.
				if (activity != other && !activity.equals(other)) {
					other.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
