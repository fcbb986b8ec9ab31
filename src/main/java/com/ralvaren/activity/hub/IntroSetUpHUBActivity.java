/*
 * Shows the intro screen for setting up a hub and, on Continue, opens the next setup screen chosen
 * by the "index" extra read in onCreate.
 */
package com.ralvaren.activity.hub;

import android.os.Bundle;
import android.view.View;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;

/**
 * <p>Title:IntroSetUpHUBActivity.java</p>
 * 介绍设置hub
 */
public class IntroSetUpHUBActivity extends BaseActivity {

	private Bundle bundle = null;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_set_up_hub);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			index = (Integer) bundle.get("index");
		}
	}

	/**
	 * 继续按钮
	 */
	public void goContinue(View v) {

		// Index 0 and 2 open CreateNewHUBActivity, 1 opens AddExistingHUBActivity, and any other
		// value does nothing; with no extras, index keeps its default 0, so Continue opens
		// CreateNewHUBActivity.
		switch (index) {
		case 0:
			openActivity(CreateNewHUBActivity.class, null);
			break;
		case 1:
			openActivity(AddExistingHUBActivity.class, null);
			break;
		case 2:
			openActivity(CreateNewHUBActivity.class, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 返回按钮
	 */
	public void goBack(View v) {
		animFinish();
	}
}
