/*
 * Shows a one-line text dialog filled with the zone's name. On OK, a non-empty trimmed name is
 * saved through DeviceZoneDao.updateZone, keyed by the user's email, the hub id and the zone id.
 * The ZoneBean is updated next and the handler notified last.
 */
package com.ralvaren.activity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvaren.activity.R;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.UserBean;
import com.ralvaren.bean.ZoneBean;
import com.ralvaren.db.dao.DeviceZoneDao;

/**
 * Rename dialog for a zone. Zones are kept only in the local database, so the new name is
 * written there; message 1 on the handler reports success.
 */
public class ZoneRename {
	private Activity context;
	private HubBean hub;
	private UserBean user;
	private DeviceZoneDao dao;
	private ZoneBean zone;
	private Handler handler;

	/**
	 * All references are only stored here. dao, user, hub and zone are read only when OK is
	 * pressed, so they must be non-null by then.
	 */
	public ZoneRename(Activity c, HubBean hub, UserBean user, DeviceZoneDao dao, ZoneBean zone, Handler h) {
		context = c;
		this.hub = hub;
		this.user = user;
		this.dao = dao;
		this.zone = zone;
		handler = h;
	}

	public void show() {
		final EditText edit = new EditText(context);
		edit.setSingleLine(true);
		edit.setText(zone.getZoneName());
		new AlertDialog.Builder(context)
				.setTitle(R.string.rename)
				.setView(edit)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A name of only spaces trims to "" and is refused below.
						String name = edit.getText().toString().trim();
						if (name.length() == 0) {
							Toast.makeText(context, R.string.add_zone_prompt, Toast.LENGTH_SHORT).show();
							return;
						}
						// The zone's photo address is passed back unchanged, so only the name
						// column changes.
						dao.updateZone(user.getUser_email(), hub.getHub_id(), zone.getZoneId(), name,
								zone.getZonePhotoAddress());
						// The database is written before the bean and before the message, so
						// whatever the handler reloads already has the new name.
						zone.setZoneName(name);
						handler.sendEmptyMessage(1);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
