/*
 * Edits or deletes one hub that the list screen passed in under "hub". Save sends the new name and
 * password through editHub, and delete asks for confirmation before calling deleteHub. Each server
 * reply is handled in its own result method. The local database and the application's hub bean are
 * changed only when the edited or deleted hub is the user's current one. Both flows end by opening
 * the hub list again.
 */
package com.ralvaren.activity.hub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.UserBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.HubValues;
import com.ralvaren.db.dao.HubDao;
import com.ralvaren.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class HubSettingsActivity extends BaseActivity {

	private HubBean hub;
	private Bundle bundle;
	private HubDao dao;
	private UserBean user;

	private TextView current_hub_id;
	private EditText hub_name_edit;
	private EditText hub_pwd_edit;
	private Button save_hub;
	private Button delete_hub;
	private String name, pwd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hub_edit);
		commonTitle(res.getString(R.string.hub_settings_title));
		titleStyle("gone");
		publicBack(this);

		// bundle starts null, so the extras and the hub bean are always read here. Calling
		// getSerializable depends on the caller having supplied extras.
		if (bundle == null) {
			bundle = getIntent().getExtras();
			hub = (HubBean) bundle.getSerializable("hub");
		}

		if (dao == null) {
			dao = new HubDao(this);
		}
		
		if (application.getUserBean() != null) {
			user = application.getUserBean();
		}

		current_hub_id = findViewById(R.id.current_hub_id);
		current_hub_id.setText(hub.getHub_id());

		hub_name_edit = findViewById(R.id.hub_name_edit);
		hub_pwd_edit = findViewById(R.id.hub_pwd_edit);
		save_hub = findViewById(R.id.save_hub);
		delete_hub = findViewById(R.id.delete_hub);

		save_hub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = hub_name_edit.getEditableText().toString();
				pwd = hub_pwd_edit.getEditableText().toString();
				Utils.hideSoftInputMode(HubSettingsActivity.this, hub_pwd_edit);
				// Both fields must be filled in; the name and password are not length-checked
				// here.
				if (name.length() == 0 || pwd.length() == 0) {
					showAlertDialog(HubSettingsActivity.this,
							res.getString(R.string.hub_settings_input_prompt));
				} else {
					if (hub != null) {
						new HubValues(HubSettingsActivity.this,
								editlistener, "").editHub(hub.getHub_id(), name,
								pwd);
					}
				}
			}
		});

		delete_hub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftInputMode(HubSettingsActivity.this, hub_pwd_edit);
				show();
			}
		});
	}

	private AsyncTaskListener editlistener = new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			getEditResult(result);
		}
	};

	private void getEditResult(String result) {
		Log.i("result:", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			int error = jsonObject.getInt("errno");
			if (error == 0) {
				// Example: if the current hub ID stored for the user is "H1" and "H2" was edited,
				// only the server copy changes and the local row stays as it was.
				if (hub != null) {
					if (dao.getHubId(user.getUser_email()).equals(
							hub.getHub_id())) {
						dao.updateHub(name, pwd, user.getUser_email(),
								hub.getHub_id());
						// Reloads the bean from the database after the update, so the application
						// holds the stored row rather than values built on this screen.
						application.setHubBean(dao.select(
								user.getUser_email(), hub.getHub_id()));
					}
				}
				openActivity(GetHubsActivity.class, null);
			} else {
				showAlertDialog(HubSettingsActivity.this, error);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private AsyncTaskListener deletelistener = new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			getDeleteResult(result);
		}
	};

	private void getDeleteResult(String result) {
		Log.i("result:", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			int error = jsonObject.getInt("errno");
			if (error == 0) {
				if (hub != null) {
					if (dao.getHubId(user.getUser_email()).equals(
							hub.getHub_id())) {
						// For the current hub, this deletes both the hub row and the user's
						// current-hub pointer.
						dao.delete(user.getUser_email(), hub.getHub_id());
						dao.deleteHubId(user.getUser_email());
					}
				}
				// The application's hub is cleared first, then set to whatever hub the user's
				// stored current ID still points to. After the current hub is deleted that lookup
				// runs on a cleared pointer, and the hub is set only if select returns a bean.
				application.setHubBean(null);
				// This local variable hides the field of the same name, so the field keeps the hub
				// that was deleted.
				HubBean hub = dao.select(user.getUser_email(),
						dao.getHubId(user.getUser_email()));
				if (hub != null) {
					application.setHubBean(hub);
				}
				openActivity(GetHubsActivity.class, null);
			} else {
				showAlertDialog(HubSettingsActivity.this, error);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// -------delete hub-----------
	private void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(res.getString(R.string.message));
		builder.setMessage(res.getString(R.string.hub_settings_delete_prompt));
		builder.setIcon(null);
		builder.setPositiveButton(res.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new HubValues(HubSettingsActivity.this,
								deletelistener, "").deleteHub(hub.getHub_id());
					}
				});
		builder.setNegativeButton(res.getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
