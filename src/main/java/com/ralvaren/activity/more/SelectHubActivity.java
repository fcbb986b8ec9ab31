/*
 * Lets the signed-in user pick one of their hubs from a server list, confirm its password, and
 * make it the current hub before the screen closes; it also offers logout. onCreate requests the
 * list, and hublistener hands it to getHubResult, which fills hubL. A row tap records hub_id and
 * hub_alias. The select button either reuses a password stored in HubDao (flag "common") or asks
 * for one in showDialog (flag "update"). getHubStatusResult uses flag and errno to choose a
 * branch, and devicelistener stores the hub's devices and finishes. Logout runs show(), then an
 * optional push-data delete, then logoutlistener, then logOut().
 */
package com.ralvaren.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.others.LoginActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.adapter.HubSettingsAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.UserBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.DeviceValues;
import com.ralvaren.data.json.values.HubValues;
import com.ralvaren.data.json.values.PushNoteValues;
import com.ralvaren.data.json.values.UserValues;
import com.ralvaren.db.dao.HubDao;
import com.ralvaren.utils.GetDevicesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择要管理集线器界面
 * 
 * @ClassName: SelectHubActivity
 */
public class SelectHubActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Backs the ListView with hubL; setSeclection marks which row is highlighted.
	 */
	private HubSettingsAdapter sApdater;
	private ListView select_hub_list;
	private Button select_hub_btn, log_out_btn;
	private TextView no_data;
	/**
	 * Stays empty until a row is tapped, and the select button checks this before doing anything.
	 */
	private String hub_id = "";
	/**
	 * Filled only by getHubResult, which appends each server entry and never clears the list here.
	 */
	public List<HubBean> hubL;
	private HubDao dao;
	private UserBean user = null;
	private String hub_alias;
	/**
	 * Typed password, kept so the "update" branch can store it in the new HubBean.
	 */
	private String hub_pwd;
	/**
	 * "common" means a stored password was sent and "update" means one was typed in the dialog;
	 * getHubStatusResult reads it to choose its branch.
	 */
	private String flag;
	/**
	 * Assigned only in the logout confirmation handler; logOut reads it to clear the push
	 * registration values.
	 */
	private SharedPreferences skylink_pushnote_data;
	private SharedPreferences alarmSharedPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_hub);
		titleStyle("gone");
		commonTitle(res.getString(R.string.select_hub_title));
		publicBack(this);
		// The user and the DAO are created only if not already set.
		if (user == null) {
			user = application.getUserBean();
		}
		if (dao == null) {
			dao = new HubDao(this);
		}
		hubL = new ArrayList<HubBean>();
		sApdater = new HubSettingsAdapter(this, hubL);
		select_hub_list = findViewById(R.id.public_list);
		no_data = findViewById(R.id.no_data);
		select_hub_btn=findViewById(R.id.select_hub_btn);
		log_out_btn=findViewById(R.id.log_out_btn);
		select_hub_btn.setOnClickListener(this);
		log_out_btn.setOnClickListener(this);
		
		select_hub_list.setAdapter(sApdater);
		// The hub list arrives asynchronously through hublistener; until then the list is empty.
		new HubValues(SelectHubActivity.this, hublistener, "").getHub();
		//用于选择hub
		select_hub_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sApdater.setSeclection(position);
				sApdater.notifyDataSetChanged();
				if (hubL != null) {
					// The position indexes hubL directly because the adapter shows hubL in order.
					hub_id = hubL.get(position).getHub_id();
					hub_alias = hubL.get(position).getHub_alias();
				}
			}

		});
	}

	/**
	 * 用户输入hub密码或者更新
	 * 
	 * @param hub_id
	 */
	private void showDialog(final String hub_id) {
		final View editView = LayoutInflater.from(SelectHubActivity.this).inflate(R.layout.dialog_view, null);
		final EditText edit = editView.findViewById(R.id.dialog_et);
		new AlertDialog.Builder(SelectHubActivity.this).setTitle(res.getString(R.string.select_hub_prompt_1)).setView(editView)
				.setPositiveButton(res.getString(R.string.save), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same text is sent to the server and kept in hub_pwd for storage if
						// the check succeeds.
						hub_pwd = edit.getText().toString();
						new HubValues(SelectHubActivity.this, getstatuslistener, "").getHubStatus(hub_id, edit.getText().toString());
						hideSoftInputMode(SelectHubActivity.this, edit);
						// flag is set after the request starts; the result callback reads it to
						// take the "update" branch.
						flag = "update";
					}
				}).setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).create().show();
	}
	/**
	 * 获取hub密码验证后的结果，验证成功则获取该hub的设备
	 * @param result
	 */
	private void getHubStatusResult(String result) {
			Log.i("result:", result);
			try {
				JSONObject json=new JSONObject(result);
				int errno=json.getInt("errno");
				// errno 0 is success in either mode, and errno 1 is handled only in "common" mode,
				// as a stored password the hub refused. For example, flag "update" with errno 1
				// falls to the alert branch.
				if(errno==0 || (flag.equals("common") && errno==1)){
					if (flag.equals("common") && errno==0) {
						application.setSelectHub(true);
						if (application != null && application.getHubBean() != null) {
							new DeviceValues(this, devicelistener, "").getDevice(application.getHubBean()); // 根据不同的Hub获取不同的Device
						}
					} else if (flag.equals("common")&& errno==1) {
						// The stale local record is removed before prompting; saving the dialog
						// then switches flag to "update".
						if (user != null && !hub_id.equals("")) {
							dao.delete(user.getUser_email(), hub_id);
						}
						showDialog(hub_id);
					} else if (flag.equals("update")) {
						// Builds the bean from the tapped row's id and alias plus the password the
						// user typed.
						HubBean item = new HubBean();
						item.setHub_id(hub_id);
						item.setHub_alias(hub_alias);
						item.setPassword(hub_pwd);
						if (user != null && !hub_id.equals("")) {
							// Inserts only when no row exists for this user and hub, so repeated
							// selection adds no duplicates.
							if (dao.select(user.getUser_email(), hub_id) == null) {
								dao.add(user.getUser_email(), item);
							}
							// 从hub表选出user的hub_id
							if (dao.getHubId(user.getUser_email()).length() == 0) { 
								dao.addHubId(user.getUser_email(), hub_id); 
							}
							// 更新user的hub_id
							if (!dao.getHubId(user.getUser_email()).equals(hub_id)) { 
								dao.updateHubId(user.getUser_email(), hub_id); 
							}
						}
						// The new bean becomes the current hub before its devices are fetched.
						application.setHubBean(item);
						application.setSelectHub(true);
						if (application != null && application.getHubBean() != null) {
							new DeviceValues(this, devicelistener, "").getDevice(application.getHubBean()); // 根据不同的Hub获取不同的Device
						}
					}
				}else{
					showAlertDialog(this, errno);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

	}
	/**
	 * Routes every password check, from the dialog or the select button, into getHubStatusResult.
	 */
	private AsyncTaskListener getstatuslistener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			getHubStatusResult(result);
		}
	};
	private AsyncTaskListener delPushData = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			// The push-data result is not inspected; logout is requested either way.
			new UserValues(SelectHubActivity.this, logoutlistener, "").logout();
		}
	};
	
	private AsyncTaskListener devicelistener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			if (application != null) {
				// Stores the parsed device list, then finish() returns to the previous screen.
				application.setDeviceL(GetDevicesUtils.getDevResult(result));
			}
			finish(); // 直接退出
		}
	};

	private void getDelPushDataRes(String result) {
		Log.i("result:", result);
		try {
			JSONObject json=new JSONObject(result);
			int errno=json.getInt("errno");
			if(errno==0){
				logOut();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void logOut() {
		// Blanks the push registration id and time, so a later login starts without them.
		SharedPreferences.Editor editor_pushnote = skylink_pushnote_data.edit();
		editor_pushnote.putString("registration_id", "");
		editor_pushnote.putString("registration_time", "");
		editor_pushnote.commit();
		// The shared connection is closed and nulled so no other screen reuses it.
		if(MainActivity.sConnection!=null&&MainActivity.sConnection.isConnected()){
			MainActivity.sConnection.disconnect();
			MainActivity.sConnection=null;
		}
		application.setUser(null);
		application.setHubBean(null);
		// Exits the application's tracked screens, then opens login and finishes this one.
		application.exit(SelectHubActivity.this);
		openActivity(LoginActivity.class, null); 
		finish();
	}
	
	private void getHubResult(String getHubResult) {
		Log.i("result:", getHubResult);
		try {
			JSONObject json = new JSONObject(getHubResult);
			int errno=json.getInt("errno");
			if(errno==0){
				JSONArray data=json.getJSONArray("data");
				// With no hubs the empty view is shown and the loop below does not run.
				if (data.length() == 0) {
					select_hub_list.setEmptyView(no_data);
				}
				int num;
				int size = data.length();
				num = 0;
				while (num < size) {
					JSONObject jsonobj = data.getJSONObject(num);
					HubBean item = new HubBean();
					// Each entry needs both hub_alias and hub_id; a missing key throws
					// JSONException, which the catch below logs.
					item.setHub_alias(jsonobj.getString("hub_alias"));
					item.setHub_id(jsonobj.getString("hub_id"));
					hubL.add(item);
					num++;
				}
				sApdater.notifyDataSetChanged();
			}else{
				showAlertDialog(this, errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private AsyncTaskListener hublistener = new AsyncTaskListener() {
		public void onTaskComplete(String result) {
			getHubResult(result);
		}
	};

	/**
	 * The select button reuses a locally stored password for a known hub and asks for one
	 * otherwise. user must be non-null here, because getUserBean() is never null-checked in this
	 * path.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_hub_btn:
			// No row has been tapped yet.
			if (hub_id.equals("")) {
				showAlertDialog(this, res.getString(R.string.select_hub_prompt_2));
			} else if (dao.select(user.getUser_email(), hub_id) == null) {
				showDialog(hub_id);
			} else {
				// Points the user's current hub at the selection if it differs.
				if (!dao.getHubId(user.getUser_email()).equals(hub_id)) {
					dao.updateHubId(user.getUser_email(), hub_id); // 更新user的hub_id
				}
				// Brings the stored alias in line with the alias from the server list.
				if (!dao.select(user.getUser_email(), hub_id).getHub_alias().equals(hub_alias)) {
					dao.updateHubAlias(hub_alias, user.getUser_email(), hub_id);
				}
				HubBean item = dao.select(user.getUser_email(), hub_id);
				application.setHubBean(item);
				// The stored password is sent as is; a refusal comes back as errno 1 in "common"
				// mode.
				hub_pwd = dao.getPwd(user.getUser_email(), hub_id);
				new HubValues(this, getstatuslistener, "").getHubStatus(hub_id,hub_pwd);
				flag = "common";
			}
			break;
		case R.id.log_out_btn:
			show();
			break;
		default:
			break;
		}
	}
	
	/**
	  * 显示dialog,请求是否注销
	  */
	private void show() {
		AlertDialog.Builder build=new AlertDialog.Builder(this);
		build.setTitle(res.getString(R.string.message));
		build.setMessage(res.getString(R.string.select_hub_prompt_3));
		build.setIcon(null);
		build.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (application.getUserBean() != null) {
				    // Runs only when a user is signed in; otherwise the button just closes the
				    // dialog.
				    skylink_pushnote_data = getSharedPreferences("skylink_pushnote_data", MODE_PRIVATE);
					String reg_id = skylink_pushnote_data.getString("registration_id", ""); 
					// With a registration id stored, push data is deleted first and delPushData
					// then starts logout; without one, logout starts at once.
					if(!reg_id.equals("")){
						new PushNoteValues(SelectHubActivity.this, delPushData, "").deletePushData(reg_id);
					}else{
						new UserValues(SelectHubActivity.this, logoutlistener, "").logout();
					}
				}
				
			}
		});
		
		build.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = build.create();
		// The dialog cannot be dismissed by the back key or an outside tap, so one of the two
		// buttons must be pressed.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private AsyncTaskListener logoutlistener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			try {
				JSONObject json=new JSONObject(result);
				int errno=json.getInt("errno");
				if(errno==0){
					alarmSharedPreference = getSharedPreferences("alarm_moment_message", MODE_PRIVATE);
					// Writes a fixed alarm status value before leaving.
					alarmSharedPreference.edit().putInt("alarm_status", 4).commit();
					boolean isremember = loginSharedPreference.getBoolean("is_remember_pwd",false);
					SharedPreferences.Editor loginEditor = loginSharedPreference.edit();
					// The saved password is cleared unless "remember password" is on, and
					// auto-login is always switched off.
					if (!isremember) {
						loginEditor.putString("last_loggedinuser_pwd", "");
					}
					loginEditor.putBoolean("is_auto_login", false);
					loginEditor.commit();
					logOut();
				}else{
					showAlertDialog(SelectHubActivity.this, errno);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};
}
