/*
 * Resets the hub passed in as the "hub" extra: Continue sends a reset request through HubValues,
 * and resetlistener hands the reply to getCreateHubResult. On errno 0 the hub is saved for the
 * signed-in user's email and made the application's current hub. Either way
 * SetHUBSuccessOrFailActivity opens with a "flag" saying which, carrying the hub on success or the
 * errno on failure.
 */
package com.ralvaren.activity.hub;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.HubValues;
import com.ralvaren.db.dao.HubDao;

import org.json.JSONObject;

/**
 * <p>Title:ReSetHUBActivity.java</p>
 * 重置hub
 */
public class ReSetHUBActivity extends BaseActivity {
	private HubDao dao = null;
	private Bundle bundle = null;
	private HubBean hub;

	private AsyncTaskListener resetlistener = new AsyncTaskListener() {

		public void onTaskComplete(String result) {
			getCreateHubResult(result);
		}
	};
	private void getCreateHubResult(String result) {
		Log.i("result:", result);
		try {
			// An empty reply opens no screen; a reply that is not valid JSON or lacks errno lands
			// in the catch, so nothing opens either.
			if (!result.equals("")) {
				JSONObject json = new JSONObject(result);
				int errno = json.getInt("errno");
				Log.i("error", "" + errno);
				Bundle bundle = new Bundle();
				if (errno == 0) {
					// 成功时添加到数据库
					if (dao == null) {
						dao = new HubDao(ReSetHUBActivity.this);
					}
					dao.add(application.getUserBean().getUser_email(), hub);
					// The user's stored hub id is inserted when none is stored yet (an empty
					// string comes back) and overwritten otherwise.
					if (dao.getHubId(
							application.getUserBean().getUser_email())
							.length() == 0) {
						dao.addHubId(application.getUserBean()
								.getUser_email(), hub.getHub_id());
					} else {
						dao.updateHubId(application.getUserBean()
								.getUser_email(), hub.getHub_id());
					}

					application.setHubBean(hub);
					bundle.putBoolean("flag", true);
					bundle.putSerializable("hub", hub);
				} else {
					bundle.putBoolean("flag", false);
					bundle.putInt("errno", errno);
				}
				openActivity(SetHUBSuccessOrFailActivity.class, bundle);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_reset_hub);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			// hub stays null when the intent has no extras; goContinue reads its id, alias and
			// password.
			hub = (HubBean) bundle.getSerializable("hub");
		}
	}

	/**
	 * 继续按钮
	 */
	public void goContinue(View v) {
		new HubValues(ReSetHUBActivity.this, resetlistener, "").reset_setHub(
				hub.getHub_id(), hub.getHub_alias(), hub.getPassword(), hub.getPassword());
	}

	/**
	 * 返回按钮
	 */
	public void goBack(View v) {
		animFinish();
	}
}
