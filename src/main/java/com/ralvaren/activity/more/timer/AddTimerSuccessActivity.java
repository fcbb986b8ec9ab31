/*
 * Confirmation shown after a timer is added, with buttons to the main screen or the setup wizard.
 */
package com.ralvaren.activity.more.timer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.SetUpWizardActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.base.BaseActivity;

public class AddTimerSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_timer_success);
        titleStyle("gone");

        TextView back = findViewById(R.id.common_back);
        // The back arrow is hidden and the back key is swallowed below, so the screen is left only
        // through its two buttons.
        back.setVisibility(View.INVISIBLE);
        commonTitle(res.getString(R.string.add_timer_title));
        publicBack(this);
    }

    /**
     * Takes a View so the layout can bind it as a click handler.
     */
    public void gotoScreen(View v) {
        openActivity(MainActivity.class, null);
    }

    public void gotoSetup(View v) {
        openActivity(SetUpWizardActivity.class, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
