/*
 * Shows a three-entry menu for one camera: recordings on the camera's SD card (position 0),
 * locally saved videos (1) and snapshots (2). getDataFromOther reads the camera's name, UID, user
 * and password from the intent and its last known status from the application. A failed status
 * shows a dialog that closes the screen. Status updates that BridgeService delivers to
 * BSMsgNotifyData are passed to PPPPMsgHandler. The handler updates isonline and the application's
 * cached status, then shows the same dialog on failure.
 */
package com.ralvaren.activity.more.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.adapter.MenuAdapter;
import com.ralvaren.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalRecords extends BaseActivity implements BridgeService.IpcamClientInterface {
    private static final String STR_MSG_PARAM = "msgparam";
    private static final String STR_DID = "did";
    List<String> titlelist;
    String[] list = new String[3];
    private MenuAdapter menuAdapter;
    /**
     * Row tapped last. It is reset to white on the next tap so only one row stays highlighted.
     */
    View prev = null;
    File SnapFolderFile;
    File[] imageFiles;
    private String strDID;
    private String strName;
    private String strPwd;
    private String strUser;
    private int camerastatus;
    private boolean isonline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_records);
        publicBack(this);
        commonTitle(res.getString(R.string.localrecords_title));
        titleStyle("gone");

        getDataFromOther();

        titlelist = new ArrayList();
        titlelist.add(0, "Videos on SD Card (Camera)");
        titlelist.add(1, res.getString(R.string.video_records_title));
        titlelist.add(2, res.getString(R.string.snapshots_title));
        ListView listView = findViewById(R.id.listViewRecords);
        menuAdapter = new MenuAdapter(this, titlelist);
        listView.setAdapter(menuAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(prev!=null){
                    prev.setBackgroundColor(Color.WHITE);
                }
                view.setBackgroundColor(getResources().getColor(R.color.unfocused));
                prev = view;
                // Nothing opens without a logged-in user, because the local folders are named
                // after the user's email.
                if(application!=null&&application.getUserBean()!=null){
                    Bundle bundle = new Bundle();
                    bundle.putInt("position",position);
                    if (position==1){
                        // For a user a@b this resolves to <external storage>/Skylink/a@b/Video.
                        // The Video folder itself is not created here.
                        SnapFolderFile = getUserFolder("/Video");
                        Intent intent = new Intent(getApplicationContext(), VediosList.class);
                        intent.putExtra("imagefolder", SnapFolderFile.getAbsolutePath());
                        startActivity(intent);
                    }else if(position==2){
                        SnapFolderFile = getUserFolder("/SnapShots");
                        Intent intent = new Intent(getApplicationContext(), SnapShotList.class);
                        intent.putExtra("imagefolder", SnapFolderFile.getAbsolutePath());
                        startActivity(intent);
                    }else {
                        // Position 0 opens SD-card playback with the camera's credentials and its
                        // last known status.
                        Intent intent = new Intent(getApplicationContext(), PlayBackTFActivity.class);
                        intent.putExtra("camera_name", strName);
                        intent.putExtra("cameraid", strDID);
                        intent.putExtra("camera_pwd", strPwd);
                        intent.putExtra("camera_user", strUser);
                        intent.putExtra("pppp_status", camerastatus);
                    startActivity(intent);
                    }
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        }

    private void getDataFromOther(){
        Intent intent = getIntent();
        strName = intent.getStringExtra("camera_name");
        strDID = intent.getStringExtra("cameraid");
        strPwd = intent.getStringExtra("camera_pwd");
        strUser = intent.getStringExtra("camera_user");
        // Status cached by the application for this UID, so the failure check works before any new
        // notification arrives.
        camerastatus = application.getCameraUIDStatus(strDID);
        // status codes 3 to 8 mean the camera connection failed
        if(camerastatus==3||camerastatus==4||camerastatus==5||camerastatus==6||camerastatus==7||camerastatus==8){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Camera Connect Failed");
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create().show();
        }
        Log.d("info","PlayBackTFActivity  strName:"+strName+" strDID:"+strDID+" strUser:"+strUser);
    }

    /**
     * Builds <external storage>/Skylink/<user email><folder>. mkdir creates only the email folder,
     * not the returned child folder.
     */
    private File getUserFolder(String folder) {
        String folder_main = Environment.getExternalStorageDirectory().toString();
        File f = new File(folder_main + "/Skylink/" + application.getUserBean().getUser_email());
        if (!f.exists()) {
            f.mkdir();
        }
        String newdir = f.getAbsolutePath();
        File file = new File(newdir + folder);
        return file;
    }

    @Override public void CameraStatus(String did, int status) {

    }

    /**
     * Packs the notification type, parameter and UID into a Message so PPPPMsgHandler handles it
     * on the thread the handler was created on.
     */
    @Override public void BSMsgNotifyData(String did, int type, int param) {
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;
        bd.putInt(STR_MSG_PARAM, param);
        bd.putString(STR_DID, did);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
    }

    @Override public void BSSnapshotNotify(String did, byte[] bImage, int len) {

    }

    @Override public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {

    }

    private Handler PPPPMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            int msgParam = bd.getInt(STR_MSG_PARAM);
            int msgType = msg.what;
            String did = bd.getString(STR_DID);
            // type 0 carries the connection status
            if (msgType == 0) {

                    // Only parameter 2 marks the camera online. Values outside 0 to 8 leave
                    // isonline unchanged.
                    switch (msgParam) {
                        case 0:
                            isonline=false;
                            break;
                        case 1:
                            isonline=false;
                            break;
                        case 2:
                            isonline=true;
                            break;
                        case 3:
                            isonline=false;
                            break;
                        case 4:
                            isonline=false;
                            break;
                        case 5:
                            isonline=false;
                            break;
                        case 6:
                            isonline=false;
                            break;
                        case 7:
                            isonline=false;
                        case 8:
                            isonline=false;
                            break;
                    }
                    // The application copy lets other screens see the newest status for this UID.
                    camerastatus = msgParam;
                    application.setCameraUIDStatus(did,msgParam);
                    if(camerastatus==3||camerastatus==4||camerastatus==5||camerastatus==6||camerastatus==7||camerastatus==8){
                        AlertDialog.Builder builder = new AlertDialog.Builder(LocalRecords.this);
                        builder.setMessage("Camera Connect Failed");
                        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create().show();
                    }

            }
        }
    };
}
