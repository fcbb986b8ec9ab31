/*
 * Lists the devices whose dev_type is 1, 2, 10 or 12 so one can be picked for a timer. Matching
 * names and ids are built into two delimited strings, then split into parallel arrays. Tapping a
 * row writes that device's id and name into the TimerBean and reopens AddOrEditTimerActivity with
 * the same bundle.
 */
package com.ralvaren.activity.more.timer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.adapter.SettingAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.DeviceBean;
import com.ralvaren.bean.TimerBean;

public class SelectDeviceActivity extends BaseActivity {
    private String[] names;

    private String nameList = "";

    private String[] devIds;

    private String idList = "";

    private String type;

    private TimerBean timerBean;

    private Bundle bundle;

    private TextView list_title, no_data;

    private ListView settingL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        titleStyle("gone");
        publicBack(this);
        list_title = findViewById(R.id.list_title);
        list_title.setVisibility(View.VISIBLE);
        list_title.setText(res.getString(R.string.select_control_prompt));

        // Always null on a new instance, so extras are read; they must hold "timerBean" and
        // "type".
        if (bundle == null) {
            bundle = getIntent().getExtras();
            timerBean = (TimerBean) bundle.getSerializable("timerBean");
            type = bundle.getString("type");
        }

        // Only "edit" uses the edit title; any other type is treated as adding.
        if (type.equals("edit")) {
            commonTitle(res.getString(R.string.edit_timer_title));
        } else {
            commonTitle(res.getString(R.string.add_timer_title));
        }

        no_data = findViewById(R.id.no_data);
        settingL = findViewById(R.id.public_list);
        settingL.setEmptyView(no_data);

        // Starts empty, so the adapter gets no rows and the no_data view shows when nothing
        // matches.
        names = new String[]{};
        if (application != null && application.getDeviceL() != null) {
            int size = application.getDeviceL().size();
            for (int i = 0; i < size; i++) {
                DeviceBean bean = application.getDeviceL().get(i);
                if (bean.getDev_type() == 1 || bean.getDev_type() == 2
                        || bean.getDev_type() == 10 || bean.getDev_type() == 12) {
                    // Names and ids are appended in the same order, so index i in names matches
                    // index i in devIds.
                    nameList += bean.getDev_name() + "\n";
                    idList += bean.getDev_id() + ",";
                }
            }
            // Drops the trailing separator. Example: devices A with id 5 and B with id 9 give
            // names A and B on two lines and id text "5,9", then names [A, B] and devIds [5, 9].
            if (nameList.length() > 0)
                nameList = nameList.substring(0, nameList.length() - 1);
            if (nameList.length() > 0)
                names = nameList.split("\n");
            if (idList.length() > 0)
                idList = idList.substring(0, idList.length() - 1);
            // With no match, idList is empty and the split yields one empty entry, but names has
            // no rows, so that entry is never read.
            devIds = idList.split(",");
        }

        SettingAdapter adapter = new SettingAdapter(this, names);
        settingL.setAdapter(adapter);
        settingL.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // devIds is null when there is no device list; a tap then throws.
                timerBean.setDev_id(devIds[position]);
                timerBean.setDev_name(names[position]);
                // Reuses the incoming bundle so "type" still tells the next screen whether it is
                // adding or editing.
                bundle.putSerializable("timerBean", timerBean);
                openActivity(AddOrEditTimerActivity.class, bundle);
            }
        });
    }
}
