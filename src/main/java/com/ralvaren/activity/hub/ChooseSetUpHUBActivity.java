/*
 * Offers three hub setup paths and opens the intro screen with "index" set to 0, 1 or 2 to tell it
 * which path was picked. The same bundle is reused for each tap, so each tap overwrites the
 * earlier index.
 */
package com.ralvaren.activity.hub;

import android.os.Bundle;
import android.view.View;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;

public class ChooseSetUpHUBActivity extends BaseActivity{
	private Bundle bundle=new Bundle();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_set_up_hub);
	}
	
	public void goToSetInitHub(View v){
		bundle.putInt("index", 0);
		openActivity(IntroSetUpHUBActivity.class, bundle);
	}
	
	public void goToSetAddHub(View v){
		bundle.putInt("index", 1);
		openActivity(IntroSetUpHUBActivity.class, bundle);
	}

	public void goToSetForgotHub(View v){
		bundle.putInt("index", 2);
		openActivity(IntroSetUpHUBActivity.class, bundle);
	}
	
	public void goBack(View v){
		animFinish();
	}
}
