/*
 * Shows one camera's name, UID, password and live P2P connection state, and offers rows that open
 * its setting pages or delete it. onCreate reads the camera and an online flag from the launch
 * extras, builds the view and shows a wait dialog. onResume registers the activity with
 * BridgeService and then either replays a recorded online state or starts a new connection.
 * Connection reports arrive through BSMsgNotifyData and go to a handler that updates connectState,
 * isonline, the settings block and the stored per-UID status. The click handlers read those
 * fields, and every child page gets the shared bundle.
 */
package com.ralvaren.activity.more.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.CameraBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.CameraValues;

import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

/**
 * Registers itself with BridgeService as the client for connection reports and, through
 * getAlarmParams, for alarm parameters; the callbacks it does not use are left empty.
 */
public class CameraSettingsActivity extends BaseActivity implements View.OnClickListener,
        BridgeService.IpcamClientInterface, BridgeService.AlarmInterface {
    /**
     * Message type used for connection-state reports; PPPPMsgHandler acts only on messages of this
     * type.
     */
    public static final int MSG_TYPE_PPPP_STATUS = 0;
    private RelativeLayout camera_name_panel;
    private RelativeLayout camera_pwd_panel;
    private RelativeLayout camera_change_pwd_panel;
    private RelativeLayout camera_reboot_panel;
    private RelativeLayout camera_upgrade_firmware_panel;
    private RelativeLayout camera_wifi_panel;
    private RelativeLayout camera_sd_setting_panle;
    private RelativeLayout camera_motion_panel;
    private RelativeLayout camera_iamge_panel;
    private RelativeLayout camera_timeset_panle;
    private RelativeLayout camera_alarm_panel;
    private TextView camera_name;
    private TextView camera_uid;
    private TextView camera_pwd;
    private TextView camera_status;
    private TextView camera_infrared;
    private CameraBean cam;
    /**
     * Set once from the launch extras and then handed to every child page. Click handlers add keys
     * to it, so keys written for one page are still present when another page opens.
     */
    private Bundle bundle;
    private Intent intent;
    private LinearLayout camera_set;
    private LinearLayout camera_delete;
    /**
     * Starts from the "online" launch extra. Afterwards only PPPPMsgHandler changes it: true on
     * state 2, false on states 3, 5, 6, 7 and 8.
     */
    private boolean isonline = false;
    private int motion_armed;
    private ProgressDialog waitDialog;
    private int iCamBrand = 0;
    /**
     * 0 means disconnected or failed, 1 means online, and 2 means connecting or initialising; an
     * unknown state leaves it unchanged.
     */
    private int connectState = 0;
    /**
     * Handles the server reply to the delete request sent from delete(). Errno 0 closes the page
     * and ends the P2P session; any other errno is shown in an alert; a reply that is not JSON is
     * only printed.
     */
    private AsyncTaskListener deletelistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            try {
                JSONObject json = new JSONObject(result);
                int errno = json.getInt("errno");
                if (errno == 0) {
                    finish();
                    NativeCaller.StopPPPP(cam.getCam_uid());
                    // Records status 4 for the UID, so that other screens do not see this camera
                    // as still online.
                    application.setCameraUIDStatus(cam.getCam_uid(), 4);
                } else {
                    showAlertDialog(CameraSettingsActivity.this, errno);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Updates the infrared label on the UI thread after callBackAlarmParams stores motion_armed
     * and posts message 1.
     */
    private Handler hander = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A value of 0 shows "off" and any other value shows "on"; for example 1 or 2 both
                // give "on".
                if (motion_armed == 0) {
                    camera_infrared.setText(res.getString(R.string.off));
                } else {
                    camera_infrared.setText(res.getString(R.string.on));
                }
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        // The brand is reset to 0 on every create, whatever was stored before.
        iCamBrand = 0;
        titleStyle("gone");
        publicBack(this);
        commonTitle(res.getString(R.string.camera_settings_title));
        // getData must run before initView, because initView reads the name, UID and password from
        // cam.
        getData();
        initView();
        // The wait dialog stays until state 2 arrives or the ten-second thread dismisses it,
        // whichever happens first.
        waitDialog = new ProgressDialog(CameraSettingsActivity.this);
        waitDialog.show();
        waitDialog.setContentView(R.layout.progress_dialog);
        new Thread(new waitDialogDelayDismiss()).start();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on every resume brings the connection callbacks back here after a
        // child page has registered itself.
        BridgeService.setIpcamClientInterface(this);
        // Status 2 means the app already holds an online session for this UID, so the online state
        // is replayed locally and no new connect is made. The password and Wi-Fi rows store status
        // 4 before leaving, so returning from them takes the reconnect branch.
        if (application.getCameraUIDStatus(cam.getCam_uid()) == 2) {
            BSMsgNotifyData(cam.getCam_uid(), MSG_TYPE_PPPP_STATUS, 2);
        } else {
            done();
        }
    }

    @Override
    protected void onPause() {
        Log.e("Camera_TAG", "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        Log.e("Camera_TAG", "onDestroy");
        // The session for the camera is closed when the page goes away, and status 4 is recorded
        // for its UID.
        stopCam();
        super.onDestroy();
    }

    private void stopCam() {
        if (cam != null) {
            Log.e("Camera_TAG", "StopPPPPLivestream");
            NativeCaller.StopPPPP(cam.getCam_uid());
            application.setCameraUIDStatus(cam.getCam_uid(), 4);
        }
    }

    /**
     * Init runs on the calling thread; the connect call is moved to a worker thread, which waits
     * about 200 ms in all before it starts.
     */
    private void done() {
        NativeCaller.Init();
        new Thread(new StartPPPPThread()).start();
    }

    private void startCameraPPPP() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        // Connects with the fixed user "admin" and the password currently held in cam, which
        // onActivityResult may have replaced.
        BridgeService.StartPPPPExt(cam.getCam_uid(), "admin", cam.getCam_pw());
    }

    private void initView() {
        camera_name = this.findViewById(R.id.camera_name);
        camera_uid = findViewById(R.id.camera_uid);
        camera_pwd = findViewById(R.id.camera_pwd);
        camera_infrared = findViewById(R.id.camera_infrared);
        camera_status = findViewById(R.id.camera_status);
        camera_name.setText(cam.getCam_name());
        camera_uid.setText(cam.getCam_uid());
        camera_pwd.setText(cam.getCam_pw());
        camera_name_panel = findViewById(R.id.camera_name_panel);
        camera_pwd_panel = findViewById(R.id.camera_pwd_panel);
        camera_change_pwd_panel = findViewById(R.id.camera_change_pwd_panel);
        camera_reboot_panel = findViewById(R.id.camera_reboot_panel);
        camera_upgrade_firmware_panel = findViewById(R.id.camera_upgrade_firmware_panel);
        camera_sd_setting_panle = findViewById(R.id.camera_sd_setting);
        camera_wifi_panel = findViewById(R.id.camera_wifi_panel);
        camera_motion_panel = findViewById(R.id.camera_motion_detection);
        camera_iamge_panel = findViewById(R.id.camera_image_setting);
        camera_timeset_panle = findViewById(R.id.camera_timeset);
        camera_set = findViewById(R.id.camera_set_label);
        camera_delete = findViewById(R.id.camera_delete);
        camera_name_panel.setOnClickListener(this);
        camera_pwd_panel.setOnClickListener(this);
        camera_change_pwd_panel.setOnClickListener(this);
        camera_wifi_panel.setOnClickListener(this);
        camera_upgrade_firmware_panel.setOnClickListener(this);
        camera_reboot_panel.setOnClickListener(this);
        camera_sd_setting_panle.setOnClickListener(this);
        camera_motion_panel.setOnClickListener(this);
        camera_iamge_panel.setOnClickListener(this);
        camera_timeset_panle.setOnClickListener(this);
        camera_delete.setOnClickListener(this);
    }

    /**
     * Runs only while bundle is null, so the extras are read once. The "cam" extra is required,
     * because initView and the click handlers use it.
     */
    private void getData() {
        if (bundle == null) {
            bundle = getIntent().getExtras();
            cam = (CameraBean) bundle.getSerializable("cam");
            isonline = bundle.getBoolean("online");
        }
    }

    /**
     * Rows that change the connection itself check connectState. The firmware row checks isonline,
     * and the remaining rows open their pages without a check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_name_panel:
                // The name and login-password pages receive the bundle as it stands, with any keys
                // that earlier clicks added.
                openActivity(CameraNameEditActivity.class, bundle);
                break;
            case R.id.camera_pwd_panel:
                openActivity(CameraLoginPwdEditActivity.class, bundle);
                break;
            // The session is stopped and status 4 recorded before the password page opens. This
            // happens only while online (connectState 1); otherwise a prompt is shown instead.
            case R.id.camera_change_pwd_panel:
                if (connectState == 1) {
                    NativeCaller.StopPPPPLivestream(cam.getCam_uid());
                    NativeCaller.StopPPPP(cam.getCam_uid());
                    application.setCameraUIDStatus(cam.getCam_uid(), 4);
                    openActivity(CameraPwdEditActivity.class, bundle);
                } else {
                    showLongToast(res.getString(R.string.add_cam_edit_prompt_title_2));
                }
                break;
            // Asks for confirmation first; the NO button does nothing beyond closing the dialog.
            case R.id.camera_reboot_panel:
                if (cam != null) {
                    new AlertDialog.Builder(this)
                            .setTitle("Reboot Camera?")
                            .setCancelable(false)
                            .setNegativeButton("NO",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                        }
                                    })
                            .setPositiveButton("YES",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // Sends the reboot command and shows the wait dialog
                                            // again. The dialog closes when status 2 is reported
                                            // or after another ten seconds.
                                            NativeCaller.PPPPRebootDevice(cam
                                                    .getCam_uid());
                                            waitDialog.show();
                                            new Thread(new waitDialogDelayDismiss()).start();
                                        }
                                    }).show();
                }
                break;
            // Like the password row, this needs connectState 1, stops the session and records status 4
            // before opening the Wi-Fi setup.
            case R.id.camera_wifi_panel:
                if (connectState == 1) {
                    if (cam != null) {
                        // These keys are added to the shared bundle, so later pages opened with it
                        // receive them too.
                        bundle.putString("cameraName", cam.getCam_name());
                        bundle.putString("cameraUID", cam.getCam_uid());
                        bundle.putString("cameraPswd", cam.getCam_pw());

                        NativeCaller.StopPPPPLivestream(cam.getCam_uid());
                        NativeCaller.StopPPPP(cam.getCam_uid());
                        application.setCameraUIDStatus(cam.getCam_uid(), 4);

                        openActivity(CamWifiSetup.class, bundle);
                    }
                } else {
                    showLongToast(res.getString(R.string.add_cam_edit_prompt_title_2));
                }
                break;
            // This row checks isonline rather than connectState. isonline comes from the launch extras and
            // changes only on state messages 2, 3, 5, 6, 7 and 8.
            case R.id.camera_upgrade_firmware_panel:
                if (!isonline) {
                    showLongToast(res
                            .getString(R.string.add_cam_edit_prompt_title_2));
                    return;
                }
                if (cam != null) {
                    bundle.putString("cameraid", cam.getCam_uid());
                    bundle.putString("camerapwd", cam.getCam_pw());
                }
                openActivity(OthersSettingActivity.class, bundle);

                break;
            // The SD-card page opens even when cam is null; in that case it gets no UID or
            // password keys.
            case R.id.camera_sd_setting:
                if (cam != null) {
                    bundle.putString("cameraid", cam.getCam_uid());
                    bundle.putString("camerapwd", cam.getCam_pw());
                }
                openActivity(SettingSDCardActivity.class, bundle);
                break;
            case R.id.camera_motion_detection:
                if (cam != null) {
                    bundle.putString("cameraid", cam.getCam_uid());
                    bundle.putString("camerapwd", cam.getCam_pw());
                }
                openActivity(SettingAlarmActivity.class, bundle);
                break;
            // Unlike the rows around it, this page opens only when cam is non-null.
            case R.id.camera_image_setting:
                if (cam != null) {
                    bundle.putString("cameraid", cam.getCam_uid());
                    bundle.putString("camerapwd", cam.getCam_pw());
                    openActivity(CameraPlayMode.class, bundle);
                }
                break;
            // Only the UID is added for the date page; the password is not put in the bundle here.
            case R.id.camera_timeset:
                if (cam != null) {
                    bundle.putString("cameraid", cam.getCam_uid());
                }
                openActivity(SettingDateActivity.class, bundle);
                break;
            case R.id.camera_delete:
                delete();
                break;
        }
    }

    /**
     * Sends the infrared switch as control 14 with value 1 for on or 0 for off, and updates the
     * label at once without waiting for a reply. The command is sent only when isonline is true
     * and cam is set; otherwise an offline prompt is shown.
     */
    private void changeInfra() {
        DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        if (isonline && cam != null) {
                            NativeCaller.PPPPCameraControl(cam.getCam_uid(), 14, 1);
                            camera_infrared.setText(res.getString(R.string.on));
                        } else {
                            showLongToast(res
                                    .getString(R.string.camera_settings_offline_prompt));
                        }
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        if (isonline && cam != null) {
                            NativeCaller.PPPPCameraControl(cam.getCam_uid(), 14, 0);
                            camera_infrared.setText(res.getString(R.string.off));
                        } else {
                            showLongToast(res
                                    .getString(R.string.camera_settings_offline_prompt));
                        }
                        break;
                    case AlertDialog.BUTTON_NEUTRAL:
                        dialog.cancel();
                        break;
                }
            }
        };
        new AlertDialog.Builder(this)
                .setMessage(res.getString(R.string.set_infrared_status_prompt))
                .setPositiveButton(res.getString(R.string.on), o)
                .setNegativeButton(res.getString(R.string.off), o)
                .setNeutralButton(res.getString(R.string.cancel), o).show();
    }

    /**
     * Confirms first, then asks the server through CameraValues to remove the camera from the
     * current hub. The reply goes to deletelistener, which closes the page on success.
     */
    private void delete() {
        DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                    /* "Yes" button clicked */
                        if (application != null && application.getHubBean() != null && cam != null) {
                            // Nothing is sent when the application, its hub or cam is missing, and
                            // the dialog just closes.
                            new CameraValues(CameraSettingsActivity.this, deletelistener).delCam(application.getHubBean(), cam.getCam_uid());
                        }
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                }
            }

        };
        new AlertDialog.Builder(this)
                .setMessage(res.getString(R.string.camera_settings_delete_prompt))
                .setTitle(res.getString(R.string.message))
                .setPositiveButton(res.getString(R.string.yes), o)
                .setNegativeButton(res.getString(R.string.no), o).show();
    }

    /**
     * Waits 100 ms before connecting, and startCameraPPPP waits another 100 ms; any exception,
     * including an interrupt, is ignored and then no connect happens.
     */
    class StartPPPPThread implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(100);
                startCameraPPPP();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Closes the wait dialog ten seconds after it starts, even if the sleep is interrupted early.
     */
    class waitDialogDelayDismiss implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(10 * 1000);
            } catch (Exception e) {

            }
            waitDialog.dismiss();
        }
    }


    /**
     * Called by BridgeService with a device ID, a message type and a parameter. It packs them into
     * a Message for PPPPMsgHandler, so the views are updated on the handler's thread and not on
     * the caller's thread.
     */
    @Override
    public void BSMsgNotifyData(String did, int type, int param) {
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;
        bd.putInt("msgparam", param);
        bd.putString("did", did);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
    }

    /**
     * Status reports through this callback are ignored here; the connection state comes only
     * through BSMsgNotifyData.
     */
    @Override
    public void CameraStatus(String did, int status) {

    }

    // Shows the P2P connection state reported for the camera
    private Handler PPPPMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages of any other type are logged and then dropped.
            Bundle bd = msg.getData();
            int msgparam = bd.getInt("msgparam");
            int msgtype = msg.what;
            Log.i("aaa", "====" + msgtype + "--msgParam:" + msgparam);

            String did = bd.getString("did");
            if (msgtype == MSG_TYPE_PPPP_STATUS) {
                int status = 0;
                // Maps the state code to a label and to connectState. The settings block is
                // visible only while online (state 2). For example, 7 shows the timeout text, sets
                // connectState to 0, clears isonline and stops the session.
                switch (msgparam) {
                    case 0:
                        status = R.string.pppp_status_connecting;
                        camera_set.setVisibility(View.GONE);
                        connectState = 2;
                        break;
                    case 1:
                        status = R.string.pppp_status_initialing;
                        camera_set.setVisibility(View.GONE);
                        connectState = 2;
                        break;
                    case 2:
                        status = R.string.pppp_status_online;
                        camera_set.setVisibility(View.VISIBLE);
                        waitDialog.dismiss();
                        connectState = 1;
                        break;
                    case 3: // offline
                        status = R.string.pppp_status_connect_failed;
                        camera_set.setVisibility(View.GONE);
                        connectState = 0;
                        break;
                    case 4:
                        status = R.string.pppp_status_disconnect;
                        camera_set.setVisibility(View.GONE);
                        connectState = 0;
                        break;
                    case 5:
                        status = R.string.pppp_status_invalid_id;
                        camera_set.setVisibility(View.GONE);
                        connectState = 0;
                        break;
                    case 6:
                        status = R.string.device_not_on_line;
                        camera_set.setVisibility(View.GONE);
                        connectState = 0;
                        break;
                    case 7:
                        status = R.string.pppp_status_connect_timeout;
                        camera_set.setVisibility(View.GONE);
                        connectState = 0;
                        break;
                    case 8:
                        status = R.string.pppp_status_pwd_error;
                        camera_set.setVisibility(View.GONE);
                        connectState = 0;
                        break;
                    // Unknown codes hide the settings block but leave connectState as it was.
                    default:
                        status = R.string.pppp_status_unknown;
                        camera_set.setVisibility(View.GONE);

                }
                camera_status.setText(status);

                // When the camera comes online, system parameters of type 4 are requested from it.
                if (msgparam == 2) {
                    isonline = true;
                    NativeCaller.PPPPGetSystemParams(did, 4);
                }
                // State 4 is not in this list: a disconnect hides the settings block but does not
                // clear isonline or call StopPPPP.
                if (msgparam == 5 || msgparam == 3 || msgparam == 6
                        || msgparam == 7 || msgparam == 8) {
                    isonline = false;
                    NativeCaller.StopPPPP(did);
                }
                // Every code, known or not, is stored as this UID's status; onResume reads it back
                // and reconnects unless it is 2.
                application.setCameraUIDStatus(did, msgparam);
            }
        }
    };

    /**
     * Snapshot, user and set-result callbacks are not used by this page.
     */
    @Override
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {

    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1,
                                   String user2, String pwd2, String user3, String pwd3) {

    }

    @Override
    public void callBackSetSystemParamsResult(String did, int paramType,
                                              int result) {

    }

    /**
     * Registers for alarm callbacks and requests parameters of type 13; the reply comes back
     * through callBackAlarmParams.
     */
    private void getAlarmParams() {
        BridgeService.setAlarmInterface(this);
        if (cam != null) {
            NativeCaller.PPPPGetSystemParams(cam.getCam_uid(), 13);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After a child page returns RESULT_OK, its "camera_password" extra replaces the password
        // in cam. The next connect started by done() then uses it.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String pwd = bundle.getString("camera_password");
            Log.e("CamSettings:", "camera password updated");
            if (cam != null) {
                cam.setCam_pw(pwd);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * May be called outside the UI thread, so it only stores motion_armed and leaves the label
     * change to hander.
     */
    @Override
    public void callBackAlarmParams(String did, int alarm_audio, int motion_armed,
                                    int motion_sensitivity, int input_armed, int ioin_level,
                                    int iolinkage, int ioout_level, int alermpresetsit, int mail, int snapshot,
                                    int record, int upload_interval, int schedule_enable,
                                    int reserve_1, int reserve_2, int reserve_3,
                                    int reserve_4, int reserve_5, int reserve_6,
                                    int reserve_7, int reserve_8, int reserve_9,
                                    int reserve_10, int reserve_11, int reserve_12,
                                    int reserve_13, int reserve_14, int reserve_15,
                                    int reserve_16, int reserve_17, int reserve_18,
                                    int reserve_19, int reserve_20, int reserve_21) {
        this.motion_armed = motion_armed;
        hander.sendEmptyMessage(1);
    }
}
