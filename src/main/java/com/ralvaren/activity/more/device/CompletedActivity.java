/*
 * Final screen of the add-device flow. It hides the back arrow and lets the user either return to
 * the setup wizard to add another device or go to the main screen; each choice finishes this
 * screen.
 */
package com.ralvaren.activity.more.device;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.SetUpWizardActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.base.BaseActivity;

public class CompletedActivity extends BaseActivity {

    /**
     * 完成配置提示
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completed);
		
		//顶部标题
		commonTitle(res.getString(R.string.add_device_title));
		
		titleStyle("gone");
	
		TextView common_back = findViewById(R.id.common_back);
		common_back.setVisibility(View.INVISIBLE);
	}

    /**
     * 在设置向导中添加其它设备
     * @param v
     */
	public void goToSetUp(View v){
		openActivity(SetUpWizardActivity.class, null);
		// Finishing here removes this screen, so pressing back from the wizard does not land on it
		// again.
		finish();
	}

    /**
     * 结束设置向导 --> 前往主页面
     * @param v
     */
	public void goToHome(View v){
		openActivity(MainActivity.class, null);
		finish();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from stepping back into the learn screen; every
        // other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
