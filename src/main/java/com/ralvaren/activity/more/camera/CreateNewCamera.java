/*
 * Collects a name, password and UID for a new camera and passes them to CameraAddPreview, filling
 * the UID either from a QR scan or from a network search. Scan results come back through
 * onActivityResult, and permission results through handlePermissionResult. A search clears
 * listAdapter, shows a spinner and starts NativeCaller.StartSearch on a worker thread. After
 * SEARCH_TIME, updateThread stops the search and sends message 1 to updateListHandler, which shows
 * the result list or a toast. Devices found in the meantime arrive through
 * callBackSearchResultData, which only works while onResume has registered this screen with
 * BridgeService.
 */
package com.ralvaren.activity.more.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.activity.more.camera.zxing.android.CaptureActivity;
import com.ralvaren.adapter.SearchListAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

public class CreateNewCamera extends BaseActivity implements BridgeService.AddCameraInterface{
    EditText camNameTxt,camPswdTxt,camIdtxt;
    /**
     * False until the first search. While true, the search button reopens the previous results
     * with a refresh option instead of searching again. It is reset only when a search finds
     * nothing.
     */
    private boolean isSearched;
    /**
     * Milliseconds the native search runs before updateThread stops it and shows the results.
     */
    private static final int SEARCH_TIME = 3 * 1000;
    /**
     * Extra key under which the scanner returns its decoded text.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final int ZBAR_SCANNER_REQUEST = 0;
    public static final String SCAN_RESULT = "scan_result";
    /**
     * Request code for the camera permission, matched in handlePermissionResult.
     */
    public static final int REQUEST_GET_CAMERA = 0x124;
    private static final int REQUEST_CODE_SCAN = 0x125;
    /**
     * Holds the search results shared by both result dialogs. It is cleared at the start of each
     * search and filled by callBackSearchResultData.
     */
    private SearchListAdapter listAdapter = null;
    private ProgressDialog progressdlg = null;
    String camName,camPwsd,camUID;

    private String[] cameraPermissions = new String[] {
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_cam_pass);
        publicBack(this);
        commonTitle(res.getString(R.string.create_new_camera_title));
        titleStyle("gone");
        camNameTxt = findViewById(R.id.camNameTxtField);
        camPswdTxt = findViewById(R.id.CamPswdTxtField);
        camIdtxt = findViewById(R.id.camIdTextField);
        listAdapter = new SearchListAdapter(this);
        progressdlg = new ProgressDialog(this);
        progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressdlg.setMessage(getString(R.string.searching_tip));

        findViewById(R.id.camPreviewBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camPwsd = camPswdTxt.getText().toString();
                camName = camNameTxt.getText().toString();
                camUID = camIdtxt.getText().toString();
                Utils.hideSoftInputMode(CreateNewCamera.this,camIdtxt);

                // All three fields must be non-empty. A field holding only spaces still passes,
                // because the text is not trimmed.
                if (camPwsd.length() != 0 && camName.length() != 0 && camUID.length() != 0){
                    startActivity(new Intent(CreateNewCamera.this,CameraAddPreview.class)
                            .putExtra("cameraName",camName)
                            .putExtra("cameraUID",camUID)
                            .putExtra("cameraPswd",camPwsd)
                            .putExtra("cameraWays",1));
                } else {
                    showAlertDialog(CreateNewCamera.this,res.getString(R.string.enter_valid_data_prompt));
                }
            }
        });

        findViewById(R.id.uid_scan_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The scanner needs the camera permission; when it is missing,
                // the scan resumes from handlePermissionResult once it is granted.
                if (checkDangerousPermissions(cameraPermissions)){
                    goScan();
                } else {
                    requestDangerousPermissions(cameraPermissions,REQUEST_GET_CAMERA);
                }

            }
        });

        findViewById(R.id.cam_scan_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                searchCamera();
            }
        });
    }

    /**
     * Must happen before any search starts, or callBackSearchResultData is not routed here and
     * every search comes back empty; on every resume, since the preview takes the slot.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BridgeService.setAddCameraInterface(this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SCAN){
            // Scanned text is read as JSON and its "ID" value is used. If the text is not a JSON
            // object, or has no "ID", uid stays null and the raw text is used instead:
            // {"ID":"AB12"} gives AB12, while plain AB12 gives AB12 unchanged.
            String content = data.getStringExtra(DECODED_CONTENT_KEY);
            String uid = null;
            try {
                JSONObject jsonObject = new JSONObject(content);
                uid = jsonObject.getString("ID");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(uid != null){
                ((EditText)findViewById(R.id.camIdTextField)).setText(uid);
            } else {
                ((EditText)findViewById(R.id.camIdTextField)).setText(content);
            }

        } else {
            // A cancelled result shows the camera-unavailable toast whatever the request code was.
            if (resultCode == RESULT_CANCELED){
                // handle cancel
                showShortToast(res.getString(R.string.camera_unavailable_prompt));
            }
        }

    }

    /**
     * The first tap always searches. Later taps open the dialog on whatever listAdapter currently
     * holds, with Refresh starting a new search.
     */
    private void searchCamera() {
        if (!isSearched) {
            isSearched = true;
            startSearch();
        } else {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setTitle(getResources().getString(R.string.add_search_result));
            dlgAlert.setPositiveButton(getResources().getString(R.string.refresh),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startSearch();
                        }
                    });
            dlgAlert.setNegativeButton(getResources().getString(R.string.cancel),
                    null);
            dlgAlert.setAdapter(listAdapter,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // getItemContent can return null for a row, and then the tap does
                            // nothing.
                            Map<String, Object> m = listAdapter
                                    .getItemContent(whichButton);
                            if (m == null)
                                return;
                            String camName = (String) m.get("camera_name");
                            String camId = (String) m.get("cameraid");
                            ((EditText)findViewById(R.id.camIdTextField)).setText(camId);

                        }
                    });
            dlgAlert.show();
        }
    }

    private void startSearch() {
        // Results are cleared first so the dialog lists only devices found in this round.
        listAdapter.ClearAll();
        progressdlg.setMessage(getString(R.string.searching_tip));
        progressdlg.show();
        // The native start call runs off the main thread. The stop is posted to the handler so it
        // and the result dialog run on the thread that created the handler.
        new Thread(new SearchThread()).start();
        updateListHandler.postDelayed(updateThread, SEARCH_TIME);
    }

    private class SearchThread implements Runnable {
        public void run() {
            Log.d("tag", "startSearch");
            NativeCaller.StartSearch();
        }
    }

    /**
     * Created with no Looper, so it is bound to the thread that builds the activity, and
     * handleMessage runs there. Only message 1, sent by updateThread, is acted on.
     */
    Handler updateListHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                listAdapter.notifyDataSetChanged();
                if (listAdapter.getCount() > 0) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(CreateNewCamera.this);
                    dlgAlert.setTitle(getResources().getString(R.string.add_search_result));
                    dlgAlert.setPositiveButton(getResources().getString(R.string.refresh),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    startSearch();
                                }
                            });
                    dlgAlert.setNegativeButton(getResources().getString(R.string.cancel),
                            null);
                    dlgAlert.setAdapter(listAdapter,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    Map<String, Object> m = listAdapter
                                            .getItemContent(whichButton);
                                    if (m == null)
                                        return;
                                    String camName = (String) m.get("camera_name");
                                    String camId = (String) m.get("cameraid");
                                    ((EditText)findViewById(R.id.camIdTextField)).setText(camId);
                                }
                            });
                    dlgAlert.show();
                } else {
                    // Resetting isSearched makes the next tap search again instead of opening an
                    // empty list.
                    showLongToast(res.getString(R.string.add_search_no));
                    isSearched = false;
                }
            }
        }
    };

    Runnable updateThread = new Runnable() {
        public void run() {
            // Stops the search before the dialog is shown, then hands off to updateListHandler
            // with message 1.
            NativeCaller.StopSearch();
            progressdlg.dismiss();
            Message msg = updateListHandler.obtainMessage();
            msg.what = 1;
            updateListHandler.sendMessage(msg);
        }
    };

    /**
     * Stops a search that is still running when the screen leaves view. A stop already posted to
     * the handler will still fire later, unless the screen is closed first.
     */
    @Override
    protected void onStop() {
        // Dismissing the spinner here keeps it from being left over the screen when the user
        // returns.
        progressdlg.dismiss();
        NativeCaller.StopSearch();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending updateThread and any queued message, so no dialog is built for a
        // destroyed activity.
        updateListHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, final String strIPAddr, int port) {
        // Only the MAC, name and device ID are kept. The type, IP address and port are ignored.
        listAdapter.AddCamera(strMac, strName, strDeviceID);
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted){
        if (requestCode == REQUEST_GET_CAMERA){
            if (granted){
                goScan();
            }
            // The camera request counts as handled whether or not it was granted; a denial just
            // does nothing. Other codes go to the base class.
            return true;
        }
        return super.handlePermissionResult(requestCode,granted);
    }

    private void goScan(){
        // The decoded result returns to onActivityResult under REQUEST_CODE_SCAN.
        Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
        startActivityForResult(intent,REQUEST_CODE_SCAN);
    }

}
