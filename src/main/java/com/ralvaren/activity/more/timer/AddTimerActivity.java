/*
 * First step of adding a timer: the user enters a name, and Continue asks the hub to create a
 * timer once the name is non-empty and a hub is selected. On success, the returned timer_id and
 * the typed name go into a new TimerBean. That bean is put into a bundle with type "add" and
 * passed to SelectDeviceActivity to pick a device.
 */
package com.ralvaren.activity.more.timer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.TimerBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.TimerValues;
import com.ralvaren.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTimerActivity extends BaseActivity {
    private String name_str;

    private EditText name;

    private Button goContinue;

    private Bundle bundle;

    private TimerBean timerBean;

    private String timer_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_timer_edit);

        titleStyle("gone");
        publicBack(this);
        commonTitle(res.getString(R.string.add_timer_title));

        // Always null on a new instance, so a fresh bundle is made for the next screen.
        if (bundle == null) {
            bundle = new Bundle();
        }

        name = findViewById(R.id.add_timer_name);
        goContinue = findViewById(R.id.add_timer_continue);
        goContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read at tap time and used when the reply arrives; a second tap
                // before then replaces it.
                name_str = name.getEditableText().toString();
                Utils.hideSoftInputMode(AddTimerActivity.this, name);
                if (name_str.length() == 0) {
                    showAlertDialog(AddTimerActivity.this, res.getString(R.string.add_edit_timer_prompt_2));
                } else if (application.getHubBean() == null) {
                    showAlertDialog(AddTimerActivity.this, res.getString(R.string.no_hub_is_selected_prompt));
                } else {
                    new TimerValues(AddTimerActivity.this, createtimerlistener, "").createTimer(application.getHubBean());
                }
            }
        });
    }

    private AsyncTaskListener createtimerlistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getCreateResult(result);
        }
    };

    private void getCreateResult(String result) {
        Log.i("result:", result);
        try {
            JSONObject jObj = new JSONObject(result);
            int errNo = jObj.getInt("errno");

            if (errNo == 0) {
                // The reply must carry data.timer_id; if it is missing, the JSONException is
                // printed and no screen opens.
                timer_id = jObj.getJSONObject("data").getString("timer_id");
                timerBean = new TimerBean();
                timerBean.setTimer_id(timer_id);
                timerBean.setTimer_name(name_str);
                bundle.putSerializable("timerBean", timerBean);
                bundle.putString("type", "add");
                openActivity(SelectDeviceActivity.class, bundle);
            } else {
                showAlertDialog(AddTimerActivity.this, errNo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
