package com.ralvaren.utils;

import com.ralvaren.bean.DeviceBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetDevicesUtils {

	/**
	 * Devices of an api/dev/get_dev reply, in reply order. The list is empty, never null, when
	 * errno is not 0 or the text is not such a reply; absent text fields become "".
	 */
	public static List<DeviceBean> getDevResult(String json) {
		List<DeviceBean> deviceL = new ArrayList<DeviceBean>();
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.getInt("errno") != 0) {
				return deviceL;
			}
			JSONArray data = obj.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject d = data.getJSONObject(i);
				DeviceBean bean = new DeviceBean();
				bean.setDev_id(d.optString(DeviceBean.DEV_ID));
				bean.setDev_name(d.optString(DeviceBean.DEV_NAME));
				bean.setDev_loc(d.optString(DeviceBean.DEV_LOC));
				bean.setDev_cat_name(d.optString(DeviceBean.DEV_CAT_NAME));
				bean.setDev_type(d.optInt(DeviceBean.DEV_TYPE));
				bean.setDev_dim(d.optString(DeviceBean.DEV_DIM));
				bean.setDev_alarm(d.optString(DeviceBean.DEV_ALARM));
				bean.setDev_chime(d.optString(DeviceBean.DEV_CHIME));
				bean.setDev_push(d.optString(DeviceBean.DEV_PUSH));
				bean.setDev_main(d.optString(DeviceBean.DEV_MAIN));
				bean.setDev_cam_id(d.optString(DeviceBean.DEV_CAM_ID));
				deviceL.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			deviceL.clear();
		}
		return deviceL;
	}
}
