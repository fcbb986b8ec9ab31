/*
 * Greets the user with two actions. goToSetHub opens the hub setup chooser when the network is
 * available and otherwise shows the disconnected alert. goCancle closes the screen through
 * animFinish.
 */
package com.ralvaren.activity.others;

import android.os.Bundle;
import android.view.View;

import com.ralvaren.activity.R;
import com.ralvaren.activity.hub.ChooseSetUpHUBActivity;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.utils.network.NetWorkHelper;

/**
 * 欢迎页面
 */
public class WelcomeToActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_to);


	}
	
	/**设置HUB主网关
	 * @param v
	 */
	public void goToSetHub(View v){
		 if (!NetWorkHelper.isNetworkAvailable(WelcomeToActivity.this)) {
			 showAlertDialog(this, res.getString(R.string.common_network_disconnected));
		} else {
		 openActivity(ChooseSetUpHUBActivity.class,null);
		}
	}
	
	 /**
	  * 退出
	  * @param v
	  */
	public void goCancle(View v){
		 animFinish();
	}
}
