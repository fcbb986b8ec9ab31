/*
 * Resolves the sensor and device ids used by event triggers against a device list given at
 * construction. The id "F0000000" is handled as the main unit by the name and type lookups. When
 * the list is null, names come back as "(null)", types as -2 and both isShow checks as false.
 */
package com.ralvaren.activity.more.eventrigger;

import com.ralvaren.bean.DeviceBean;

import java.util.List;

public class PublicMethods {

	private List<DeviceBean> deviceL;

	public PublicMethods(List<DeviceBean> deviceL) {
		if (deviceL != null) {
			// The caller's list object itself is stored, so later changes to it show up here.
			this.deviceL = deviceL;
		}
	}

	public String getSensorOrDeviceName(String s_d_id) {
		String sensorOrDeviceName = "";
		if (s_d_id.equals("F0000000")) {
			sensorOrDeviceName = "Main Unit";
		} else {
			if (deviceL != null) {
				// There is no break, so if ids repeat the last matching device wins.
				for (DeviceBean deviceBean : deviceL) {
					if (deviceBean.getDev_id().equals(s_d_id)) {
						sensorOrDeviceName = deviceBean.getDev_name();
					}
				}
			}
		}
		// For example, an unknown id leaves the name empty and yields "(null)".
		if (sensorOrDeviceName == null || sensorOrDeviceName.equals("")) {
			return "(null)";
		}
		return sensorOrDeviceName;
	}

	public int getSensorOrDeviceType(String s_d_id) {
		// -2 marks an id not found, and -1 marks the main unit.
		int sensorOrDeviceType = -2;
		if (s_d_id.equals("F0000000")) {
			sensorOrDeviceType = -1;
		} else {
			if (deviceL != null) {
				for (DeviceBean deviceBean : deviceL) {
					if (deviceBean.getDev_id().equals(s_d_id)) {
						sensorOrDeviceType = deviceBean.getDev_type();
					}
				}
			}
		}
		return sensorOrDeviceType;
	}

	public boolean isShow(String d_id, String s_id) {
		boolean flag = false;
		if (deviceL != null) {
			for (DeviceBean device : deviceL) {
				String dev_id = device.getDev_id();
				if (d_id.equals("F0000000") && s_id.equals(dev_id)) {
					flag = true;
				}
				// This is a substring test, so d_id "A1B2" matches a device with id "A1".
				if (d_id.contains(dev_id) && s_id.equals(dev_id)) {
					flag = true;
				}
			}
		}
		return flag;
	}

	public boolean isShow(String s_d_id) {
		boolean flag = false;
		if (deviceL != null) {
			for (DeviceBean device : deviceL) {
				String dev_id = device.getDev_id();
				if (s_d_id.contains(dev_id)) {
					flag = true;
				}
			}
		}
		return flag;
	}
}
