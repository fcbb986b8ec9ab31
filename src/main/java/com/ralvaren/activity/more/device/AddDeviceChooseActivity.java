/*
 * Shows seven device categories in a list and maps the tapped row to a numeric device type for the
 * add flow. Rows 0, 1, 3, 4 and 6 put types 1, 2, 13, 7 and 12 into a shared bundle and open
 * AddDeviceActivity. Row 2 opens SensorsChooseActivity with no extras. Row 5 skips device creation
 * and opens LearnDeviceActivity directly with type 8 and a fixed dev_id.
 */
package com.ralvaren.activity.more.device;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvaren.activity.R;
import com.ralvaren.adapter.SettingAdapter;
import com.ralvaren.base.BaseActivity;

public class AddDeviceChooseActivity extends BaseActivity {

    private ListView more_list;
    /**
     * Size 7 matches the seven rows filled in initView and the seven switch cases; the order of
     * the rows fixes which type each position sends.
     */
    private String[] names = new String[7];
    /**
     * One bundle is reused across taps, so its keys stay: after row 5, a later tap on row 0 still
     * carries dev_id "F0000000" beside type 1. Only type is overwritten on every tap.
     */
    private Bundle bundle = null;

    /**
     * 选择设备列表
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        initView();
    }

    /**
     * 给相关组件赋值及添加事件
     */
    private void initView() {
        if (bundle == null) {
            bundle = new Bundle();
        }

        titleStyle("gone");
        publicBack(this);
        commonTitle(res.getString(R.string.add_device_title));

        names[0] = res.getString(R.string.lighting_title);
        names[1] = res.getString(R.string.appliances_title);
        names[2] = res.getString(R.string.sensors_title);
        names[3] = res.getString(R.string.garage_door_opener_title);
        names[4] = res.getString(R.string.security_remote_keypad_title);
        names[5] = res.getString(R.string.siren_external_alarm_dialer_title);
        names[6] = res.getString(R.string.two_way_appliances_title);

        more_list = findViewById(R.id.public_list);
        more_list.setAdapter(new SettingAdapter(this, names));

        more_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0:
                        bundle.putInt("type", 1);
                        openActivity(AddDeviceActivity.class, bundle);
                        break;
                    case 1:
                        bundle.putInt("type", 2);
                        openActivity(AddDeviceActivity.class, bundle);
                        break;
                    case 2:
                        openActivity(SensorsChooseActivity.class, null);
                        break;
                    case 3:
                        bundle.putInt("type", 13);
                        openActivity(AddDeviceActivity.class, bundle);
                        break;
                    case 4:
                        bundle.putInt("type", 7);
                        openActivity(AddDeviceActivity.class, bundle);
                        break;
                    case 5:
                        // The same id is used for the Main Unit entry in GetAllDevicesActivity;
                        // because no create call runs for this row, its dev_id comes only from
                        // here.
                        bundle.putString("dev_id", "F0000000");
                        bundle.putInt("type", 8);
                        openActivity(LearnDeviceActivity.class, bundle);
                        break;
                    case 6:
                        bundle.putInt("type", 12);
                        openActivity(AddDeviceActivity.class, bundle);
                        break;
                }
            }
        });
    }
}
