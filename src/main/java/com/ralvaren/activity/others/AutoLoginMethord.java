/*
 * Decides where the app goes after an automatic login, based on the hub list returned by the
 * server. An empty list wipes the locally stored hubs and opens the welcome screen. Otherwise the
 * hub saved for the user's email is matched against the list, and its alias is refreshed in HubDao
 * if the server's alias differs. That hub becomes the current hub before MainActivity opens.
 * Errors lead to LoginActivity unless the caller is already that screen.
 */
package com.ralvaren.activity.others;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseApp;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.UserBean;
import com.ralvaren.db.dao.HubDao;
import com.ralvaren.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoLoginMethord {
	private Context context;
	private BaseApp application;
	private Activity activity;
	private HubDao dao;
	public AutoLoginMethord(Context context,Activity activity,BaseApp application,HubDao dao){
		this.context=context;
		this.application=application;
		this.dao=dao;
		this.activity=activity;
	}
	public void autoDeviceCheck(String result){
		Log.i("result:", result);
		HubBean bean=null;
		String hub_alias=null;
		UserBean user=application.getUserBean();
		try {
			JSONObject json=new JSONObject(result);
			int errno=json.getInt("errno");
			if(errno==0){
				JSONArray jArray=json.getJSONArray("data");
				int length=jArray.length();
				if(length==0){
					dao.deleteAll();
					dao.deleteHubId(user.getUser_email());
					Utils.openActivity(context, WelcomeToActivity.class, null);
					activity.finish();
				}else{
					String hubId=dao.getHubId(user.getUser_email());
					for(int i=0;i<length;i++){
						JSONObject j=jArray.getJSONObject(i);
						// Only the entry whose hub_id equals the stored id is used; MainActivity
						// opens even when none matches, leaving the application's hub unchanged.
						if(hubId.equals(j.getString("hub_id"))){
							bean=dao.select(user.getUser_email(), hubId);
							hub_alias=j.getString("hub_alias");
							if(!hub_alias.equals(bean.getHub_alias())){
								dao.updateHub(hub_alias, bean.getPassword(), user.getUser_email(), bean.getHub_id());
								// Read again after the update so the bean holds the new alias.
								bean=dao.select(user.getUser_email(), hubId);
							}
							application.setHubBean(bean);
						}
					}
					Utils.openActivity(context, MainActivity.class, null);
					activity.finish();
				}
			}else{
				Utils.showAlertDialog(context, errno);
				if(!(activity instanceof LoginActivity)){
					Utils.openActivity(context, LoginActivity.class, null);
					activity.finish();
				}
			}
		} catch (Exception e) {
			// Any exception lands here, not only JSON parsing errors. If the caller is the login
			// screen, it shows a failure alert instead of reopening itself.
			e.printStackTrace();
			if(!(activity instanceof LoginActivity)){
				Utils.openActivity(context, LoginActivity.class, null);
				activity.finish();
			}else{
				Utils.showAlertDialog(context, context.getString(R.string.message_operation_failed));
			}
		}
	}
}
