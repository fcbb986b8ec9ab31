/*
 * Changes a camera's password. It first opens a PPPP connection to the camera with the stored
 * password and waits for an online status. It then sends the new password to the hub, and on
 * success it writes the same password to the camera and reboots it. BridgeService delivers native
 * status callbacks, which are repackaged as Messages and handled by PPPPMsgHandler through the
 * shared flags isonline, isReboot and reconnects. When the camera comes back online after the
 * reboot, the connection is torn down and a dialog returns the user to CameraSettingsActivity with
 * the updated bean.
 */
package com.ralvaren.activity.more.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class CameraPwdEditActivity extends BaseActivity implements BridgeService.IpcamClientInterface {

    // Message type and status codes reported by the native PPPP layer
    private static final int PPPP_MSG_TYPE_PPPP_STATUS = 0;
    private static final int PPPP_STATUS_CONNECTING = 0;
    private static final int PPPP_STATUS_INITIALING = 1;
    private static final int PPPP_STATUS_ON_LINE = 2;
    private static final int PPPP_STATUS_CONNECT_FAILED = 3;
    private static final int PPPP_STATUS_DISCONNECT = 4;
    private static final int PPPP_STATUS_INVALID_ID = 5;
    private static final int PPPP_STATUS_DEVICE_NOT_ON_LINE = 6;
    private static final int PPPP_STATUS_CONNECT_TIMEOUT = 7;
    private static final int PPPP_STATUS_INVALID_PWD = 8;
    /**
     * Passed as the second argument of PPPPGetSystemParams when the camera first reports online.
     */
    private static final int MSG_TYPE_GET_PARAMS = 4;

    private EditText editpwd_three;
    private Button editpwd_update;
    private LinearLayout progress_layout, camera_status_layout;
    private TextView cam_status;

    /**
     * Read from the "cam" intent extra, whose uid, password and name seed cameraID, cameraPwd and
     * camreaName. conf_pwd_entry holds the typed new password, which is sent to the hub and the
     * camera and written back into cam.
     */
    private CameraBean cam;
    private String cameraID, camreaName, cameraPwd, conf_pwd_entry;

    private int iCamBrand = 0;
    /**
     * Limits the post-reboot reconnect to a single attempt. It is set to 1 after the first
     * CONNECTING status seen while rebooting and is never reset.
     */
    private int reconnects = 0;

    private Bundle bundle = null;
    /**
     * isonline becomes true on the first ON_LINE status and false on failure statuses, and
     * update() refuses to save without it. isReboot is set once the hub accepts the change; it
     * blocks further saves and changes how the handler reads statuses.
     */
    private boolean isonline = false;
    private boolean isReboot = false;

    /**
     * Only the first alert() call creates and shows a dialog, because this field is never cleared
     * afterwards.
     */
    private AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_edit_pwd);
        commonTitle(res.getString(R.string.edit_cam_change_password_title));
        titleStyle("gone");
        publicBack(this);

        iCamBrand = 0;
        if (bundle == null) {
            bundle = getIntent().getExtras();
            cam = (CameraBean) bundle.getSerializable("cam");
            if (cam != null) {
                cameraID = cam.getCam_uid();
                cameraPwd = cam.getCam_pw();
                camreaName = cam.getCam_name();
            }
        }

        cam_status = findViewById(R.id.cam_status);
        editpwd_three = findViewById(R.id.editpwd_three);
        editpwd_update = findViewById(R.id.editpwd_update);
        progress_layout = findViewById(R.id.progress_layout);
        camera_status_layout = findViewById(R.id.camera_status_layout);

        editpwd_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored after a successful save, while the camera reboots with its
                // new password.
                if (!isReboot) {
                    update();
                }
            }
        });

        // Runs after the views are bound, because the status handler writes to cam_status and the
        // layouts.
        done();
    }

    @Override
    protected void onPause() {
        NativeCaller.StopPPPPLivestream(cameraID);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        NativeCaller.StopPPPPLivestream(cameraID);
        super.onDestroy();
    }

    private void done() {
        // The listener is registered before Init and before the login thread starts, so every
        // status callback reaches BSMsgNotifyData.
        BridgeService.setIpcamClientInterface(this);
        NativeCaller.Init();
        // The login runs off the main thread. run() sleeps 100 ms and startCameraPPPP sleeps
        // another 100 ms, so the native login starts about 200 ms later.
        new Thread(new StartPPPPThread()).start();
    }

    class StartPPPPThread implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(100);
                startCameraPPPP();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startCameraPPPP() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        // Logs in as "admin" with cameraPwd. After a successful save cameraPwd already holds the
        // new password, so a reconnect after the reboot uses it.
        BridgeService.StartPPPPExt(cameraID, "admin", cameraPwd);
    }

    private void update() {
        hideSoftInputMode(this, editpwd_three);
        // Read before the online check, so conf_pwd_entry always reflects the current text even
        // when the save is refused.
        conf_pwd_entry = editpwd_three.getEditableText().toString();
        if (!isonline) {
            showAlertDialog(this, res.getString(R.string.camerapwd_edit_prompt_1));
            return;
        }
        if (conf_pwd_entry.length() == 0) {
            showAlertDialog(this, res.getString(R.string.enter_valid_data_prompt));
            return;
        }
        // If there is no application or hub bean, the click does nothing and shows no message.
        if (this.application != null && this.application.getHubBean() != null) {
            // The hub request reports its JSON result to updatelistener.
            new CameraValues(this, updatelistener).editCam(this.application.getHubBean(), cameraID, camreaName, conf_pwd_entry);
        }
    }

    private AsyncTaskListener updatelistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            try {
                JSONObject obj = new JSONObject(result);
                // errno 0 means the hub accepted the change. Any other value goes to the
                // showAlertDialog overload that takes the code. A missing "errno" or malformed
                // JSON throws JSONException, which is only printed.
                int errno = obj.getInt("errno");
                if (errno == 0) {
                    if (cam != null) {
                        // The steps run in order. First the camera gets "admin" and the new
                        // password in its last two arguments. Then cameraPwd is updated so the
                        // post-reboot login uses it. Only then is the reboot sent and isReboot
                        // set.
                        NativeCaller.PPPPUserSetting(cameraID, "", "", "", "", "admin", conf_pwd_entry);
                        cameraPwd = conf_pwd_entry;
                        NativeCaller.PPPPRebootDevice(cameraID);
                        progress_layout.setVisibility(View.VISIBLE);
                        isReboot = true;
                        showAlertDialog(CameraPwdEditActivity.this, res.getString(R.string.camerapwd_edit_success_prompt));
                    }
                } else {
                    showAlertDialog(CameraPwdEditActivity.this, errno);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void BSMsgNotifyData(String did, int type, int param) {
        // Turns the native callback into a Message so handling runs on the Handler's thread. That
        // is the main thread, since the Handler is created with the no-argument constructor while
        // the activity is constructed.
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;
        bd.putInt("msgparam", param);
        bd.putString("did", did);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
    }

    private Handler PPPPMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            int msgparam = bd.getInt("msgparam");
            int msgType = msg.what;
            String did = bd.getString("did");
            int resid;
            Log.e("Camera", msgType + "msgType");
            // Only status messages (type 0) are handled; every other type falls through untouched.
            switch (msgType) {
                case PPPP_MSG_TYPE_PPPP_STATUS:
                    switch (msgparam) {
                        case PPPP_STATUS_CONNECTING:
                            resid = R.string.pppp_status_connecting;
                            break;
                        case PPPP_STATUS_INITIALING:
                            resid = R.string.pppp_status_initialing;
                            break;
                        case PPPP_STATUS_ON_LINE:
                            resid = R.string.pppp_status_online;
                            break;
                        case PPPP_STATUS_CONNECT_FAILED:
                            resid = R.string.pppp_status_connect_failed;
                            break;
                        case PPPP_STATUS_DISCONNECT:
                            resid = R.string.pppp_status_disconnect;
                            break;
                        case PPPP_STATUS_INVALID_ID:
                            resid = R.string.pppp_status_invalid_id;
                            break;
                        case PPPP_STATUS_DEVICE_NOT_ON_LINE:
                            resid = R.string.device_not_on_line;
                            break;
                        case PPPP_STATUS_CONNECT_TIMEOUT:
                            resid = R.string.pppp_status_connect_timeout;
                            break;
                        case PPPP_STATUS_INVALID_PWD:
                            resid = R.string.pppp_status_pwd_error;
                            break;
                        default:
                            resid = R.string.pppp_status_unknown;
                    }

                    Log.e("Camera", msgparam + "");
                    // For example, msgparam 7 shows the timeout text, and any value outside 0 to 8
                    // shows the unknown-status text.
                    cam_status.setText(getResources().getString(resid));
                    // First online before any save: the handler requests system parameters and
                    // enables saving.
                    if (msgparam == PPPP_STATUS_ON_LINE && !isReboot) {
                        Log.e("Camera", "第一个");
                        NativeCaller.PPPPGetSystemParams(did, MSG_TYPE_GET_PARAMS);
                        isonline = true;
                    } else if (msgparam == PPPP_STATUS_ON_LINE && isReboot) {
                        if (msgparam == PPPP_STATUS_CONNECTING
                                || msgparam == PPPP_STATUS_ON_LINE || msgparam == PPPP_STATUS_DISCONNECT
                                || msgparam == PPPP_STATUS_INVALID_PWD) {
                            Log.e("Camera", "第二个");
                            NativeCaller.StopPPPPLivestream(cameraID);
                            NativeCaller.StopPlayBack(cameraID);
                            NativeCaller.StopPPPP(cameraID);
                            application.setCameraUIDStatus(cameraID, PPPP_STATUS_DISCONNECT);
                            camera_status_layout.setVisibility(View.GONE);
                            progress_layout.setVisibility(View.GONE);
                            alert(CameraPwdEditActivity.this, res.getString(R.string.camerapwd_edit_prompt_2));
                        }
                    } else if (msgparam == PPPP_STATUS_INVALID_ID
                            || msgparam == PPPP_STATUS_CONNECT_FAILED
                            || msgparam == PPPP_STATUS_DEVICE_NOT_ON_LINE
                            || msgparam == PPPP_STATUS_CONNECT_TIMEOUT
                            || msgparam == PPPP_STATUS_INVALID_PWD) {
                        // While rebooting, failure statuses are expected, so they are ignored and
                        // isonline keeps its value.
                        if (isReboot) {
                            return;
                        }
                        // Before a save, a failed connection is closed and marked disconnected,
                        // and clearing isonline makes update() refuse to save.
                        NativeCaller.StopPPPP(did);
                        application.setCameraUIDStatus(did, PPPP_STATUS_DISCONNECT);
                        isonline = false;
                    } else if (msgparam == PPPP_STATUS_CONNECTING && isReboot && reconnects == 0) {
                        NativeCaller.StopPPPPLivestream(cameraID);
                        NativeCaller.StopPPPP(cameraID);
                        application.setCameraUIDStatus(cameraID, PPPP_STATUS_DISCONNECT);
                        startCameraPPPP();
                        reconnects = 1;
                    }
                    break;
            }
        }
    };

    /**
     * This callback and the next two are required by IpcamClientInterface and are left empty.
     */
    @Override
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {
    }


    @Override
    public void callBackUserParams(String did, String user1, String pwd1,
                                   String user2, String pwd2, String user3, String pwd3) {
    }

    @Override
    public void CameraStatus(String did, int status) {
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so the user must press OK to
     * leave this screen.
     */
    private void alert(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(res.getString(R.string.message));
        if (msg.length() != 0) {
            builder.setMessage(msg);
        }
        builder.setMessage(msg);
        builder.setIcon(null);
        builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                if (cam != null) {
                    // The bean gets the same password that was sent to the hub and the camera, so
                    // CameraSettingsActivity receives the new value.
                    cam.setCam_pw(conf_pwd_entry);
                    bundle.putSerializable("cam", cam);
                }
                openActivity(CameraSettingsActivity.class, bundle);
                // Finishing keeps this screen out of the back stack after the password change.
                finish();
            }
        });
        if (dialog == null) {
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
