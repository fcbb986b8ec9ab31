/*
 * Shows a one-line text dialog filled with the device's current name. On OK, a non-empty trimmed
 * name goes to DeviceValues.editDevice along with every other device setting as it stands. The
 * local DeviceBean then takes the new name.
 */
package com.ralvaren.activity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvaren.activity.R;
import com.ralvaren.bean.DeviceBean;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.DeviceValues;

/**
 * Rename dialog for a device. Message 0 goes to the handler before the edit_dev request, so the
 * owner knows the next successful reply is the rename; the reply itself goes to the listener.
 */
public class DeviceRename {
	private Activity context;
	private DeviceBean dev;
	private AsyncTaskListener listener;
	private HubBean hub;
	private Handler handler;

	/**
	 * All five references are only stored here. dev and handler are dereferenced when show() runs
	 * or OK is pressed, so they must be non-null by then.
	 */
	public DeviceRename(Activity c, DeviceBean dev, AsyncTaskListener l, HubBean hub, Handler h) {
		context = c;
		this.dev = dev;
		listener = l;
		this.hub = hub;
		handler = h;
	}

	public void show() {
		final EditText edit = new EditText(context);
		edit.setSingleLine(true);
		edit.setText(dev.getDev_name());
		new AlertDialog.Builder(context)
				.setTitle(R.string.rename)
				.setView(edit)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimming makes a name of only spaces count as empty, and "  Hall lamp "
						// is sent as "Hall lamp".
						String name = edit.getText().toString().trim();
						// The toast is the only feedback. The dialog still closes, because an
						// AlertDialog button dismisses it, so the user must open it again to
						// retry.
						if (name.length() == 0) {
							Toast.makeText(context, R.string.device_rename_prompt, Toast.LENGTH_SHORT).show();
							return;
						}
						handler.sendEmptyMessage(0);
						// Every field except the name is re-sent as read from dev, so the request
						// changes only the name. The type is turned into a String by
						// concatenation, so 4 is sent as "4".
						new DeviceValues(context, listener, "").editDevice(hub, dev.getDev_id(), name,
								dev.getDev_loc(), dev.getDev_cat_name(), dev.getDev_type() + "", dev.getDev_dim(),
								dev.getDev_alarm(), dev.getDev_push(), dev.getDev_main(), dev.getDev_cam_id(),
								dev.getDev_chime());
						// The bean is renamed as soon as the request is started, without waiting
						// for the reply that goes to listener.
						dev.setDev_name(name);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
