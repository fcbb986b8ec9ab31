/*
 * Shows a grid of action cells for one device or one zone, chosen in onCreate by which intent
 * extra is present, and carries out the tapped action. Each cell holds a visible label and a
 * hidden Action name; the click listener reads that hidden text back and dispatches on it. Device
 * commands go out through DeviceValues, and their JSON replies return to getDeviceResult,
 * getPairResult or getUpdateResult. The fields flag, alarm_flag, push_flag, chime_flag, deleteFlag
 * and renameFlag record what was last asked, so the reply handler knows which cell to redraw. Zone
 * photos go from camera or gallery through onActivityResult to a crop, are saved in app-private
 * storage under fileNameStr, and getIcon then draws them.
 */
package com.ralvaren.activity.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.home.zone.GetPhoto;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.base.Constant;
import com.ralvaren.bean.DeviceBean;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.UserBean;
import com.ralvaren.bean.ZoneBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.DeviceValues;
import com.ralvaren.db.dao.DeviceZoneDao;
import com.ralvaren.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeEditActivity extends BaseActivity {

    View alarmCell;
    View chimeCell;
    View pushCell;
    private Button common_back;
    /**
     * Screen width in pixels, measured once in onCreate. getView sizes every grid cell from it, so
     * cells keep a fixed size that does not depend on the GridView's own measurement.
     */
    private int width;
    private GridView home_edit;
    private DeviceZoneDao dao;
    private DeviceBean m_device;
    private UserBean userBean;
    private HubBean hubBean;
    private GridAdapter adapter;
    /**
     * Set only after the user confirms a device delete. getDeviceResult checks it before anything
     * else, so the next successful reply leaves this screen for MainActivity instead of updating a
     * cell.
     */
    private boolean deleteFlag = false;
    /**
     * Set by renamHandler when it receives message 0. The next successful device reply then shows
     * the rename prompt and clears it again, so each rename reports success only once.
     */
    private boolean renameFlag = false;
    /**
     * Name of the last option dialog opened: "AlarmSettings", "PushNotification" or "Chime".
     * getDeviceResult compares it to pick the cell to refresh. While it is still empty, successful
     * replies to on, off, activate or dim commands change no cell.
     */
    private String flag = "";
    /**
     * Alarm mode string sent by the last AlarmSettings button: "1", "2", "3" or "5". The success
     * reply maps it to an icon and to alarmSettingList[mode - 1], and only then copies it into
     * m_device.
     */
    private String alarm_flag = "";
    private String push_title = "";
    private String chime_title = "";
    /**
     * Chime choice waiting for the server reply: true after the button that sends chime "0", false
     * after the one that sends "1". getDeviceResult turns true into the disabled icon and label
     * and stores dev_chimes[0].
     */
    private boolean chime_flag;
    /**
     * Push choice waiting for the server reply: true after "alarm" was sent, false after "always".
     * getDeviceResult uses it to write the matching label and value into the push cell and
     * m_device.
     */
    private boolean push_flag;
    /**
     * Chime values written to m_device after a successful reply: index 0 when chime is turned off,
     * index 1 when it is turned on, the same strings that getIcon and getView compare against.
     */
    private String[] dev_chimes = {"0", "1"};
    /**
     * Status labels indexed by alarm mode minus one, filled in onCreate. Mode "5" reads index 4;
     * index 3 is only reached by mode "4", which no shown button sends, since button4 just closes
     * the dialog.
     */
    private String[] alarmSettingList = new String[5];

    /* 判断为分区图标还是设备图标的标识 */
    private boolean isZoneEdit = false;
    /**
     * Zone passed in the extras. It is used only when no device was passed, which switches the
     * screen to zone mode.
     */
    private ZoneBean zone;
    /**
     * Name of the zone photo file in the app's private files directory, built from user email, hub
     * id and zone id. It stays null when the user or hub is not known at start.
     */
    private String fileNameStr;
    /**
     * Zone photo bitmap cached in memory. getIcon draws it first and reads the file only when it
     * is null. Setting it back to null after a delete makes the Photo cell fall back to the folder
     * icon.
     */
    private Bitmap bmp;
    /**
     * File on external storage that the camera writes into. When request 1 returns it is passed on
     * to be cropped. It is only set when a user and a hub are known.
     */
    private File tempFile;
    /**
     * External folder that holds camera captures for zone photos. deleteLocalPic empties it once
     * the cropped image has been saved in private storage.
     */
    private File snapFolder;
    /**
     * Id the hub learned in place of m_device's, kept until the server's update of the id succeeds.
     */
    private String learnedDevId;

    /**
     * Builds the whole screen: back handling, alarm labels, screen width, the device or zone taken
     * from the extras, the adapter that fits them, the zone photo paths, and finally the grid's
     * click dispatcher. The extras bundle must exist and hold either "deviceObject" or "zone",
     * since the code reads both without checking the bundle itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_edit);
        titleStyle("gone");
        common_back = findViewById(R.id.common_back);
        // When the home page shows zones, back must open MainActivity explicitly and close this
        // screen; otherwise the base class handles it. onKeyDown applies the same rule to the
        // hardware back key.
        if (application != null && application.isShowZones()) {/*首页分区*/
            common_back.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    openActivity(MainActivity.class, null);
                    finish();
                }
            });
        } else {
            publicBack(HomeEditActivity.this);
        }
        // These labels are filled in alarm mode order 1, 2, 3, 4, 5, so that getDeviceResult can
        // look one up by mode number minus one.
        alarmSettingList[0] = res.getString(R.string.device_edit_arm_away_only);
        alarmSettingList[1] = res.getString(R.string.device_edit_arm_home_away);
        alarmSettingList[2] = res.getString(R.string.device_edit_instant_alarm);
        alarmSettingList[3] = res.getString(R.string.device_edit_chime);
        alarmSettingList[4] = res.getString(R.string.device_edit_disabled);

        home_edit = findViewById(R.id.home_edit);
        dao = new DeviceZoneDao(HomeEditActivity.this);
        WindowManager wm = this.getWindowManager();
        // getDisplaySize uses the newer API when present, so the width is right on both old and
        // new platforms.
        width = getDisplaySize(wm.getDefaultDisplay()).x;

        Bundle bundle = getIntent().getExtras();
        // Whether m_device is null decides the mode: a device shows command cells, and a missing
        // device falls through to the zone branch, which then reads zone.
        m_device = (DeviceBean) bundle.getSerializable("deviceObject");
        zone = (ZoneBean) bundle.getSerializable("zone");

        if (application != null && application.getUserBean() != null) {
            userBean = application.getUserBean();
        }
        if (application != null && application.getHubBean() != null) {
            hubBean = application.getHubBean();
        }
        /*判断编辑设备还是分区图标.  编辑分区图片*/
        if (m_device != null) {
            commonTitle(m_device.getDev_name());
            /* 获取设备类型type，给对应Adapter赋值 */
            switch (m_device.getDev_type()) {
                case 1: /* 调光 */
                    // A dev_dim of 0 marks a light that cannot dim, which gets six cells. Any
                    // other number adds DimUp, DimDown and ChangeMode for nine. parseInt throws on
                    // text that is not a number, so dev_dim must hold digits.
                    if (Integer.parseInt(m_device.getDev_dim()) == 0) {/* 判断该调光灯是否可调光  */
                        adapter = new GridAdapter(HomeEditActivity.this, R.layout.item_edit, new String[]{
                                res.getString(R.string.on),
                                res.getString(R.string.off),
                                res.getString(R.string.dim),
                                res.getString(R.string.learn),
                                res.getString(R.string.rename),
                                res.getString(R.string.public_delete)},
                                new String[]{
                                        Action.On.toString(),
                                        Action.Off.toString(),
                                        Action.Dim.toString(),
                                        Action.Learn.toString(),
                                        Action.Rename.toString(),
                                        Action.Delete.toString(),});
                    } else {
                        adapter = new GridAdapter(HomeEditActivity.this, R.layout.item_edit, new String[]{
                                res.getString(R.string.on),
                                res.getString(R.string.off),
                                res.getString(R.string.dim),
                                res.getString(R.string.dim_up),
                                res.getString(R.string.dim_down),
                                res.getString(R.string.change_mode),
                                res.getString(R.string.learn),
                                res.getString(R.string.rename),
                                res.getString(R.string.public_delete)},
                                new String[]{ /*action*/
                                        Action.On.toString(),
                                        Action.Off.toString(),
                                        Action.Dim.toString(),
                                        Action.DimUp.toString(),
                                        Action.DimDown.toString(),
                                        Action.ChangeMode.toString(),
                                        Action.Learn.toString(),
                                        Action.Rename.toString(),
                                        Action.Delete.toString(),});
                    }
                    break;
                case 2: /* 开关 */
                    // Uses ApplianceOn and ApplianceOff instead of On and Off. The click handler
                    // sends the same "1" and "0" for both pairs, and only getIcon draws appliance
                    // icons for them.
                    adapter = new GridAdapter(HomeEditActivity.this, R.layout.item_edit, new String[]{
                            res.getString(R.string.on),
                            res.getString(R.string.off),
                            res.getString(R.string.learn),
                            res.getString(R.string.rename),
                            res.getString(R.string.public_delete)},
                            new String[]{
                                    Action.ApplianceOn.toString(),
                                    Action.ApplianceOff.toString(),
                                    Action.Learn.toString(),
                                    Action.Rename.toString(),
                                    Action.Delete.toString(),});
                    break;
                case 3:
                    // Only one command here, Activate, which the click handler sends as status
                    // "2".
                    adapter = new GridAdapter(HomeEditActivity.this, R.layout.item_edit, new String[]{
                            res.getString(R.string.activate),
                            res.getString(R.string.learn),
                            res.getString(R.string.rename),
                            res.getString(R.string.public_delete)},
                            new String[]{
                                    Action.Activate.toString(),
                                    Action.Learn.toString(),
                                    Action.Rename.toString(),
                                    Action.Delete.toString(),});
                    break;
                case 13:
                    // Push status goes to the cell at index 1, because Activate takes index 0.
                    // getView compares this index with the position to decide which cell shows
                    // push text.
                    adapter = new GridAdapter(HomeEditActivity.this, R.layout.item_edit, new String[]{
                            res.getString(R.string.activate),
                            res.getString(R.string.device_edit_push_notification),
                            res.getString(R.string.learn),
                            res.getString(R.string.rename),
                            res.getString(R.string.public_delete)},
                            new String[]{
                                    Action.Activate.toString(),
                                    Action.PushNotification.toString(),
                                    Action.Learn.toString(),
                                    Action.Rename.toString(),
                                    Action.Delete.toString(),
                            },
                            m_device.getDev_push(), 1);/* push_status 推送状态；push_status_index index标识 */
                    break;
                case 10:
                case 7:
                    // Push notification is the first cell here, so index 0 is passed for its
                    // status and tag.
                    adapter = new GridAdapter(HomeEditActivity.this, R.layout.item_edit, new String[]{
                            res.getString(R.string.device_edit_push_notification),
                            res.getString(R.string.learn),
                            res.getString(R.string.rename),
                            res.getString(R.string.public_delete)},
                            new String[]{
                                    Action.PushNotification.toString(),
                                    Action.Learn.toString(),
                                    Action.Rename.toString(),
                                    Action.Delete.toString(),
                            },
                            m_device.getDev_push(), 0);
                    break;
                case 9:
                case 11:
                case 4:
                case 5:
                case 6:
                    // These types get the three-status constructor. getView assumes alarm, push
                    // and chime sit at positions 0, 1 and 2 whenever alarm_status is set, so this
                    // order must not change.
                    adapter = new GridAdapter(HomeEditActivity.this, R.layout.item_edit, new String[]{
                            res.getString(R.string.alarm_settings_title),
                            res.getString(R.string.device_edit_push_notification),
                            res.getString(R.string.device_edit_chime),
                            res.getString(R.string.learn),
                            res.getString(R.string.rename),
                            res.getString(R.string.public_delete)},
                            new String[]{
                                    /* action */
                                    Action.AlarmSettings.toString(),
                                    Action.PushNotification.toString(),
                                    Action.Chime.toString(),
                                    Action.Learn.toString(),
                                    Action.Rename.toString(),
                                    Action.Delete.toString(),}
                            , m_device.getDev_alarm(),
                            m_device.getDev_push(),
                            m_device.getDev_chime());
                    break;
                case 12:
                    // Same cells and commands as type 2.
                    adapter = new GridAdapter(HomeEditActivity.this, R.layout.item_edit, new String[]{
                            res.getString(R.string.on),
                            res.getString(R.string.off),
                            res.getString(R.string.learn),
                            res.getString(R.string.rename),
                            res.getString(R.string.public_delete)},
                            new String[]{
                                    Action.ApplianceOn.toString(),
                                    Action.ApplianceOff.toString(),
                                    Action.Learn.toString(),
                                    Action.Rename.toString(),
                                    Action.Delete.toString(),
                            });
                    break;
            }
        } else {/* Zone图标 */
            // Zone mode. The title comes from the zone, and isZoneEdit makes the click handler use
            // the zone switch instead of the device one.
            commonTitle(zone.getZoneName());
            isZoneEdit = true;
            adapter = new GridAdapter(HomeEditActivity.this, R.layout.item_edit, new String[]{
                    res.getString(R.string.rename),
                    res.getString(R.string.device_edit_photo),
                    res.getString(R.string.public_delete)},
                    new String[]{
                            Action.Rename.toString(),
                            Action.Photo.toString(),
                            Action.Delete.toString(),});
            // The first zone always uses id 1 in its photo file name instead of its own zone id.
            // So deleting or replacing its photo touches the file named with 1.
            if (userBean != null && hubBean != null && zone != null) {
                if (zone.isFirst()) {
                    fileNameStr = GetPhoto.getPhotoFileName(userBean.getUser_email(),
                            hubBean.getHub_id(),
                            1);
                } else {
                    fileNameStr = GetPhoto.getPhotoFileName(userBean.getUser_email(),
                            hubBean.getHub_id(),
                            zone.getZoneId());
                }
            }
            //分区图片要保存的路径   /mnt/sdcard/Skylink/
            String m_External = Environment.getExternalStorageDirectory().toString();
            // Folders are created one level at a time with mkdir, which does not make missing
            // parents, so the parent must be made before each child. If a mkdir fails, later file
            // writes into that folder fail too.
            File skylinkFolder = new File(m_External + "/" + "Skylink");
            if (!skylinkFolder.exists()) {
                skylinkFolder.mkdir();
            }
            if (userBean != null && hubBean != null) {
                String skylinkFolderPath = skylinkFolder.getAbsolutePath();
                File userFolder = new File(skylinkFolderPath + "/"
                        + userBean.getUser_email());
                if (!userFolder.exists()) {
                    userFolder.mkdir();
                }
                String userFolderPath = userFolder.getAbsolutePath();

                //文件保存到SD卡的路径： /mnt/sdcard/Skylink/user_email/ZonePhoto/
                snapFolder = new File(userFolderPath + "/" + "ZonePhoto");
                if (!snapFolder.exists()) {
                    snapFolder.mkdir();
                }
                // The camera writes its capture here, inside the capture folder. fileNameStr is
                // reused as the name, so the capture and the saved private copy share one name.
                tempFile = new File(snapFolder.getAbsolutePath(), fileNameStr); /*fileName截图名字*/
            }
        }
        // Attached only after the adapter is chosen, so the first layout pass already draws the
        // right cells. If the device type matched no case, adapter is null and the grid stays
        // empty.
        home_edit.setAdapter(adapter);
        home_edit.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // The Action is recovered from the hidden second TextView, not from the position.
                // Spaces and '?' are stripped the same way getIcon does. valueOf then needs an
                // exact constant name; any other text throws IllegalArgumentException.
                TextView status = view.findViewById(R.id.edit_Text2);
                String status_str = status.getText().toString();

                if (status_str.contains(" ")) {
                    status_str = status_str.replaceAll(" ", "");
                }
                if (status_str.contains("?")) {
                    status_str = status_str.replace("?", "");
                }

                Action action = Action.valueOf(status_str);
                /*点击响应分区或者设备图标下的，拍照，重命名等按钮*/
                if (isZoneEdit) {
                    switch (action) {
                        case Rename:
                            // Zone rename needs both hub and user. The dialog reports back through
                            // renamHandler and not through a DeviceValues listener.
                            if (null != hubBean && null != userBean) {
                                new ZoneRename(HomeEditActivity.this,
                                        hubBean,
                                        userBean,
                                        dao,
                                        zone,
                                        renamHandler).show();
                            }
                            break;
                        case Photo:
                            // Photo menu with camera, gallery, delete and cancel. It is not
                            // cancelable by back or by an outside touch, so one of its four
                            // buttons must close it.
                            final AlertDialog.Builder photoBuilder = new AlertDialog.Builder(HomeEditActivity.this);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View photoView = inflater.inflate(R.layout.dialog_photo, null);
                            Button btn_take_photo = photoView.findViewById(R.id.btn_take_photo);
                            Button btn_choose = photoView.findViewById(R.id.btn_choose);
                            Button btn_delete = photoView.findViewById(R.id.btn_delete);
                            Button btn_cancel = photoView.findViewById(R.id.btn_cancel);
                            photoBuilder.setView(photoView);
                            photoBuilder.setCancelable(false);
                            final Dialog photoDialog = photoBuilder.create();

                            /* Camera 响应click */
                            btn_take_photo.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    photoDialog.dismiss();
                                    // Without a user and hub there is no file for the camera to write.
                                    if (tempFile == null) {
                                        return;
                                    }
                                    // Camera and gallery both need an SD card, because the capture
                                    // is written to tempFile on external storage. Without one the
                                    // user gets a prompt and no intent is started.
                                    if (!Utils.hasSDCard()) {
                                        Utils.showAlertDialog(HomeEditActivity.this, res.getString(R.string.sd_card_insert_prompt));
                                        return;
                                    }
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                    // Request code 1 comes back to onActivityResult, which crops
                                    // tempFile. The full image arrives only through the file given
                                    // as EXTRA_OUTPUT.
                                    startActivityForResult(intent, Constant.PHOTO_REQUEST_TAKEPHOTO);
                                }
                            });
                            /*Gellary 响应click*/
                            btn_choose.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    photoDialog.dismiss();
                                    if (!Utils.hasSDCard()) {
                                        Utils.showAlertDialog(HomeEditActivity.this, res.getString(R.string.sd_card_insert_prompt));
                                        return;
                                    }
                                    // The gallery picker's result returns through
                                    // onActivityResult, where the gallery request codes start the
                                    // same crop step.
                                    GetPhoto.doPickPhotoFromGallery(HomeEditActivity.this);
                                }
                            });
                            /* 响应click */
                            btn_delete.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    photoDialog.dismiss();
                                    // Opens the delete confirmation instead of deleting at once.
                                    // The file is removed only when the user answers yes.
                                    deleteZonePhoto();
                                }
                            });
                            btn_cancel.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    photoDialog.dismiss();
                                }
                            });
                            // A transparent window background lets the inflated dialog layout draw
                            // its own shape without the default frame around it.
                            photoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));/* 透明背景*/
                            photoDialog.setCanceledOnTouchOutside(false);
                            photoDialog.show();

                            break;
                        case Delete:
                            deleteZoneShow();
                            break;
                        default:
                            break;
                    }
                } else {/*Device*/
                    // Device commands. setDevice status codes in use: "1" on, "0" off, "2"
                    // activate, "3" DimUp, "4" DimDown, "5" ChangeMode. All of these replies go to
                    // devicelistener, where flag decides whether any cell changes.
                    switch (action) {/*点击响应设备图标下的，指令的按钮, 响应设备图标下的，重命名等按钮*/
                        case On:
                        case ApplianceOn:/*open*/
                            if (m_device != null && hubBean != null) {
                                new DeviceValues(HomeEditActivity.this, devicelistener, "")
                                        .setDevice(hubBean, m_device.getDev_id(), "1");/* String device_status*/
                            }
                            break;
                        case Off:
                        case ApplianceOff:
                            if (m_device != null && hubBean != null) {
                                new DeviceValues(HomeEditActivity.this, devicelistener, "")
                                        .setDevice(hubBean, m_device.getDev_id(), "0");
                            }
                            break;
                        case Learn:
                            if (m_device != null && hubBean != null) {
                                // Learn uses pairlistener, not devicelistener, because its reply
                                // carries the device id the hub assigned, which getPairResult may
                                // need to store.
                                new DeviceValues(HomeEditActivity.this, pairlistener, "")
                                        .pairDevice(hubBean, m_device.getDev_id(), m_device.getDev_type() + "");/* String device_type*/
                            }
                            break;
                        case Rename:
                            if (m_device != null && hubBean != null) {
                                // DeviceRename gets devicelistener and renamHandler. The handler
                                // sets renameFlag so that the following successful device reply
                                // shows the rename prompt.
                                new DeviceRename(HomeEditActivity.this,
                                        m_device,
                                        devicelistener,
                                        hubBean,
                                        renamHandler).show();
                            }
                            break;
                        case Activate:
                            if (m_device != null && hubBean != null) {
                                new DeviceValues(HomeEditActivity.this, devicelistener, "").setDevice(hubBean, m_device.getDev_id(), "2");
                            }
                            break;
                        case Delete:
                            // Shows a confirmation first. The local row and the server record are
                            // removed only after the user says yes.
                            deleteDeviceShow();
                            break;
                        case AlarmSettings: /*标题显示的是AlarmSettings名称*/
                            final AlertDialog.Builder builder = new AlertDialog.Builder(HomeEditActivity.this);
                            LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View innerView = inflate.inflate(R.layout.dialog_alarm, null);
                            // Set before any mode button is pressed. A successful reply will then
                            // refresh the alarm cell even if the dialog was cancelled, provided
                            // that reply is for another command.
                            flag = "AlarmSettings";/*Button 内容采用不同的值*/
                            Button button1 = innerView.findViewById(R.id.button1);
                            Button button2 = innerView.findViewById(R.id.button2);
                            Button button3 = innerView.findViewById(R.id.button3);
                            Button button4 = innerView.findViewById(R.id.button4);
                            Button button5 = innerView.findViewById(R.id.button5);
                            Button button6 = innerView.findViewById(R.id.button6);
                            // The fourth slot is hidden, so mode "4" is never offered from this
                            // dialog; its listener only closes the dialog.
                            button4.setVisibility(View.GONE);
                            builder.setView(innerView);
                            builder.setCancelable(false);
                            final Dialog alarmDialog = builder.create();
                            /* Arm away only */
                            button1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alarm_flag = "1";
                                    if (m_device != null && hubBean != null) {
                                        new DeviceValues(HomeEditActivity.this, devicelistener, "")
                                                .editDevice(hubBean,
                                                        m_device.getDev_id(),
                                                        m_device.getDev_name(),
                                                        m_device.getDev_loc(),
                                                        m_device.getDev_cat_name(),
                                                        m_device.getDev_type() + "",
                                                        m_device.getDev_dim(),
                                                        "1",  /*Alarm*/
                                                        m_device.getDev_push(),
                                                        m_device.getDev_main(),
                                                        m_device.getDev_cam_id(),
                                                        m_device.getDev_chime());
                                    }
                                    alarmDialog.dismiss();
                                }
                            });
                            /* Arm away and home  */
                            button2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alarm_flag = "2";
                                    if (m_device != null && hubBean != null) {
                                        new DeviceValues(HomeEditActivity.this, devicelistener, "")
                                                .editDevice(hubBean,
                                                        m_device.getDev_id(),
                                                        m_device.getDev_name(),
                                                        m_device.getDev_loc(),
                                                        m_device.getDev_cat_name(),
                                                        m_device.getDev_type() + "",
                                                        m_device.getDev_dim(),
                                                        "2",
                                                        m_device.getDev_push(),
                                                        m_device.getDev_main(),
                                                        m_device.getDev_cam_id(),
                                                        m_device.getDev_chime());
                                    }
                                    alarmDialog.dismiss();
                                }
                            });
                            /* Instant alarm */
                            button3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alarm_flag = "3";
                                    if (m_device != null && hubBean != null) {
                                        new DeviceValues(HomeEditActivity.this, devicelistener, "")
                                                .editDevice(hubBean,
                                                        m_device.getDev_id(),
                                                        m_device.getDev_name(),
                                                        m_device.getDev_loc(),
                                                        m_device.getDev_cat_name(),
                                                        m_device.getDev_type() + "",
                                                        m_device.getDev_dim(),
                                                        "3",
                                                        m_device.getDev_push(),
                                                        m_device.getDev_main(),
                                                        m_device.getDev_cam_id(),
                                                        m_device.getDev_chime());
                                    }
                                    alarmDialog.dismiss();
                                }
                            });
                            button4.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alarmDialog.dismiss();
                                }
                            });
                            /* Never alarm */
                            button5.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alarm_flag = "5";
                                    if (m_device != null && hubBean != null) {
                                        new DeviceValues(HomeEditActivity.this, devicelistener, "")
                                                .editDevice(hubBean,
                                                        m_device.getDev_id(),
                                                        m_device.getDev_name(),
                                                        m_device.getDev_loc(),
                                                        m_device.getDev_cat_name(),
                                                        m_device.getDev_type() + "",
                                                        m_device.getDev_dim(),
                                                        "5",
                                                        m_device.getDev_push(),
                                                        m_device.getDev_main(),
                                                        m_device.getDev_cam_id(),
                                                        m_device.getDev_chime());
                                    }
                                    alarmDialog.dismiss();
                                }
                            });
                            alarmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alarmDialog.setCanceledOnTouchOutside(false);
                            // The dialog is shown before button6 gets its listener. This still
                            // works, because the listener is attached in this same call, before
                            // the user can touch the button.
                            alarmDialog.show();
                            /* Cancel */
                            button6.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alarmDialog.dismiss();
                                }
                            });
                            break;
                        case PushNotification:
                            final AlertDialog.Builder builder_push = new AlertDialog.Builder(HomeEditActivity.this);
                            LayoutInflater inflate_push = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View innerView_push = inflate_push.inflate(R.layout.dialogtitle, null);
                            // editDevice below replaces only the push argument: "alarm" for button
                            // 1 and "always" for button 2. push_flag records which one, so the
                            // reply can set the label and m_device.
                            flag = "PushNotification";

                            Button button_1 = innerView_push.findViewById(R.id.button1);
                            Button button_2 = innerView_push.findViewById(R.id.button2);
                            Button button_3 = innerView_push.findViewById(R.id.button3);
                            builder_push.setView(innerView_push);
                            builder_push.setCancelable(false);
                            final Dialog push_dialog = builder_push.create();
                            /* 响应click */
                            button_1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    push_flag = true;
                                    if (m_device != null && hubBean != null) {
                                        new DeviceValues(HomeEditActivity.this, devicelistener, "")
                                                .editDevice(hubBean,
                                                        m_device.getDev_id(),
                                                        m_device.getDev_name(),
                                                        m_device.getDev_loc(),
                                                        m_device.getDev_cat_name(),
                                                        m_device.getDev_type() + "",
                                                        m_device.getDev_dim(),
                                                        m_device.getDev_alarm(),
                                                        "alarm",
                                                        m_device.getDev_main(),
                                                        m_device.getDev_cam_id(),
                                                        m_device.getDev_chime());
                                    }
                                    push_dialog.dismiss();
                                }
                            });
                            button_2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    push_flag = false;
                                    if (m_device != null && hubBean != null) {
                                        new DeviceValues(HomeEditActivity.this, devicelistener, "")
                                                .editDevice(hubBean,
                                                        m_device.getDev_id(),
                                                        m_device.getDev_name(),
                                                        m_device.getDev_loc(),
                                                        m_device.getDev_cat_name(),
                                                        m_device.getDev_type() + "",
                                                        m_device.getDev_dim(),
                                                        m_device.getDev_alarm(), /* alarmMode */
                                                        "always",
                                                        m_device.getDev_main(),
                                                        m_device.getDev_cam_id(),
                                                        m_device.getDev_chime());
                                    }
                                    push_dialog.dismiss();
                                }
                            });
                            push_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            push_dialog.setCanceledOnTouchOutside(false);
                            // Button 3 only closes the dialog. Since flag is already
                            // "PushNotification", a later successful reply for another command
                            // still redraws the push cell from push_flag.
                            push_dialog.show();
                            /*点击响应*/
                            button_3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    push_dialog.dismiss();
                                }
                            });
                            break;
                        // Asks whether the light can dim. Each answer saves dev_dim locally at
                        // once, sends editDevice with the new value, and swaps the grid's adapter:
                        // "0" gives the six-cell set and "1" the nine-cell set. It does not wait
                        // for the server reply.
                        case Dim:
                            AlertDialog.Builder builder_ = new AlertDialog.Builder(HomeEditActivity.this);
                            builder_.setTitle(res.getString(R.string.dim_control_title));
                            builder_.setMessage(res.getString(R.string.dim_control_prompt));
                            builder_.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_device.setDev_dim("0");
                                    if (m_device != null && hubBean != null) {
                                        new DeviceValues(HomeEditActivity.this, devicelistener, "")
                                                .editDevice(hubBean,
                                                        m_device.getDev_id(),
                                                        m_device.getDev_name(),
                                                        m_device.getDev_loc(),
                                                        m_device.getDev_cat_name(),
                                                        m_device.getDev_type() + "",
                                                        "0",
                                                        m_device.getDev_alarm(),
                                                        m_device.getDev_push(),
                                                        m_device.getDev_main(),
                                                        m_device.getDev_cam_id(),
                                                        m_device.getDev_chime());
                                    }
                                    // The new adapter goes only to the GridView. The adapter field
                                    // still points to the adapter built in onCreate, and
                                    // deleteZonePhoto notifies that field, which is only used in
                                    // zone mode.
                                    GridView grid = findViewById(R.id.home_edit);
                                    grid.setAdapter(new GridAdapter(HomeEditActivity.this, R.layout.item_edit, new String[]{
                                            res.getString(R.string.on),
                                            res.getString(R.string.off),
                                            res.getString(R.string.dim),
                                            res.getString(R.string.learn),
                                            res.getString(R.string.rename),
                                            res.getString(R.string.public_delete)},
                                            new String[]{
                                                    Action.On.toString(),
                                                    Action.Off.toString(),
                                                    Action.Dim.toString(),
                                                    Action.Learn.toString(),
                                                    Action.Rename.toString(),
                                                    Action.Delete.toString(),}));
                                }
                            });
                            builder_.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_device.setDev_dim("1");
                                    if (m_device != null && hubBean != null) {
                                        new DeviceValues(HomeEditActivity.this, devicelistener, "")
                                                .editDevice(hubBean,
                                                        m_device.getDev_id(),
                                                        m_device.getDev_name(),
                                                        m_device.getDev_loc(),
                                                        m_device.getDev_cat_name(),
                                                        m_device.getDev_type() + "",
                                                        "1",
                                                        m_device.getDev_alarm(),
                                                        m_device.getDev_push(),
                                                        m_device.getDev_main(),
                                                        m_device.getDev_cam_id(),
                                                        m_device.getDev_chime());
                                    }
                                    GridView grid = findViewById(R.id.home_edit);
                                    grid.setAdapter(new GridAdapter(HomeEditActivity.this, R.layout.item_edit, new String[]{
                                            res.getString(R.string.on),
                                            res.getString(R.string.off),
                                            res.getString(R.string.dim),
                                            res.getString(R.string.dim_up),
                                            res.getString(R.string.dim_down),
                                            res.getString(R.string.change_mode),
                                            res.getString(R.string.learn),
                                            res.getString(R.string.rename),
                                            res.getString(R.string.public_delete)},
                                            new String[]{
                                                    Action.On.toString(),
                                                    Action.Off.toString(),
                                                    Action.Dim.toString(),
                                                    Action.DimUp.toString(),
                                                    Action.DimDown.toString(),
                                                    Action.ChangeMode.toString(),
                                                    Action.Learn.toString(),
                                                    Action.Rename.toString(),
                                                    Action.Delete.toString(),}));
                                }
                            });
                            builder_.show();
                            break;
                        case DimUp:
                            // Dim steps and mode change take the hub straight from application,
                            // not from hubBean. They send status codes "3", "4" and "5", and the
                            // reply goes through devicelistener.
                            new DeviceValues(HomeEditActivity.this, devicelistener, "").setDevice(application.getHubBean(), m_device.getDev_id(), "3");
                            break;
                        case DimDown:
                            new DeviceValues(HomeEditActivity.this, devicelistener, "").setDevice(application.getHubBean(), m_device.getDev_id(), "4");
                            break;
                        case ChangeMode:
                            new DeviceValues(HomeEditActivity.this, devicelistener, "").setDevice(application.getHubBean(), m_device.getDev_id(), "5");
                            break;
                        case Chime:
                            // Chime dialog. Unlike the others it is cancelable with back, and its
                            // two buttons send chime "0" or "1" while keeping every other device
                            // field unchanged.
                            final AlertDialog.Builder builder_chime = new AlertDialog.Builder(HomeEditActivity.this);
                            LayoutInflater inflate_chime = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View innerView_chime = inflate_chime.inflate(R.layout.dialog_chime, null);
                            flag = "Chime";
                            Button buttonNO = innerView_chime.findViewById(R.id.buttonNO);
                            Button buttonYES = innerView_chime.findViewById(R.id.buttonYES);
                            builder_chime.setView(innerView_chime);
                            builder_chime.setCancelable(true);
                            final Dialog chime_dialog = builder_chime.create();
                            buttonNO.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This button sends chime "0" and sets chime_flag to true,
                                    // which the reply handler turns into the disabled icon, the
                                    // disabled label and dev_chimes[0].
                                    chime_flag = true;
                                    if (m_device != null && hubBean != null) {
                                        new DeviceValues(HomeEditActivity.this, devicelistener, "")
                                                .editDevice(hubBean,
                                                        m_device.getDev_id(),
                                                        m_device.getDev_name(),
                                                        m_device.getDev_loc(),
                                                        m_device.getDev_cat_name(),
                                                        m_device.getDev_type() + "",
                                                        m_device.getDev_dim(),
                                                        m_device.getDev_alarm(),
                                                        m_device.getDev_push(),
                                                        m_device.getDev_main(),
                                                        m_device.getDev_cam_id(),
                                                        "0");
                                    }
                                    chime_dialog.dismiss();
                                }
                            });
                            buttonYES.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This button sends chime "1" and clears chime_flag, which the
                                    // reply handler turns into the enabled icon, the enabled label
                                    // and dev_chimes[1].
                                    chime_flag = false;
                                    if (m_device != null && hubBean != null) {
                                        new DeviceValues(HomeEditActivity.this, devicelistener, "")
                                                .editDevice(hubBean,
                                                        m_device.getDev_id(),
                                                        m_device.getDev_name(),
                                                        m_device.getDev_loc(),
                                                        m_device.getDev_cat_name(),
                                                        m_device.getDev_type() + "",
                                                        m_device.getDev_dim(),
                                                        m_device.getDev_alarm(),
                                                        m_device.getDev_push(),
                                                        m_device.getDev_main(),
                                                        m_device.getDev_cam_id(),
                                                        "1");
                                    }
                                    chime_dialog.dismiss();
                                }
                            });
                            chime_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            chime_dialog.show();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Rename设备/分区后回调
     */
    private Handler renamHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    renameFlag = true;
                    break;
                case 1:
                    showAlertDialog(HomeEditActivity.this, res.getString(R.string.rename_success_prompt));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 删除设备显示
     */
    private void deleteDeviceShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeEditActivity.this);
        builder.setTitle(res.getString(R.string.delete_device_title));
        builder.setMessage(res.getString(R.string.delete_device_prompt));
        builder.setIcon(null);
        builder.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dao != null) {
                    dao.deleteDevice(m_device.getDev_id());
                }
                deleteFlag = true;
                if (m_device != null && hubBean != null) {
                    new DeviceValues(HomeEditActivity.this, devicelistener, "")
                            .deleteDevice(hubBean, m_device.getDev_id(), m_device.getDev_type() + "");
                }
            }
        });
        builder.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    /**
     * 删除分区显示
     */
    private void deleteZoneShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeEditActivity.this);
        builder.setTitle(res.getString(R.string.delete_zone_title));
        builder.setMessage(res.getString(R.string.delete_zone_prompt));
        builder.setIcon(null);
        builder.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (userBean != null && hubBean != null && dao != null && zone != null) {
                    dao.deleteZone(userBean.getUser_email(), hubBean.getHub_id(), zone.getZoneId());
                    dao.deleteDevice(zone.getZoneId());
                    File file = new File(getFilesDir() + File.separator + fileNameStr);
                    if (file.exists()) {
                        file.delete();
                    }
                    finish();
                }
            }
        });
        builder.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    /**
     * On yes it acts only if the private photo file exists. It deletes the file, recycles and
     * clears the cached bitmap, then redraws the grid, so getIcon finds no bitmap and no file and
     * shows the folder icon.
     */
    private void deleteZonePhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeEditActivity.this);
        builder.setTitle(res.getString(R.string.delete_zone_photo_title));
        builder.setMessage(res.getString(R.string.delete_zone_photo_prompt));
        builder.setIcon(null);
        builder.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(getFilesDir() + File.separator + fileNameStr);
                if (file.exists()) {
                    file.delete();
                    if (bmp != null) {
                        bmp.recycle();
                        bmp = null;
                    }
                    adapter.notifyDataSetChanged();
                    showAlertDialog(HomeEditActivity.this, res.getString(R.string.delete_zone_photo_success_prompt));
                }
            }
        });
        builder.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    /**
     * Photo flow. Request 1 (camera) crops tempFile once a photo was taken, and requests 2 and 2001 (gallery) crop the
     * returned Uri, each at size 300. Request 3 returns the cropped bitmap in the "data" extra.
     * Request 2004 goes to GetPhoto.handleAddPicKitKat. The super call runs last for every code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constant.PHOTO_REQUEST_TAKEPHOTO:
                if (tempFile != null && resultCode == RESULT_OK) {
                    GetPhoto.startPhotoZoom(HomeEditActivity.this, Uri.fromFile(tempFile), Constant.PHOTO_SIZE);
                }
                break;
            case Constant.PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    GetPhoto.startPhotoZoom(HomeEditActivity.this, data.getData(), Constant.PHOTO_SIZE);
                }
                break;
            case Constant.PHOTO_REQUEST_CUT:
                if (data != null) {
                    // The bitmap is cached and the grid refreshed before the file is written, so
                    // the new photo shows even if saving it fails below.
                    bmp = data.getParcelableExtra("data");
                    adapter.notifyDataSetChanged(); /*更新Gridview*/
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap bitmap = extras.getParcelable("data");
                        FileOutputStream fos;
                        try {
                            // MODE_PRIVATE replaces any earlier file with this name. JPEG at
                            // quality 100 keeps the most detail and the largest file size.
                            fos = mContext.openFileOutput(fileNameStr, Context.MODE_PRIVATE);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            adapter.notifyDataSetChanged();/*更新Gridview*/
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the save attempt, even when the write threw, because the
                        // exception is caught above. It removes the external captures so that only
                        // the private copy is left.
                        deleteLocalPic();/*删除图片*/
                    }
                }
                break;
            case Constant.PHOTO_PICKED_WITH_DATA:
                if (data != null) {
                    GetPhoto.startPhotoZoom(HomeEditActivity.this, data.getData(), Constant.PHOTO_SIZE);
                }
                break;
            case Constant.PHOTO_PICKED_WITH_DATA_KITKAT: /*智能手机4.4版本以上 Gellery*/
                if (data != null) {
                    GetPhoto.handleAddPicKitKat(res, this, data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Deletes every entry directly inside the capture folder. listFiles returns null if the path
     * is not a directory or cannot be read, and then nothing is deleted.
     */
    private void deleteLocalPic() {
        File[] list;
        if (snapFolder != null && snapFolder.exists()) {
            list = snapFolder.listFiles();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    list[i].delete();
                }
            }
        }
    }

    /**
     * Shared by every device command except Learn. Each reply goes to getDeviceResult, which tells
     * replies apart only through the activity's flag fields.
     */
    private AsyncTaskListener devicelistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getDeviceResult(result);
        }
    };

    /**
     * device 指令回调
     *
     * @param result
     */
    private void getDeviceResult(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            int statusCode = obj.getInt("errno");
            if (statusCode == 0) {
                /*删除设备*/
                if (deleteFlag) {
                    openActivity(MainActivity.class, null);
                    finish();
                }
                /* Rename*/
                else if (renameFlag) {
                    showAlertDialog(HomeEditActivity.this, res.getString(R.string.rename_success_prompt));
                    renameFlag = false;
                } else {
                    /* "PushNotification"回调  动态更新status*/
                    if (flag.equals("PushNotification")) {
                        // Cells are found by the tags getView gives them. getView builds a new
                        // view each time and sets the tag again, so the lookup finds the cell
                        // currently on screen.
                        TextView push_status = (TextView) home_edit.findViewWithTag("pushCell").findViewById(R.id.statusTextView);
                        if (push_flag) {
                            push_title = res.getString(R.string.device_edit_during_alarm);
                            // m_device is updated only here, after success, so it keeps the value
                            // the server accepted. Later editDevice calls resend this value.
                            m_device.setDev_push("alarm");
                        } else {
                            push_title = res.getString(R.string.device_edit_always);
                            m_device.setDev_push("always");
                        }
                        push_status.setVisibility(View.VISIBLE);
                        push_status.setText(push_title);
                    } else if (flag.equals("AlarmSettings")) {/*  "AlarmSettings"回调 */
                        /* 获取对应的TextView控件 & 更新Alarm view*/
                        TextView alarm_status = (TextView) home_edit.findViewWithTag("alarmCell").findViewById(R.id.statusTextView);
                        ImageView alarm_icon = (ImageView) home_edit.findViewWithTag("alarmCell").findViewById(R.id.status_icon);
                        if (alarm_flag.equals("1")) {
                            alarm_icon.setImageResource(R.drawable.home_arm_away);
                        } else if (alarm_flag.equals("2")) {
                            alarm_icon.setImageResource(R.drawable.home_arm_away_arm_home);
                        } else if (alarm_flag.equals("3")) {
                            alarm_icon.setImageResource(R.drawable.home_instant_alarm);
                        } else if (alarm_flag.equals("5")) {
                            alarm_icon.setImageResource(R.drawable.home_never_alarm);
                        }
                        alarm_status.setVisibility(View.VISIBLE);
                        // Maps the sent mode to its label; for example "2" gives index 1, the arm
                        // home and away text. The value is also saved into m_device, so later
                        // edits resend the new mode.
                        alarm_status.setText(alarmSettingList[Integer.parseInt(alarm_flag) - 1]);
                        m_device.setDev_alarm(alarm_flag);/*更新本地DeviceBean alarm状态*/
                    } else if (flag.equals("Chime")) {/* "Chime"回调 */
                        /* 获取对应的TextView控件 & 更新Chime view*/
                        TextView chime_status = (TextView) home_edit.findViewWithTag("chimeCell").findViewById(R.id.statusTextView);
                        ImageView chime_icon = (ImageView) home_edit.findViewWithTag("chimeCell").findViewById(R.id.status_icon);
                        if (chime_flag) {
                            chime_icon.setImageResource(R.drawable.home_chime_off);
                            chime_title = res.getString(R.string.device_edit_disabled);
                            m_device.setDev_chime(dev_chimes[0]);
                        } else {
                            chime_icon.setImageResource(R.drawable.home_chime_on);
                            chime_title = res.getString(R.string.device_edit_enabled);
                            m_device.setDev_chime(dev_chimes[1]);
                        }
                        chime_status.setVisibility(View.VISIBLE);
                        chime_status.setText(chime_title);
                    }
                }
            } else {
                showAlertDialog(HomeEditActivity.this, obj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only Learn uses this listener, because its reply needs different parsing than other
     * commands.
     */
    private AsyncTaskListener pairlistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getPairResult(result);
        }
    };

    /**
     * pair 指令回调
     *
     * @param result
     */
    private void getPairResult(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            int statusCode = obj.getInt("errno");
            if (statusCode == 0) {
                JSONObject jsonObject = obj.getJSONObject("data");
                String newDevId = jsonObject.getString("dev_id");
                Log.i("newDevId", newDevId);
                if ((m_device != null && m_device.getDev_type() >= 4 && m_device.getDev_type() <= 7)
                        || m_device.getDev_type() == 9 || m_device.getDev_type() == 11) {
                    /* 新dev_id和老dev_id不一样时更新dev_id */
                    if (!newDevId.equals(m_device.getDev_id())) {
                        learnedDevId = newDevId;
                        new DeviceValues(HomeEditActivity.this, updatelistener, "")
                                .updateDeviceId(hubBean, m_device.getDev_id(), newDevId);
                    }
                }
            } else {
                showAlertDialog(HomeEditActivity.this, statusCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the reply to updateDeviceId. It is used only after a Learn that returned a new
     * device id.
     */
    private AsyncTaskListener updatelistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getUpdateResult(result);
        }
    };

    /**
     * errno 0 shows the learning success prompt; any other code shows an alert for that code. A
     * malformed reply is only logged.
     */
    private void getUpdateResult(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            int statusCode = obj.getInt("errno");
            if (statusCode == 0) {
                // Later commands from this screen go to the new id.
                m_device.setDev_id(learnedDevId);
                showAlertDialog(HomeEditActivity.this, res.getString(R.string.learning_success_prompt));
            } else {
                showAlertDialog(HomeEditActivity.this, statusCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图标
     *
     * @param status
     * @param iconImage
     * @param photoImage
     * @param layoutParams
     */
    private void getIcon(String status,
                         ImageView iconImage,
                         ImageView photoImage,
                         LayoutParams layoutParams) {
        if (status.contains(" ")) {
            status = status.replaceAll(" ", "");
        }

        if (status.contains("?")) {
            status = status.replace("?", "");
        }
        Action action = Action.valueOf(status);
        int local_image = 0;

        switch (action) {
            case On:
                local_image = R.drawable.home_light_on;
                break;
            case ApplianceOn:
                local_image = R.drawable.home_appliance_on;
                break;
            case Off:
                local_image = R.drawable.home_light_off;
                break;
            case ApplianceOff:
                local_image = R.drawable.home_appliance_off;
                break;
            case Learn:
                local_image = R.drawable.home_learn;
                break;
            case Rename:
                local_image = R.drawable.home_rename;
                break;
            case Activate:
                local_image = R.drawable.ic_appliances;
                break;
            case Delete:
                local_image = R.drawable.home_delete;
                break;
            case AlarmSettings:/*初始化gridview*/
                if (m_device != null) {
                    if (m_device.getDev_alarm().equals("1")) {
                        local_image = R.drawable.home_arm_away;
                    } else if (m_device.getDev_alarm().equals("2")) {
                        local_image = R.drawable.home_arm_away_arm_home;
                    } else if (m_device.getDev_alarm().equals("3")) {
                        local_image = R.drawable.home_instant_alarm;
                    } else if (m_device.getDev_alarm().equals("5")) {
                        local_image = R.drawable.home_never_alarm;
                    }
                }
                break;
            case PushNotification:
                local_image = R.drawable.home_pushnotification_icon;
                break;
            case Chime:
                if (m_device.getDev_chime().equals("0")) {
                    local_image = R.drawable.home_chime_off;
                } else {
                    local_image = R.drawable.home_chime_on;
                }
                break;
            case Dim:
                if (m_device.getDev_dim().equals("0")) {
                    local_image = R.drawable.home_disable_dimmer;
                } else {
                    local_image = R.drawable.home_enable_dimmer;
                }
                break;
            case DimUp:
                local_image = R.drawable.home_dim_up;
                break;
            case DimDown:
                local_image = R.drawable.home_dim_down;
                break;
            case ChangeMode:
                local_image = R.drawable.home_rename;
                break;
            case Photo:
                if (bmp != null) {
                    iconImage.setVisibility(View.GONE);
                    photoImage.setVisibility(View.VISIBLE);
                    photoImage.setImageBitmap(bmp);
                } else {
                    try {
                        File file = new File(getFilesDir() + File.separator + fileNameStr);
                        if (file.exists()) {/*默认地址*/
                            iconImage.setVisibility(View.GONE);
                            photoImage.setVisibility(View.VISIBLE);
                            FileInputStream is = openFileInput(fileNameStr);
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // Full resolution with RGB_565, which uses two bytes per pixel instead
                            // of four. The decoded bitmap is kept in bmp, so later redraws skip
                            // the file.
                            opts.inJustDecodeBounds = false;
                            opts.inSampleSize = 1;
                            opts.inPreferredConfig = Bitmap.Config.RGB_565;
                            opts.inPurgeable = true;
                            opts.inInputShareable = true;
                            bmp = BitmapFactory.decodeStream(is, null, opts);
                            is.close();
                            photoImage.setImageBitmap(bmp);
                        } else {
                            iconImage.setVisibility(View.VISIBLE);
                            photoImage.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        iconImage.setVisibility(View.VISIBLE);
                        photoImage.setVisibility(View.GONE);
                    }
                }
                // The folder drawable is set on the icon view even when the photo is shown, but
                // while the photo is visible that icon view is hidden, so it appears only when
                // there is no photo.
                local_image = R.drawable.zone_folder;
                break;
        }
        iconImage.setImageResource(local_image);
    }

    /**
     * 获取屏幕的尺寸
     *
     * @param display
     * @return
     */
    private static Point getDisplaySize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Adapter over two parallel arrays: visible labels and hidden Action names. The constructors
     * differ only in which status strings they keep; the context and row layout arguments are not
     * stored. getView inflates a new view on every call and does not reuse convertView.
     */
    class GridAdapter extends BaseAdapter {
        String zone_;
        String[] objects;
        String[] objects_hidden;
        String alarm_status;
        String push_status;
        String chime_status;
        /**
         * Position of the push cell when only push status is given: 1 for type 13 and 0 for types
         * 7 and 10. With the three-status constructor it stays 0 and is not read.
         */
        int push_status_index;

        public GridAdapter(Context c, int rowResourceId, String[] objects, String[] objects_hidden) {
            this.objects = objects;
            this.objects_hidden = objects_hidden;
        }

        public GridAdapter(Context c, int rowResourceId, String[] objects, String[] objects_hidden, String push_status, int push_status_index) {
            this.objects = objects;
            this.objects_hidden = objects_hidden;
            this.push_status = push_status;
            this.push_status_index = push_status_index;
        }

        public GridAdapter(Context c,
                           int rowResourceId,
                           String[] objects,
                           String[] objects_hidden,
                           String alarm_status,
                           String push_status,
                           String chime_status) {
            this.objects = objects;
            this.alarm_status = alarm_status;
            this.push_status = push_status;
            this.chime_status = chime_status;
            this.objects_hidden = objects_hidden;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_edit, null, false);
            LinearLayout rellayout = view.findViewById(R.id.rellayout);
            // Each cell is a third of the screen: for example a width of 1080 gives 359 by 360
            // pixels, one pixel narrower than it is tall.
            LayoutParams layoutParams = new LayoutParams(width / 3 - 1, width / 3);
            rellayout.setLayoutParams(layoutParams);
            rellayout.setBackgroundResource(R.drawable.tap_sel_bg);

            ImageView status_icon = view.findViewById(R.id.status_icon);
            ImageView photo_icon = view.findViewById(R.id.status_icon_round);
            getIcon(objects_hidden[position], status_icon, photo_icon, layoutParams);

            TextView edit_Text = view.findViewById(R.id.edit_Text);
            TextView edit_Text2 = view.findViewById(R.id.edit_Text2);
            edit_Text.setText(objects[position]); /* 前端界面 */
            // The hidden Action name is stored in this second TextView so that the click listener
            // can read it back and recover the Action.
            edit_Text2.setText(objects_hidden[position]); /* 后台System */

            /* 初始化Gridview时填充curr数据 */
            if (alarm_status != null && position < 3) {
                TextView status = view.findViewById(R.id.statusTextView);
                status.setVisibility(View.VISIBLE);
                if (position == 0) {
                    // Modes 1, 2, 3 and 5 get a label. Any other number leaves the status text
                    // empty but still visible.
                    switch (Integer.parseInt(alarm_status)) {
                        case 1:
                            status.setText(res.getString(R.string.device_edit_arm_away_only));
                            break;
                        case 2:
                            status.setText(res.getString(R.string.device_edit_arm_home_away));
                            break;
                        case 3:
                            status.setText(res.getString(R.string.device_edit_instant_alarm));
                            break;
                        case 5:
                            status.setText(res.getString(R.string.device_edit_disabled));
                            break;
                    }
                    view.setTag("alarmCell");
                } else if (position == 1) {
                    if (push_status.contains("alarm")) {
                        status.setText(res.getString(R.string.device_edit_during_alarm));
                    } else if (push_status.contains("always")) {
                        status.setText(res.getString(R.string.device_edit_always));
                    }
                    view.setTag("pushCell");
                } else {/*position = 2*/
                    if (Integer.parseInt(chime_status) == 0) {
                        status.setText(res.getString(R.string.device_edit_disabled));
                    } else {
                        status.setText(res.getString(R.string.device_edit_enabled));
                    }
                    view.setTag("chimeCell");
                }
            } else if (push_status != null && position < 3 && position == push_status_index) {
                TextView status = view.findViewById(R.id.statusTextView);
                status.setVisibility(View.VISIBLE);
                if (push_status.contains("alarm")) {
                    status.setText(res.getString(R.string.device_edit_during_alarm));
                } else if (push_status.contains("always")) {
                    status.setText(res.getString(R.string.device_edit_always));
                }
                view.setTag("pushCell");
            }
            return view;
        }

        @Override
        public int getCount() {
            // The cell count comes from the visible labels, so objects_hidden must be at least as
            // long, or getView reads past its end.
            return objects.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Constant names must match the hidden strings exactly, because both the click handler and
     * getIcon turn the text back into an Action with valueOf.
     */
    private enum Action {
        On, Off, Learn, Rename, Delete, Activate, AlarmSettings, PushNotification, Dim, DimUp, DimDown, ChangeMode, Chime, Photo,
        ApplianceOn, ApplianceOff
    }

    /**
     * The hardware back key follows the same rule as the title back button. With zones on the home
     * page it opens MainActivity and closes this screen; otherwise it only closes. It always
     * consumes the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (application != null && application.isShowZones()) {/*首页分区*/
                openActivity(MainActivity.class, null);
                finish();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
