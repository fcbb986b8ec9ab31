/*
 * Each entry is a map with the keys camera_name and cameraid; the mac and ipAddr arguments are not
 * stored. getCount, getItem and getView read only the items snapshot, so the rows change only when
 * notifyDataSetChanged runs.
 */
package com.ralvaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvaren.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cameras found by a LAN search. The search callback adds entries off the UI thread into a
 * pending list; notifyDataSetChanged (UI thread) publishes them to the rows shown.
 */
public class SearchListAdapter extends BaseAdapter {
	private Context context;
	private final List<Map<String, Object>> pending = new ArrayList<Map<String, Object>>();
	/**
	 * items is replaced whole and never modified, so the UI reads a list that cannot change under
	 * it.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context c) {
		context = c;
	}

	/**
	 * This publishes the empty list at once, so it runs on the UI thread like
	 * notifyDataSetChanged.
	 */
	public void ClearAll() {
		synchronized (pending) {
			pending.clear();
		}
		notifyDataSetChanged();
	}

	public boolean AddCamera(String mac, String name, String deviceId) {
		return add(name, deviceId);
	}

	public boolean AddCameraVoice(String name, String deviceId, String ipAddr) {
		return add(name, deviceId);
	}

	private boolean add(String name, String deviceId) {
		synchronized (pending) {
			for (Map<String, Object> m : pending) {
				// A null deviceId never matches, so such entries are always added. Adding the id
				// ABC twice returns true and then false.
				if (deviceId != null && deviceId.equals(m.get("cameraid"))) {
					return false;
				}
			}
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("camera_name", name);
			m.put("cameraid", deviceId);
			pending.add(m);
			return true;
		}
	}

	public Map<String, Object> getItemContent(int index) {
		// An out-of-range index returns null here, whereas getItem throws.
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	@Override
	public void notifyDataSetChanged() {
		synchronized (pending) {
			// Only the list is copied; the maps are shared, and add never changes a map after
			// storing it.
			items = new ArrayList<Map<String, Object>>(pending);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_camera, null);
		}
		Map<String, Object> m = items.get(position);
		((TextView) convertView.findViewById(R.id.search_cam_name)).setText((String) m.get("camera_name"));
		((TextView) convertView.findViewById(R.id.search_cam_id)).setText((String) m.get("cameraid"));
		return convertView;
	}

}
