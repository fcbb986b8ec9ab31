/*
 * Confirms a finished registration. signIn opens LoginActivity when the network is available and
 * otherwise shows the disconnected alert.
 */
package com.ralvaren.activity.others;

import android.os.Bundle;
import android.view.View;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.utils.network.NetWorkHelper;

/**
 * 注册成功页面
 */
public class RegistrationSuccessActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_success);
	}
	
	/**
	 * 点击跳去登录
	 * @param v
	 */
	public void signIn(View v){
		 if (!NetWorkHelper.isNetworkAvailable(RegistrationSuccessActivity.this)) {
			 showAlertDialog(this, res.getString(R.string.common_network_disconnected));
		} else {
			openActivity(LoginActivity.class,null);

		}
	}
	
	
	
}
