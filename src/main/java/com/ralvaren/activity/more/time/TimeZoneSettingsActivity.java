/*
 * Shows the hub's UTC offset and the device's clock, lets the user pick a time on a 24-hour
 * picker, and sends a new whole-hour offset to the hub. The offset comes from how far the picked
 * hour is from the current hour. onCreate asks the hub for its zone through the gethubtimezone
 * listener and reads the device's own offset, and the picker listener turns each change into
 * hub_time. saveDefaultTime sends hub_time through timezonelistener, which on success asks for the
 * zone again so the label shows the saved value.
 */
package com.ralvaren.activity.more.time;

import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.TimeZoneValues;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneSettingsActivity extends BaseActivity implements
        AsyncTaskListener {
    TextView currentTime;

    TextView newTimeZone;

    TextView hubTimeZone;

    TextView m_HubName;

    /**
     * Offset text from the hub, shown after "UTC" with the sign it was sent with.
     */
    String hubOffset = "";

    ListView m_TimeZoneListView;

    TextView m_TitleText;

    TextView m_timeZoneSubTitle;

    /**
     * Stays "get_tz" until saveDefaultTime sets "tz_saved"; the activity's own onTaskComplete
     * branches on it.
     */
    String flag = "get_tz";

    View m_prevView = null;

    TimePicker hubTimePicker;

    /**
     * Captured once in onCreate, so the picker's hour difference is measured from the hour the
     * screen opened, not the live hour.
     */
    Time today;

    /**
     * hub_time is reused: it holds the device offset text from onCreate, then the signed offset
     * from the picker or the hub's time text in onTaskComplete, and saveDefaultTime sends whatever
     * it last holds.
     */
    String hub_time, m_Sch_Time, hub_tz;

    String[] m_timeZones;

    /**
     * Device offset in whole hours, e.g. 8 for +0800 or -7 for -0700.
     */
    int currentTimeZone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        titleStyle("gone");
        commonTitle(res.getString(R.string.time_zone_title));
        publicBack(this);
        hubTimePicker = findViewById(R.id.hubTimePicker);
        hubTimePicker.setIs24HourView(true);
        currentTime = findViewById(R.id.currentTimeText);
        newTimeZone = findViewById(R.id.newTimeZone);
        hubTimeZone = findViewById(R.id.hubTimeZone);
        if (application.getHubBean() != null) {
            new TimeZoneValues(TimeZoneSettingsActivity.this, gethubtimezone)
                    .getTimeZone(application.getHubBean());
        }

        Calendar cal = Calendar.getInstance(
                TimeZone.getTimeZone("GMT"),
                Locale.getDefault()
        );
        Date currentLocalTime = cal.getTime();
        // The formatter uses the device's default zone, not the calendar's GMT zone, so this
        // yields the device's own offset, e.g. "+0530".
        DateFormat offsetFormat = new SimpleDateFormat("Z", Locale.US);
        // Keeps only the sign and hours, so "+0530" becomes "+05" and half-hour offsets lose their
        // minutes.
        hub_time = offsetFormat.format(currentLocalTime).substring(0, 3);
        // A leading plus is stripped before parsing; a minus is parsed with the digits, e.g. "-07"
        // gives -7.
        if (hub_time.charAt(0) == '+') {
            currentTimeZone = Integer.valueOf(hub_time.substring(1, 3));
        } else {
            currentTimeZone = Integer.valueOf(hub_time);
        }

        cal.setTime(currentLocalTime);
        today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        currentTime.setText((res.getString(R.string.time_zone_prompt_1) +
                getCurrentTimeFromDevice() + res.getString(R.string.time_zone_prompt_2)));
        hubTimePicker
                .setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hour, int minute) {
                        // Not zero-padded: hour 9 and minute 5 give "9:5".
                        m_Sch_Time = hour + ":" + minute;
                        // Example: device offset 8, screen opened at hour 10, picker set to 13
                        // gives a difference of 3 and a new offset of 11, shown as "UTC+11".
                        int newTimeDiff = hour - today.hour;
                        int newTime = currentTimeZone + newTimeDiff;
                        // Wraps offsets past ±12 back into range by a day. Example: 14 becomes -10;
                        // -14 becomes 10.
                        if (newTime > 12) {
                            newTime = newTime - 24;
                        } else if (newTime < -12) {
                            newTime = newTime + 24;
                        }
                        // Zero counts as non-negative, so it shows as "UTC+0".
                        if (newTime >= 0) {
                            newTimeZone.setText("UTC+" + newTime);
                            // hub_time is what saveDefaultTime sends, so it carries the sign.
                            hub_time = "+" + newTime;
                        } else {
                            hub_time = "" + newTime;
                            newTimeZone.setText("UTC" + hub_time);
                        }
                    }
                });
    }

    @Override
    public void onTaskComplete(String result) {
        // Runs when the activity itself is a request's listener; the flag decides whether the
        // reply is read as the hub's time or as a save confirmation.
        Log.d("TimeZone ResultObject", result);
        try {
            JSONObject jObj = new JSONObject(result);
            int errNo = jObj.getInt("errno");
            if (errNo == 0) {
                if (flag.equals("get_tz")) {
                    hub_time = jObj.getJSONObject("data").getString("hub_time");
                    currentTime.setText(hub_time);
                    currentTime.setText((res.getString(R.string.time_zone_prompt_1) +
                            getCurrentTimeFromDevice() + res.getString(R.string.time_zone_prompt_2)));
                    hub_tz = jObj.getJSONObject("data").getString("tz");
                    // Drops any plus sign from the zone text, e.g. "+8" becomes "8".
                    hub_tz = hub_tz.replace("+", "");
                    // Cuts at the last colon, e.g. "10:15:30" becomes "10:15". Text with no colon
                    // throws and is caught below, like a missing key or bad JSON.
                    hub_time = hub_time.substring(0, hub_time.lastIndexOf(":"));
                    System.out.println("data : " + jObj.getJSONObject("data"));
                } else if (flag.equals("tz_saved")) {
                    showAlertDialog(TimeZoneSettingsActivity.this, res.getString(R.string.time_zone_prompt_3));
                }
            } else {
                // A non-zero errno is passed to the base class's alert as a number.
                showAlertDialog(TimeZoneSettingsActivity.this, errNo);
            }
        } catch (Exception e) {
            Log.i("TimeZone Exception", e.getMessage());
        }
    }


    /**
     * Takes a View so the layout can bind it as a click handler. If neither the picker nor
     * onTaskComplete changed hub_time, it still holds the device offset from onCreate, e.g. "+08".
     */
    public void saveDefaultTime(View view) {
        flag = "tz_saved";
        // Without a selected hub only an alert is shown and nothing is sent.
        if (application.getHubBean() != null) {
            new TimeZoneValues(this, timezonelistener)
                    .settimeZone(application.getHubBean(), hub_time);
        } else {
            showAlertDialog(TimeZoneSettingsActivity.this, res.getString(R.string.no_hub_is_selected_prompt));
        }
    }


    /**
     * On success it re-reads the zone from the hub so the hubTimeZone label reflects what was
     * saved; any parse error is only printed.
     */
    private AsyncTaskListener timezonelistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            Log.i("result:", result);
            try {
                JSONObject jObj = new JSONObject(result);
                int errNo = jObj.getInt("errno");

                if (errNo == 0) {
                    new TimeZoneValues(TimeZoneSettingsActivity.this, gethubtimezone)
                            .getTimeZone(application.getHubBean());
                } else {
                    showAlertDialog(TimeZoneSettingsActivity.this, errNo);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 获取服务器时区
     */
    private AsyncTaskListener gethubtimezone = new AsyncTaskListener() {

        // Shows the hub's offset as "UTC" plus the text sent, e.g. "UTC+8"; only JSON errors are
        // caught here.
        @Override
        public void onTaskComplete(String result) {
            try {
                JSONObject jObj = new JSONObject(result);
                int errNo = jObj.getInt("errno");

                if (errNo == 0) {
                    hubOffset = jObj.getJSONObject("data").getString("tz");
                    hubTimeZone.setText("UTC" + hubOffset);
                } else {
                    showAlertDialog(TimeZoneSettingsActivity.this, errNo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Device local time as HH:mm in the default zone, e.g. "09:05".
     */
    public String getCurrentTimeFromDevice() {
        DateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(new Date());
    }
}
