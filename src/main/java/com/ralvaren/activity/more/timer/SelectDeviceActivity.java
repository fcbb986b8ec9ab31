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

    private String names_ = "";

    private String[] types;

    private String type_ = "";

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

        if (bundle == null) {
            bundle = getIntent().getExtras();
            timerBean = (TimerBean) bundle.getSerializable("timerBean");
            type = bundle.getString("type");
        }

        if (type.equals("edit")) {
            commonTitle(res.getString(R.string.edit_timer_title));
        } else {
            commonTitle(res.getString(R.string.add_timer_title));
        }

        no_data = (TextView) findViewById(R.id.no_data);
        settingL = (ListView) findViewById(R.id.public_list);
        settingL.setEmptyView(no_data);

        names = new String[]{};
        if (application != null && application.getDeviceL() != null) {
            int size = application.getDeviceL().size();
            for (int i = 0; i < size; i++) {
                DeviceBean bean = (DeviceBean) application.getDeviceL().get(i);
                // Only device types 1, 2, 10 and 12 can be timer targets.
                if (bean.getDev_type() == 1 || bean.getDev_type() == 2
                        || bean.getDev_type() == 10 || bean.getDev_type() == 12) {
                    // Names and ids are appended in the same order, so index i in names matches
                    // index i in types.
                    names_ += bean.getDev_name() + "\n";
                    type_ += bean.getDev_id() + ",";
                }
            }
            if (names_.length() > 0)
                names_ = names_.substring(0, names_.length() - 1);
            if (names_.length() > 0)
                names = names_.split("\n");
            if (type_.length() > 0)
                type_ = type_.substring(0, type_.length() - 1);
            types = type_.split(",");
        }

        SettingAdapter adapter = new SettingAdapter(this, names);
        settingL.setAdapter(adapter);
        settingL.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // types is null when there is no device list; a tap then throws.
                timerBean.setDev_id(types[position]);
                timerBean.setDev_name(names[position]);
                bundle.putSerializable("timerBean", timerBean);
                openActivity(AddOrEditTimerActivity.class, bundle);
            }
        });
    }
}
