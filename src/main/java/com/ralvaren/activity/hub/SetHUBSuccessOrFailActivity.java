/*
 * Shows the outcome of a hub setup, taking the "flag" extra as success or failure. On success it
 * polls the hub's status through HubValues, starting at once, until a reply's errno is 0, then
 * shows go_done. On failure it shows an alert for the passed errno and the fail layout. The back
 * key is swallowed, so the screen is left either by the done button to MainActivity or by goTry
 * back to ChooseSetUpHUBActivity.
 */
package com.ralvaren.activity.hub;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralvaren.activity.R;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.HubValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:SetHUBSuccessOrFailActivity.java</p>
 * 设置成功或者失败页面
 */
public class SetHUBSuccessOrFailActivity extends BaseActivity {
    private RelativeLayout go_done;
    private Button set_hub_done;
    private HubBean hub = null;
    /**
     * Delay in milliseconds between a reply that is not yet a success and the next status poll.
     */
    final int REFRESH_TIME = 2000;
    private Handler deviceRefreshHandler = new Handler();

    private AsyncTaskListener getstatuslistener = new AsyncTaskListener() {

        public void onTaskComplete(String result) {
            getHubStatusResult(result);
        }
    };

    private Runnable runnable = new Runnable() {
        public void run() {
            // 每隔2秒获取一次当前HUB的配置状态
            if (hub != null) {
                new HubValues(SetHUBSuccessOrFailActivity.this, getstatuslistener, "show").getHubStatus(
                        hub.getHub_id(), hub.getPassword());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        boolean flag = bundle.getBoolean("flag");
        if (flag) {
            setContentView(R.layout.activity_set_hub_success);
            hub = (HubBean) bundle.getSerializable("hub");
            set_hub_done = findViewById(R.id.set_hub_done);
            go_done = findViewById(R.id.go_done);
            set_hub_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openActivity(MainActivity.class, null);
                    finish();
                }
            });
            // go_done stays hidden until a poll reports errno 0.
            go_done.setVisibility(View.GONE);
            // Removing any pending runnable before posting keeps a single poll chain, and the
            // delay of 0 sends the first request right away.
            deviceRefreshHandler.removeCallbacks(runnable);
            deviceRefreshHandler.postDelayed(runnable, 0);
        } else {
            showAlertDialog(SetHUBSuccessOrFailActivity.this, bundle.getInt("errno"));
            setContentView(R.layout.activity_set_hub_fail);
        }
    }

    private void getHubStatusResult(String result) {
        Log.i("result:", result);
        try {
            JSONObject json = new JSONObject(result);
            // 错误代码，0:没有错误
            int errno = json.getInt("errno");
            // Success stops the polling. Any other errno, or a reply that can't be read, schedules
            // the next poll, so polling goes on until the hub reports no error.
            if (errno == 0) {
                go_done.setVisibility(View.VISIBLE);
                deviceRefreshHandler.removeCallbacks(runnable);
            } else {
                deviceRefreshHandler.postDelayed(runnable, REFRESH_TIME);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            deviceRefreshHandler.postDelayed(runnable, REFRESH_TIME);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so this screen cannot be closed with it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 重新设置,返回到配置HUB页面
     */
    public void goTry(View v) {
        // Restarts setup at ChooseSetUpHUBActivity and closes this screen.
        openActivity(ChooseSetUpHUBActivity.class, null);
        animFinish();
    }
}
