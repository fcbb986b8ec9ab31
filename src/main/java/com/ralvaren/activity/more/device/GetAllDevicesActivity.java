/*
 * Lists devices from the application's device list in one of two modes, chosen by the "from"
 * extra. When "from" is "device", it offers only devices whose ids are not among those returned by
 * DeviceZoneDao.selectAllAddedDevices. The user ticks rows through the parallel flags and ids
 * arrays, and the Add button writes each ticked id to the zone given in the extras, then closes.
 * In every other case it builds a sensor or device list for an event trigger and appends a Main
 * Unit entry. A tap then stores the chosen id on the EventTriggerBean and forwards it, with the
 * device details, to AddEventTriggerStateActivity.
 */
package com.ralvaren.activity.more.device;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.eventrigger.AddEventTriggerStateActivity;
import com.ralvaren.adapter.GetAllDevicesAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.DeviceBean;
import com.ralvaren.bean.EventTriggerBean;
import com.ralvaren.db.dao.DeviceZoneDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示所有设备信息
 * 选择设备加入分区
 */
public class GetAllDevicesActivity extends BaseActivity {


    private List<DeviceBean> deviceFromApplication;//本地所有设备（包括未被使用的设备）
    private List<DeviceBean> deviceLocal;		//本地显示用设备
    private ListView public_list;
    private GetAllDevicesAdapter adapter;
    private Button add_comm;
    private String from;//标记从哪个activity过来的
    /**
     * Stays -1 only if the extras hold -1 explicitly, because getInt in onCreate returns 0 for a
     * missing key; a value of -1 stops the Add button from writing.
     */
    private int device_zone_id = -1;
    private String device_zone_name;//当前点击的分区名称
    private boolean[] flags; //初始化list的时候用
    /**
     * Indexed like deviceLocal; each slot holds the dev_id of a ticked row, "" once the row is
     * unticked, or null if it was never touched.
     */
    private String[] ids;//存放最后添加好的结果
    private DeviceZoneDao deviceZoneDao = null;
    private static final String DEVICE_ZONE_ID = "device_zone_id";
    private static final String DEVICE_ZONE_NAME = "device_zone_name";
    private boolean isSensorList = false;//true when sensors are listed, false for devices
    private String sensorOrDevice;
    private EventTriggerBean eventTriggerBean;
    private Bundle bundle;
    /**
     * Passed on unchanged to AddEventTriggerStateActivity.
     */
    private boolean isAddOrEdit;
    private TextView no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);

        titleStyle("gone");

        no_data = findViewById(R.id.no_data);

        // If the application has no device list, deviceFromApplication stays null and every filter
        // method below returns null.
        if (application != null && application.getDeviceL() != null) {
            deviceFromApplication = application.getDeviceL();
        }

        if (deviceZoneDao == null) {
            deviceZoneDao = new DeviceZoneDao(this);
        }
        // The layout's delete_comm button is reused as the Add button and is shown only in zone
        // mode.
        add_comm = findViewById(R.id.delete_comm);
        bundle = getIntent().getExtras();
        from = bundle.getString("from");
        device_zone_name = bundle.getString(DEVICE_ZONE_NAME);
        device_zone_id = bundle.getInt(DEVICE_ZONE_ID);
        sensorOrDevice = bundle.getString("sensorOrDevice");
        eventTriggerBean = (EventTriggerBean) bundle.getSerializable("eventTriggerBean");
        isAddOrEdit = bundle.getBoolean("isAddOrEdit");

        // A missing "from" extra is trigger mode, here and in the click handler.
        if ((from != null) && (!from.equals("")) && from.equals("device")) {
            add_comm.setText(res.getString(R.string.add));
            add_comm.setVisibility(Button.VISIBLE);
            add_comm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Positions never ticked (null) or ticked off again ("") are skipped.
                    if (deviceZoneDao != null && ids != null && ids.length > 0) {//只有添加了设备，才能添加成功
                        // Example: ticking rows 0 and 2 and then unticking row 2 leaves ids as
                        // ["a", null, ""], so only "a" is written. The screen closes even when
                        // nothing was ticked.
                        if (device_zone_id != -1) {
                            int count = ids.length;
                            for (int i = 0; i < count; i++) {
                                if (ids[i] != null && !ids[i].equals("")) {
                                    deviceZoneDao.addDevice(device_zone_id, ids[i]);
                                }
                            }
                            finish();
                        }
                    }
                }
            });

            if (device_zone_name != null) {
                commonTitle(res.getString(R.string.get_all_devices_add_To_title) + " " + device_zone_name);//显示标题
            }
            // With a null or empty result, flags and ids stay null, so the adapter gets null flags
            // and the Add button does nothing.
            deviceLocal = getNoAddDevices();
            if (deviceLocal != null && deviceLocal.size() > 0) {
                flags = new boolean[deviceLocal.size()];
                ids = new String[deviceLocal.size()];
            }
        } else {
            commonTitle(res.getString(R.string.if_then_title));
            if (sensorOrDevice != null && sensorOrDevice.equals("sensor")) {
                deviceLocal = getSensors();
                if (deviceLocal == null) {
                    deviceLocal = new ArrayList<>();
                }
                // The Main Unit entry is always appended last, with type -1, so it never matches
                // the type filters that built the rest of the list.
                DeviceBean deviceBean = new DeviceBean();
                deviceBean.setDev_id("F0000000");
                deviceBean.setDev_name("Main Unit");
                deviceBean.setDev_type(-1);
                deviceLocal.add(deviceBean);
                isSensorList = true;
            } else {
                deviceLocal = getDevices();
                if (deviceLocal == null) {
                    deviceLocal = new ArrayList<>();
                }
                DeviceBean deviceBean = new DeviceBean();
                deviceBean.setDev_id("F0000000");
                deviceBean.setDev_name("Main Unit");
                deviceBean.setDev_type(-1);
                deviceLocal.add(deviceBean);
                isSensorList = false;
            }
        }

        publicBack(this);

        public_list = findViewById(R.id.public_list);
        // In trigger mode flags is still null at this point.
        adapter = new GetAllDevicesAdapter(this, deviceLocal, flags);

        public_list.setAdapter(adapter);
        public_list.setEmptyView(no_data);
        public_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("device".equals(from)) {
                    // The adapter's flags are checked, but the local array is what gets written;
                    // setFlags then pushes the array back to the adapter.
                    if (adapter.flags[position]) {
                        flags[position] = false;
                        ids[position] = "";
                    } else {
                        flags[position] = true;
                        DeviceBean bean = deviceLocal.get(position);
                        ids[position] = bean.getDev_id();
                    }
                    adapter.setFlags(flags);
                } else {
                    // A fresh bundle that shadows the field, so only the keys put below reach the
                    // next screen.
                    Bundle bundle = new Bundle();
                    DeviceBean bean = deviceLocal.get(position);
                    // Without an eventTriggerBean in the extras, a tap does nothing.
                    if (eventTriggerBean != null) {
                        String fromType = "device";
                        // A pick from the sensor list fills the trigger's S_id and a pick from the
                        // device list fills its D_id; "from" tells the next screen which one was
                        // set.
                        if (isSensorList) {
                            eventTriggerBean.setS_id(bean.getDev_id());
                            fromType = "sensor";
                        } else {
                            eventTriggerBean.setD_id(bean.getDev_id());
                        }
                        bundle.putString("from", fromType);
                        bundle.putBoolean("isAddOrEdit", isAddOrEdit);
                        bundle.putSerializable("eventTriggerBean", eventTriggerBean);
                        // The Main Unit row sends -1 here.
                        bundle.putInt("deviceType", deviceLocal.get(position).getDev_type());
                        bundle.putString("deviceName", bean.getDev_name());
                        bundle.putString("deviceLocation", bean.getDev_loc());
                        openActivity(AddEventTriggerStateActivity.class, bundle);
                    }
                }
            }
        });
    }


    /**
     * 获取未被使用的设备
     * //获取保存在数据库中已添加到分区的设备
     * //比较区分出可添加的数据
     */
    private List<DeviceBean> getNoAddDevices() {

        // Each application device is compared with every stored id. Example: application ids A, B
        // and C with stored ids B and null give the list A, C.
        if (deviceFromApplication != null && deviceZoneDao != null) {
            List<String> devices = deviceZoneDao.selectAllAddedDevices();
            List<DeviceBean> noDevices = new ArrayList<>();
            if (devices != null && devices.size() > 0) {
                for (DeviceBean b : deviceFromApplication) {
                    boolean isAdd = false;
                    for (String id : devices) {
                        if (id != null && id.equals(b.getDev_id())) {
                            isAdd = true;
                        }
                    }
                    if (!isAdd) {
                        noDevices.add(b);
                    }
                }
                return noDevices;
            }
            // With no stored ids, the list from getDeviceL is returned as is rather than a new
            // list, so every device is offered.
            return deviceFromApplication;
        }
        return null;
    }

    /**
     * Keeps types 4, 5, 6, 9, 11 and 13; returns null when the application list is missing and an
     * empty list when nothing matches.
     */
    private List<DeviceBean> getSensors() {
        List<DeviceBean> sensors = null;
        if (deviceFromApplication != null) {
            sensors = new ArrayList<>();
            for (DeviceBean b : deviceFromApplication) {
                if (b.getDev_type() == 4 || b.getDev_type() == 5
                        || b.getDev_type() == 6 || b.getDev_type() == 9
                        || b.getDev_type() == 11 || b.getDev_type() == 13) {
                    sensors.add(b);
                }
            }
        }
        return sensors;
    }

    /**
     * Keeps types 1, 2 and 12, with the same null and empty results as getSensors.
     */
    private List<DeviceBean> getDevices() {
        List<DeviceBean> devices = null;
        if (deviceFromApplication != null) {
            devices = new ArrayList<>();
            for (DeviceBean b : deviceFromApplication) {
                if (b.getDev_type() == 1 || b.getDev_type() == 2 || b.getDev_type() == 12) {
                    devices.add(b);
                }
            }
        }
        return devices;
    }
}
