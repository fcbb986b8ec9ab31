/*
 * Shows a four-row alarm settings list for the current hub (siren duration, entry delay, exit
 * delay, beep level) and sends edits back to it. When a hub status check reports a refresh, the
 * handler builds the list adapter and asks the hub for both the alarm values and the beep level,
 * and both replies go to one parser that fills the values array. Tapping a row cycles that row's
 * value through a fixed option list. Save sends the numeric part of the first three values and,
 * once known, the beep-level index. The adapter is created before the fetches are sent because
 * every reply path ends in notifyDataSetChanged on it.
 */
package com.ralvaren.activity.alarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.RefreshData;
import com.ralvaren.adapter.AlarmSettingsAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.base.Constant;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.AlarmValues;
import com.ralvaren.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSettingsActivity extends BaseActivity {
    private AlarmSettingsAdapter aladapter;
    private ListView alarmLV;
    private LinearLayout week_done;
    private Button week_select_done;
    private TextView hubT;
    private ImageButton hubbtn;
    private String beep_level = "";
    /**
     * Both note settings are sent with every alarm save; this class never reassigns them, so each
     * save sends them as declared.
     */
    private String alarm_note = "all_users";
    private String non_alarm_note = "all_users";
    // -1 until the hub's beep level is read: save then leaves the hub's level as it is.
    private int beep_level_index = -1;


    /**
     * Both fetch listeners hand their reply to the same parser, which tells the two apart by the
     * reply's op field.
     */
    private AsyncTaskListener getalarmlistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getAlarmAndBeepLevelResult(result);
        }
    };

    private AsyncTaskListener getalarmBeepLevellistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getAlarmAndBeepLevelResult(result);
        }
    };

    /**
     * Handles the reply to saving siren, entry and exit values; the success dialog there depends
     * on whether a beep level was also sent.
     */
    private AsyncTaskListener alarmlistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getEditAlarmResult(result);
        }
    };


    /**
     * Handles the beep-level save reply: errno 0 shows the success dialog, other codes go to the
     * shared error dialog, and an unparseable reply is only logged, with no dialog.
     */
    private AsyncTaskListener alarmBeepListener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            Log.i("result:", result);
            try {
                JSONObject json = new JSONObject(result);
                int errno = json.getInt("errno");
                if(errno == 0){
                    showAlertDialog(AlarmSettingsActivity.this, res.getString(R.string.alarm_settings_saved_successfully));
                }else{
                    Utils.showAlertDialog(AlarmSettingsActivity.this, errno);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    // Alarm setting names.
    private String names[] = new String[4];
    // Current alarm setting values.
    private String values[] = new String[4];
    // Alarm settings stage values.
    private String siren[] = new String[5];
    /**
     * Entry and exit delays offer the same five steps in seconds, in the order that changeVal
     * cycles through.
     */
    private String entry[] = new String[5];
    private String exit[] = new String[5];
    /**
     * Each position equals the beep level number the hub uses, 0 to 3, so an index into this array
     * can be sent as the level itself.
     */
    private String beepLevel[] = new String[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        commonTitle(res.getString(R.string.alarm_settings_title));
        publicBack(this);
        // initData must run first so names and option lists are filled before any adapter uses
        // them, and initView must run before setListener because the listeners are attached to the
        // views it looks up.
        initData();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (application != null) {
            // Runs on every resume, so the settings are fetched again each time the screen comes
            // back; the fetch itself starts from refreshHandler once the status check posts
            // REFRESH_WHAT.
            new RefreshData(this, hubT,
                    hubbtn, application, refreshHandler).checkHubStatus();
        }
    }

    private void initView(){
        alarmLV = findViewById(R.id.public_list);
        week_done = findViewById(R.id.week_done);
        // The layout's done bar is made visible and its button relabelled Save, so it works as
        // this screen's save button.
        week_done.setVisibility(View.VISIBLE);
        week_select_done = findViewById(R.id.week_select_done);
        week_select_done.setText(res.getString(R.string.save));
        hubT = findViewById(R.id.hubtext);
        hubbtn = findViewById(R.id.hubbtn);
    }

    @SuppressWarnings("deprecation")
    private void setListener(){
        alarmLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                changeVal(position);
            }
        });

        // Save sends two independent requests: one for siren, entry and exit delays with the note
        // settings, and one for the beep level once it is known. The beep-level reply shows the
        // success dialog; the alarm reply shows it only when no beep level is sent.
        week_select_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("aa", digitsOf(values[0]) + digitsOf(values[1]) + digitsOf(values[2])  +values[3]);

                if (application != null) {
                    if(application.getHubBean() != null){
                        AlarmValues valueA = new AlarmValues(AlarmSettingsActivity.this,
                                alarmlistener, "");
                        // digitsOf turns each display string back into the bare number the hub
                        // expects, for example "30 seconds" becomes "30".
                        valueA.editAlarm(application.getHubBean(), digitsOf(values[0]), digitsOf(values[1]),
                                digitsOf(values[2]), alarm_note, non_alarm_note);
                        if (beep_level_index >= 0) {
                            AlarmValues beepLevel = new AlarmValues(AlarmSettingsActivity.this, alarmBeepListener,"");
                            beepLevel.setBeepLevel(application.getHubBean(), String.valueOf(beep_level_index));
                        }
                    }
                }

            }
        });
    }

    private void initData(){
        names[0] = res.getString(R.string.siren_duration_prompt);
        names[1] = res.getString(R.string.add_event_state_entry_delay_title);
        names[2] = res.getString(R.string.add_event_state_exit_delay_title);
        names[3] = res.getString(R.string.beep_level);
        //default value
        values[0] = "0 " + res.getString(R.string.minutes_prompt);
        values[1] = "0 " + res.getString(R.string.seconds_prompt);
        values[2] = "0 " + res.getString(R.string.seconds_prompt);
        // siren
        siren[0] = "0 " + res.getString(R.string.minutes_prompt);
        siren[1] = "1 " + res.getString(R.string.minutes_prompt);
        siren[2] = "3 " + res.getString(R.string.minutes_prompt);
        siren[3] = "5 " + res.getString(R.string.minutes_prompt);
        siren[4] = "10 " + res.getString(R.string.minutes_prompt);
        // entry
        entry[0] = "0 " + res.getString(R.string.seconds_prompt);
        entry[1] = "30 " + res.getString(R.string.seconds_prompt);
        entry[2] = "45 " + res.getString(R.string.seconds_prompt);
        entry[3] = "60 " + res.getString(R.string.seconds_prompt);
        entry[4] = "75 " + res.getString(R.string.seconds_prompt);
        // exit
        exit[0] = "0 " + res.getString(R.string.seconds_prompt);
        exit[1] = "30 " + res.getString(R.string.seconds_prompt);
        exit[2] = "45 " + res.getString(R.string.seconds_prompt);
        exit[3] = "60 " + res.getString(R.string.seconds_prompt);
        exit[4] = "75 " + res.getString(R.string.seconds_prompt);
        // beep level
        beepLevel[0] = res.getString(R.string.disable);
        beepLevel[1] = res.getString(R.string.low);
        beepLevel[2] = res.getString(R.string.normal);
        beepLevel[3] = res.getString(R.string.high);
    }

    /**
     * Each tap advances one row to the next option in its list, and the last option wraps back to
     * the first. The current value is found with contains() against each option, so the branch
     * order matters. "10 minutes" contains "0 minutes", so the siren[0] test must come before
     * siren[4] or a 0 would jump back to 0. If the current value matches no option, for example a
     * server value outside the list, or the beep level is not read yet, the tap changes nothing.
     */
    private void changeVal(int position){
        switch(position){
            case 0:
                if(siren[0].contains(values[0])){
                    values[0] = siren[1];
                }else if(siren[1].contains(values[0])){
                    values[0] = siren[2];
                }else if (siren[2].contains(values[0])){
                    values[0] = siren[3];
                }else if (siren[3].contains(values[0])){
                    values[0] = siren[4];
                }else if (siren[4].contains(values[0])){
                    values[0] = siren[0];
                }
                break;
            case 1:
                if(entry[0].contains(values[1])){
                    values[1] = entry[1];
                }else if(entry[1].contains(values[1])){
                    values[1] = entry[2];
                }else if (entry[2].contains(values[1])){
                    values[1] = entry[3];
                }else if (entry[3].contains(values[1])){
                    values[1] = entry[4];
                }else if (entry[4].contains(values[1])){
                    values[1] = entry[0];
                }
                break;
            case 2:
                if(exit[0].contains(values[2])){
                    values[2] = exit[1];
                }else if(exit[1].contains(values[2])){
                    values[2] = exit[2];
                }else if (exit[2].contains(values[2])){
                    values[2] = exit[3];
                }else if (exit[3].contains(values[2])){
                    values[2] = exit[4];
                }else if (exit[4].contains(values[2])){
                    values[2] = exit[0];
                }
                break;
            case 3:
                if (values[3] == null) {
                    break;
                }
                if(beepLevel[0].contains(values[3])){
                    values[3] = beepLevel[1];
                    // The index is updated together with the label on each tap, so the number that
                    // save sends always matches the level shown.
                    beep_level_index = 1;
                }else if(beepLevel[1].contains(values[3])){
                    values[3] = beepLevel[2];
                    beep_level_index = 2;
                }else if (beepLevel[2].contains(values[3])){
                    values[3] = beepLevel[3];
                    beep_level_index = 3;
                }else if (beepLevel[3].contains(values[3])){
                    values[3] = beepLevel[0];
                    beep_level_index = 0;
                }
                break;
            default:
                break;
        }
        // Redraws the list after any branch, including a tap that changed nothing.
        aladapter.notifyDataSetChanged();
    }

    /**
     * Parses either fetch reply and writes the result into values. The alarm reply fills rows 0 to
     * 2, and any other op is treated as the beep-level reply and fills row 3 and beep_level_index.
     * JSON errors are only logged, which leaves values and the index unchanged.
     */
    private void getAlarmAndBeepLevelResult(String result) {
        Log.i("result:", result);
        try {
            JSONObject result_json = new JSONObject(result);
            int errno = result_json.getInt("errno");
            String op = result_json.getString("op");
            // A reply with any op other than get_alarm falls to the beep-level branch.
            if(op.equals("get_alarm")){
                if (errno == 0) {
                    JSONObject data = result_json.getJSONObject("data");
                    // The hub sends bare numbers, and the unit label is appended so the text
                    // matches an option in changeVal: a siren_on of "3" becomes "3 minutes", which
                    // equals siren[2].
                    values[0] = data.getString("siren_on") + " " + res.getString(R.string.minutes_prompt);
                    values[1] = data.getString("entry_delay") + " " + res.getString(R.string.seconds_prompt) ;
                    values[2] = data.getString("exit_delay") + " " + res.getString(R.string.seconds_prompt);
                } else {
                    // On an error code the rows keep their earlier values and only a dialog is
                    // shown.
                    showAlertDialog(this, errno);
                }
            }else{
                if (errno == 0) {
                    JSONObject data = result_json.getJSONObject("data");
                    int beep_level = data.getInt("beep_level");
                    switch (beep_level) {
                        case 0:
                            values[3] = res.getString(R.string.disable);
                            break;
                        case 1:
                            values[3] = res.getString(R.string.low);
                            break;
                        case 2:
                            values[3] = res.getString(R.string.normal);
                            break;
                        case 3:
                            values[3] = res.getString(R.string.high);
                            break;
                        default:
                            // "Unknown" matches no beepLevel option, so taps on that row change
                            // nothing until a known level is loaded.
                            values[3] = "Unknown";
                            break;
                    }
                    // The index takes the received number even in the default case, so a save made
                    // without tapping the row sends the same number back.
                    beep_level_index = beep_level;
                    System.out.println("Alarm beep level:"+ beep_level_index);

                } else {
                    showAlertDialog(this, errno);
                }
            }
            // Runs for success and error replies alike; only a JSON failure skips it.
            aladapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the alarm save reply. An error code always shows its dialog. Success shows the
     * confirmation only when no beep-level request was sent alongside it, so one save never shows
     * two success dialogs.
     */
    private void getEditAlarmResult(String result) {
        Log.i("result:", result);
        try {
            JSONObject json = new JSONObject(result);
            int errno = json.getInt("errno");
            if (errno != 0) {
                showAlertDialog(this, errno);
            } else if (beep_level_index < 0) {
                showAlertDialog(this, res.getString(R.string.alarm_settings_saved_successfully));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes letters and then every remaining non-digit, so "10 minutes" gives "10" and a label
     * with no digits, such as a beep level name, gives an empty string.
     */
    private String digitsOf(String value){
        String valF = value.replaceAll("[A-Za-z]", "");
        valF = valF.replaceAll("\\D", "");
        return valF;
    }


    /**
     * Receives the result of RefreshData.checkHubStatus; messages other than REFRESH_WHAT are
     * ignored.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constant.REFRESH_WHAT) {
                if (application != null && application.getHubBean() != null) {
                    // A new adapter is built over the names and values arrays on each refresh,
                    // before either fetch is sent, so the replies always find an adapter to
                    // notify.
                    aladapter = new AlarmSettingsAdapter(AlarmSettingsActivity.this, names, values);
                    alarmLV.setAdapter(aladapter);

                    AlarmValues valueA = new AlarmValues(AlarmSettingsActivity.this,
                            getalarmlistener, "");
                    valueA.getAlarm(application.getHubBean());

                    // The beep level is fetched with its own listener, and the parser separates
                    // the two replies by op, not by the order they arrive in.
                    AlarmValues beepLevel= new AlarmValues(AlarmSettingsActivity.this, getalarmBeepLevellistener,"noshow");
                    beepLevel.getBeepLevel(application.getHubBean());
                } else {
                    // With no hub, the rows fall back to zero delays and the beep row shows
                    // Disable. Because values[3] is then no longer null, taps on the beep row can
                    // cycle from Disable.
                    values[0] = "0 " + res.getString(R.string.minutes_prompt);
                    values[1] = "0 " + res.getString(R.string.seconds_prompt);
                    values[2] = "0 " + res.getString(R.string.seconds_prompt);
                    values[3] = res.getString(R.string.disable);
                }
            }
        }
    };
}
