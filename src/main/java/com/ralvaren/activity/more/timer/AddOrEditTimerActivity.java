/*
 * Form for adding or editing one timer held in a TimerBean, which arrives in the intent extras
 * with a "type" of "add" or "edit". The toggle writes straight into the bean, and the time picker
 * writes into its label. Before opening the screen that picks a device or the repeat days, the
 * form is copied into the bean and the same bundle is handed on. Save sends addTimer or editTimer
 * through TimerValues, and delete asks for confirmation before deleteTimer. Each reply handler
 * opens the next screen on errno 0 or shows an alert.
 */
package com.ralvaren.activity.more.timer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.TimerBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.TimerValues;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrEditTimerActivity extends BaseActivity implements
        View.OnClickListener {
    private ToggleButton timer_onoff;

    private RelativeLayout select_device, select_repeat;

    private Button add_timer_save, delete_comm;

    private TextView timer_name, timer_time, timer_dev_name, timer_repeat;

    private String type;

    private EditText timer_name_edit;

    private TimePicker timer_select_time;

    private TimerBean timerBean;

    /**
     * Intent extras, passed on unchanged so the chooser screens get the same bean and type.
     */
    private Bundle bundle;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_timer);
        initView();
    }

    private void initView() {
        titleStyle("gone");
        publicBack(this);

        // The field is null on every fresh instance, so extras are always read here; they must
        // hold "timerBean" and "type" or the lines below throw.
        if (bundle == null) {
            bundle = getIntent().getExtras();
            timerBean = (TimerBean) bundle.getSerializable("timerBean");
            type = bundle.getString("type");
        }

        delete_comm = findViewById(R.id.delete_comm);
        delete_comm.setOnClickListener(this);

        timer_name_edit = findViewById(R.id.timer_name_edit);
        timer_name_edit.setText(timerBean.getTimer_name());

        timer_name = findViewById(R.id.timer_name);
        timer_name.setText(timerBean.getTimer_name());

        timer_dev_name = findViewById(R.id.timer_dev_name);
        timer_dev_name.setText(timerBean.getDev_name());

        timer_onoff = findViewById(R.id.timer_onoff);
        // A missing action defaults to "1" while the toggle keeps its layout state; otherwise the
        // toggle is on only for "1".
        if (timerBean.getAction() == null) {
            timerBean.setAction("1");
        } else {
            timer_onoff.setChecked(timerBean.getAction().equals("1"));
        }
        timer_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                timer_onoff.setChecked(isChecked);
                // The bean stores the switch as "1" for on and "0" for off.
                timerBean.setAction(isChecked ? "1" : "0");
            }
        });

        timer_repeat = findViewById(R.id.timer_repeat);
        if (timerBean.getRepeat() == null) {
            // Default repeat is seven comma-terminated "1" flags, which formatStr later turns into
            // "1111111".
            timerBean.setRepeat("1,1,1,1,1,1,1,");
        }
        // Shows the repeat name minus its last character, e.g. "Mon,Tue," becomes "Mon,Tue"; a
        // null or empty name leaves the label as laid out.
        if (timerBean.getRepeat_name() != null
                && timerBean.getRepeat_name().length() > 0) {
            timer_repeat.setText(timerBean.getRepeat_name().substring(0,
                    timerBean.getRepeat_name().length() - 1));
        }

        add_timer_save = findViewById(R.id.add_timer_save);
        add_timer_save.setOnClickListener(this);

        select_device = findViewById(R.id.select_device);
        select_device.setOnClickListener(this);
        select_repeat = findViewById(R.id.select_repeat);
        select_repeat.setOnClickListener(this);

        timer_time = findViewById(R.id.timer_time);
        // The picker is not set to this time, so the label keeps the bean's time until the picker
        // is moved.
        if (timerBean.getSch_time() != null) {
            timer_time.setText(timerBean.getSch_time());
        }

        timer_select_time = findViewById(R.id.timer_select_time);
        timer_select_time.setIs24HourView(true);
        timer_select_time
                .setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                    @Override
                    public void onTimeChanged(TimePicker view, int hour,
                                              int minute) {
                        // Zero-pads to HH:mm, e.g. 7 and 5 give "07:05", which is the text later
                        // saved as sch_time.
                        timer_time.setText(String.format("%02d:%02d", hour, minute));
                    }
                });

        // type must not be null. "edit" shows the delete button and the editable name. Any other
        // value is add mode, where the device row ignores clicks, the name is a fixed label and
        // the time falls back to the device's current time.
        if (type.equals("edit")) {
            commonTitle(res.getString(R.string.edit_timer_title));
            delete_comm.setVisibility(View.VISIBLE);
            select_device.setClickable(true);
            timer_name_edit.setVisibility(View.VISIBLE);
        } else {
            commonTitle(res.getString(R.string.add_timer_title));
            select_device.setClickable(false);
            timer_name.setVisibility(View.VISIBLE);
            timer_time.setText(timerBean.getSch_time() != null ? timerBean.getSch_time() : getLocalTime());
        }
    }

    /**
     * Device clock as HH:mm, used as the default time for a new timer.
     */
    private String getLocalTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
        return sDateFormat.format(new Date(System.currentTimeMillis()));
    }

    private AsyncTaskListener addtimerlistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getAddResult(result);
        }
    };

    /**
     * Add success goes to the success screen. A non-zero errno is shown as an alert, and bad JSON
     * is only printed.
     */
    private void getAddResult(String result) {
        Log.i("result:", result);
        try {
            JSONObject jObj = new JSONObject(result);
            int errNo = jObj.getInt("errno");

            if (errNo == 0) {
                openActivity(AddTimerSuccessActivity.class, null);
            } else {
                showAlertDialog(AddOrEditTimerActivity.this, errNo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private AsyncTaskListener edittimerlistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getEditResult(result);
        }
    };

    /**
     * Edit success returns to the timer list screen.
     */
    private void getEditResult(String result) {
        Log.i("result:", result);
        try {
            JSONObject jObj = new JSONObject(result);
            int errNo = jObj.getInt("errno");

            if (errNo == 0) {
                openActivity(TimerSettingsActivity.class, null);
            } else {
                showAlertDialog(AddOrEditTimerActivity.this, errNo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private AsyncTaskListener deletetimerlistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getDeleteResult(result);
        }
    };

    /**
     * Delete success also returns to the timer list screen.
     */
    private void getDeleteResult(String result) {
        Log.i("result:", result);
        try {
            JSONObject jObj = new JSONObject(result);
            int errNo = jObj.getInt("errno");

            if (errNo == 0) {
                openActivity(TimerSettingsActivity.class, null);
            } else {
                showAlertDialog(AddOrEditTimerActivity.this, errNo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_comm:
                show();
                break;
            case R.id.add_timer_save:
                // Only "add" saves a new timer; any other type, including "edit", updates the
                // existing one.
                if (type.equals("add")) {
                    // 添加
                    save();
                } else {
                    // 编辑
                    edit();
                }
                break;
            case R.id.select_device:
                // 选择设备
                keepForm();
                // The chooser gets the same bundle, whose bean now holds the kept time and name.
                openActivity(SelectDeviceActivity.class, bundle);
                break;
            case R.id.select_repeat:
                // 选择重复
                keepForm();
                openActivity(WeekSelectActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /** Keeps the picked time and the typed name in the bean while a device or the days are chosen. */
    private void keepForm() {
        timerBean.setSch_time(timer_time.getText().toString());
        // In add mode the hidden edit field still holds the name set in initView, so the bean
        // keeps its name.
        timerBean.setTimer_name(timer_name_edit.getEditableText().toString());
    }

    /**
     * Stores the label's time in the bean, then sends it with the repeat flags compacted by
     * formatStr. Unlike edit there is no name check, and without a hub nothing is sent and nothing
     * is shown.
     */
    private void save() {
        timerBean.setSch_time(timer_time.getText().toString());
        if (application.getHubBean() != null) {
            new TimerValues(this, addtimerlistener, "").addTimer(
                    application.getHubBean(), timerBean.getTimer_id(),
                    timerBean.getTimer_name(), timerBean.getDev_id(),
                    timerBean.getSch_time(), timerBean.getAction(),
                    formatStr(timerBean.getRepeat()), "1");
        }
    }

    private void edit() {
        String name = timer_name_edit.getEditableText().toString();
        // The time is copied before the name check, so it stays in the bean even when the
        // empty-name alert stops the save.
        timerBean.setSch_time(timer_time.getText().toString());

        if (name.length() == 0) {
            showAlertDialog(this, res.getString(R.string.add_edit_timer_prompt_1));
            return;
        }

        if (application.getHubBean() != null) {
            new TimerValues(this, edittimerlistener, "").editTimer(
                    application.getHubBean(), timerBean.getTimer_id(), name,
                    timerBean.getDev_id(), timerBean.getSch_time(),
                    timerBean.getAction(), formatStr(timerBean.getRepeat()),
                    "1");
        }
    }

    /**
     * Drops the final character and joins the comma-separated parts, e.g. "1,0,1,1,1,1,0," becomes
     * "1011110". An empty string gives an empty result; a null string throws.
     */
    private String formatStr(String str) {
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        String[] timerRepeat = str.split(",");
        String result = "";
        for (int i = 0; i < timerRepeat.length; i++) {
            result += timerRepeat[i];
        }
        return result;
    }

    /**
     * Asks for confirmation first. Only the positive button sends deleteTimer for the bean's id,
     * and only when a hub is selected.
     */
    private void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.message));
        builder.setMessage(res.getString(R.string.add_edit_timer_delete_prompt));
        builder.setIcon(null);
        builder.setPositiveButton(res.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (application.getHubBean() != null) {
                            // 删除
                            new TimerValues(AddOrEditTimerActivity.this,
                                    deletetimerlistener, "").deleteTimer(
                                    application.getHubBean(),
                                    timerBean.getTimer_id());
                        }
                    }
                });
        builder.setNegativeButton(res.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
