/*
 * Collects a name and location for a new device of the type passed in the intent extras, then
 * registers it with the selected hub in two asynchronous steps before moving on to
 * LearnDeviceActivity. The continue button runs toContinue, which calls createDev. createlistener
 * passes that reply to getCreateResult, which stores the returned dev_id and calls addDevice.
 * addlistener passes the second reply to getAddResult, which opens the learn screen. The steps
 * must run in this order because each reads fields an earlier step set: type and bundle from
 * onCreate, nameV and locationV from toContinue, and dev_id from getCreateResult.
 */
package com.ralvaren.activity.more.device;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.DeviceValues;
import com.ralvaren.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends BaseActivity {

    private EditText nameE;
    private EditText locationE;
    private String nameV;
    private String locationV;
    private int type;
    /**
     * Intent extras kept for the whole flow; getAddResult adds dev_id to them so the learn screen
     * receives both type and dev_id.
     */
    private Bundle bundle;
    private String dev_id;
    private Button add_device_continue;

    /**
     * 添加设备
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);

        titleStyle("gone");
        publicBack(this);
        commonTitle(res.getString(R.string.add_device_title));

        // A fresh activity has no bundle yet, so the extras are read once here; Bundle.getInt
        // yields 0 when "type" is absent.
        if (bundle == null) {
            bundle = getIntent().getExtras();
            type = bundle.getInt("type");
        }

        nameE = findViewById(R.id.add_dev_name);
        locationE = findViewById(R.id.add_dev_location);

        add_device_continue = findViewById(R.id.add_device_continue);
        add_device_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toContinue();
            }
        });
    }

    /**
     * 点击<continue>按钮
     */
    private void toContinue() {
        // Kept in fields because addDevice runs later, only after the create reply has arrived.
        nameV = nameE.getEditableText().toString();
        locationV = locationE.getEditableText().toString();

        Utils.hideSoftInputMode(this, locationE);

        // Length is checked without trimming, so a field holding only spaces passes.
        if (nameV.length() == 0 || locationV.length() == 0) {
            showAlertDialog(this, res.getString(R.string.add_device_prompt_1));
        } else {
            //如果选中了主机，走正常流程，否则提示
            if (application.getHubBean() != null) {
                //创建设备
                new DeviceValues(AddDeviceActivity.this, createlistener, "").createDev(application.getHubBean(), type + "", "2", "0");
            } else {
                showAlertDialog(this, res.getString(R.string.no_hub_is_selected_prompt));
            }
        }
    }

    /**
     * 创建设备后返回事件
     */
    private AsyncTaskListener createlistener = new AsyncTaskListener() {

        @Override
        public void onTaskComplete(String result) {
            getCreateResult(result);
        }
    };

    /**
     * 解析创建设备结果
     */
    private void getCreateResult(String result) {
        Log.i("result:", result);
        JSONObject resultO;
        try {
            resultO = new JSONObject(result);
            // A missing errno throws JSONException, which is caught below, so neither a dialog nor
            // the next step follows.
            int errno = resultO.getInt("errno");

            if (errno == 0) {
                JSONObject dataO = resultO.getJSONObject("data");
                dev_id = dataO.getString("dev_id");
                //添加新设备
                if (application.getHubBean() != null) {

                    // Type 12, the two-way appliance row in the chooser, is added in "alarm" mode;
                    // every other type, for example 1 for lighting, uses "always".
                    String mode = "always";
                    if (type == 12) {
                        mode = "alarm";
                    }
                    new DeviceValues(this, addlistener, "").addDevice(application.getHubBean(), dev_id, nameV, locationV,
                            "None", type + "", "0", "2", mode, "1",
                            "", "0");
                }
            } else {
                this.showAlertDialog(this, errno);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加设备后返回事件
     */
    private AsyncTaskListener addlistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getAddResult(result);
        }
    };

    /**
     * 解析添加设备结果
     */
    private void getAddResult(String result) {
        Log.i("result:", result);
        JSONObject resultO;
        try {
            resultO = new JSONObject(result);
            int errno = resultO.getInt("errno");

            if (errno == 0) {
                bundle.putString("dev_id", dev_id);
                openActivity(LearnDeviceActivity.class, bundle);
            } else {
                this.showAlertDialog(this, errno);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
