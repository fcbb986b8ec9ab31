package com.ralvaren.activity.home;

import android.widget.ImageView;

import com.ralvaren.activity.R;
import com.ralvaren.bean.DeviceBean;

import java.util.List;

/**
 * Device tile icons for the home and zone grids.
 */
public class PublicMethods {

	/**
	 * Icon of a device type in its resting state (off, normal or closed).
	 */
	public static int getIcon(DeviceBean bean) {
		switch (bean.getDev_type()) {
		case 1:
			return R.drawable.lamp_off;
		case 2:
		case 12:
			return R.drawable.power_off;
		case 3:
		case 10:
			return R.drawable.gd_remote;
		case 4:
			return R.drawable.door_normal;
		case 5:
			return R.drawable.water_normal;
		case 6:
			return R.drawable.motion_normal;
		case 7:
			return R.drawable.remote;
		case 8:
			return R.drawable.siren;
		case 9:
			return R.drawable.garage_door_closed;
		case 11:
			return R.drawable.window_sensor_it_normal;
		case 13:
			return R.drawable.two_way_garage_door_opener_it_normal;
		case -1:
			return R.drawable.hub;
		default:
			return R.drawable.default_null;
		}
	}

	/**
	 * Sets the icon for the device's current status. The status lists are parallel and filled in
	 * the order statuses arrive, so the device is found by its dev_id, not by its grid position.
	 * Status 0 is off/normal, any other value on/activated. A device with no status, or a type
	 * without states, keeps the icon it has.
	 */
	public static void setIcon(List<String> m_statusId, List<Integer> m_status, int position,
			DeviceBean bean, ImageView icon) {
		if (m_statusId == null || m_status == null || bean == null) {
			return;
		}
		int index = m_statusId.indexOf(bean.getDev_id());
		if (index < 0 || index >= m_status.size() || m_status.get(index) == null) {
			return;
		}
		boolean on = m_status.get(index) != 0;
		int res;
		switch (bean.getDev_type()) {
		case 1:
			res = on ? R.drawable.lamp_on : R.drawable.lamp_off;
			break;
		case 2:
		case 12:
			res = on ? R.drawable.power_on : R.drawable.power_off;
			break;
		case 4:
			res = on ? R.drawable.door_activated : R.drawable.door_normal;
			break;
		case 5:
			res = on ? R.drawable.water_activated : R.drawable.water_normal;
			break;
		case 6:
			res = on ? R.drawable.motion_activated : R.drawable.motion_normal;
			break;
		case 9:
			res = on ? R.drawable.garage_door_activated : R.drawable.garage_door_closed;
			break;
		case 11:
			res = on ? R.drawable.window_sensor_it_activated : R.drawable.window_sensor_it_normal;
			break;
		case 13:
			res = on ? R.drawable.two_way_garage_door_opener_it_activated
					: R.drawable.two_way_garage_door_opener_it_normal;
			break;
		default:
			return;
		}
		icon.setImageResource(res);
	}
}
