/*
 * Pairs a camera with the phone's current Wi-Fi network by playing the password and a short suffix
 * of the access point's BSSID as a multi-frequency sound, while the IoTManagerNative
 * smart-connection broadcast sends the same SSID and password. onCreate reads the connected
 * network and computes that suffix in getWifi. The send button plays the sound through sendSonic
 * and picks an auth mode in setSmartLink. When playback ends, the listener stops the broadcast and
 * starts a native search that runs for SEARCH_TIME, collecting results into listAdapter through
 * the BridgeService callback. The handler then lists the cameras, and picking one opens
 * CameraAddPreview.
 */
package com.ralvaren.activity.more.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.adapter.SearchListAdapter;
import com.ralvaren.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mediatek.android.IoTManager.IoTManagerNative;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

import vstc2.nativecaller.NativeCaller;

public class AddCameraByVoice extends BaseActivity implements
        View.OnClickListener, BridgeService.AddCameraInterface {
    private VoicePlayer player;
    private VoicePlayer.Listener listener;
    /* WiFi模块变量 */
    private EditText wifeName, wifiPassWord;
    private WifiManager mWifiManager;
    private String wifi_Name;
    private String currentBssid;
    private IoTManagerNative IoTManager;

    /**
     * Auth-mode codes passed to StartSmartConnection; setSmartLink picks one from the scan
     * capabilities of the connected SSID.
     */
    private byte AuthModeOpen = 0;
    private byte AuthModeShared = 1;
    private byte AuthModeAutoSwitch = 2;
    private byte AuthModeWPA = 3;
    private byte AuthModeWPAPSK = 4;
    private byte AuthModeWPANone = 5;
    private byte AuthModeWPA2 = 6;
    private byte AuthModeWPA2PSK = 7;
    private byte AuthModeWPA1WPA2 = 8;
    private byte AuthModeWPA1PSKWPA2PSK = 9;

    /**
     * 发送的 mac 地址后缀
     */
    private String sendMac = null;
    /**
     * Stays empty while Wi-Fi is off, and in that case the send button skips StartSmartConnection.
     */
    private String mConnectedSsid = "";
    /**
     * Starts at 0, the same value as AuthModeOpen, until setSmartLink finds the connected SSID in
     * the scan results.
     */
    private byte mAuthMode;
    private String mAuthString;
    private Button SendButton, CancelButton;
    /**
     * search 3s
     */
    private static final int SEARCH_TIME = 3000;

    private SearchListAdapter listAdapter = null;
    /**
     * Set by searchCamera before a search starts, and reset by startSearch and by an empty result.
     */
    private boolean isSearched;
    private ProgressDialog progressdlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_voicepairing);
        publicBack(this);
        initView();
        listAdapter = new SearchListAdapter(this);
        // Shown by handler message 2 and dismissed by updateThread when the search window closes.
        progressdlg = new ProgressDialog(this);
        progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressdlg.setMessage(getString(R.string.searching_tip));
        player = new VoicePlayer();
        // Initialized before getWifi runs, so the finish() that getWifi may call can stop the
        // connection through the overridden finish.
        IoTManager = new IoTManagerNative();
        IoTManager.InitSmartConnection();
        initListen();
        // wifi 信息获取
        getWifi();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, since the preview takes the slot.
        BridgeService.setAddCameraInterface(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
        }
        // A search still running would show its results on the closed screen.
        updateListHandler.removeCallbacksAndMessages(null);
        // Drops the registration made in onResume, so BridgeService no longer calls back into this
        // closed screen.
        BridgeService.setAddCameraInterface(null);
    }

    private void initView() {
        wifeName = findViewById(R.id.wifi_name);
        wifiPassWord = findViewById(R.id.wifi_password);
        wifiPassWord.requestFocus();
        SendButton = findViewById(R.id.voicepairing_send);
        CancelButton = findViewById(R.id.voicepairing_cancle);
    }

    private void initListen() {
        SendButton.setOnClickListener(this);
        CancelButton.setOnClickListener(this);
        listener = new VoicePlayer.Listener() {

            @Override
            public void onPlayStart() {
            }

            // The smart-connection broadcast only runs while the sound is playing, and the device
            // search begins once both are done.
            @Override
            public void onPlayEnd() {
                if (IoTManager != null) {
                    IoTManager.StopSmartConnection();
                }
                searchCamera();

            }

        };
        player.setListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voicepairing_send:// 音频发送
                // An empty password stops the send before any sound is played or any broadcast is
                // started.
                if (wifiPassWord.getText().toString() == null || wifiPassWord.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(this, "please enter wifi password", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", sendMac + "_______");
                // The sound carries the BSSID suffix from getWifi and the field text, which
                // sendSonic trims before encoding.
                sendSonic(sendMac, wifiPassWord.getText().toString());

                // setSmartLink has to run before the check below, because it fills mConnectedSsid
                // and mAuthMode. The broadcast then targets the all-ones broadcast MAC.
                setSmartLink();
                if (!mConnectedSsid.equals("")) {
                    IoTManager.StartSmartConnection(mConnectedSsid,
                            wifiPassWord.getText().toString().trim(), "FF:FF:FF:FF:FF:FF", mAuthMode);
                }
                InputMethodManager immm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (immm != null) {
                    immm.hideSoftInputFromWindow(getWindow().getDecorView()
                                    .getWindowToken(),
                            0); // 强制隐藏键盘
                }

                break;
            case R.id.voicepairing_cancle:
                // Stops both channels started by the send button and hides the keyboard.
                player.stop();
                if (IoTManager != null)
                    IoTManager.StopSmartConnection();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView()
                                    .getWindowToken(),
                            0); // 强制隐藏键盘
                }
                break;
            default:
                break;
        }

    }

    /**
     * 获取wifi信息
     */
    private void getWifi() {
        WifiManager wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Android reports a UTF-8 SSID wrapped in double quotes, so the quotes are stripped. For
        // "Home" in quotes the length is 6, and the result is Home.
        wifi_Name = wifiInfo.getSSID().toString();
        if (wifi_Name.length() > 2 && wifi_Name.charAt(0) == '\"'
                && wifi_Name.charAt(wifi_Name.length() - 1) == '\"') {
            wifi_Name = wifi_Name.substring(1, wifi_Name.length() - 1);
        }
        wifeName.setText(wifi_Name);
        // Holds the BSSIDs of all scan results, which the loop below narrows down.
        List<ScanResult> list = wifiManager.getScanResults();
        ArrayList<String> macAll = new ArrayList<String>();
        macAll.clear();
        for (int i = 0; i < list.size(); i++) {
            macAll.add(list.get(i).BSSID.toString());
        }
        currentBssid = wifiInfo.getBSSID();
        // When the connection info has no usable BSSID (null, all zeros or empty), the first scan
        // entry with the same SSID supplies one. If none is found, the screen closes.
        if (currentBssid == null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).SSID.toString().equals(wifi_Name)) {
                    currentBssid = list.get(i).BSSID.toString();
                    break;
                }
            }
        } else {
            if (currentBssid.equals("00:00:00:00:00:00")
                    || currentBssid.equals("")) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).SSID.toString().equals(wifi_Name)) {
                        currentBssid = list.get(i).BSSID.toString();
                        break;
                    }

                }
            }
        }
        if (currentBssid == null) {
            finish();
            return;
        }
        String[] currentOctets = currentBssid.split(":");
        // Walks the octets from last to first. At each position j, every other scanned BSSID that
        // differs from the current one at octet j is removed, so the survivors share octets j
        // through 5 with it. Example: current aa:bb:cc:dd:ee:01, with scans of itself,
        // aa:bb:cc:dd:ee:02 and 11:22:33:44:55:01. At j=5 the ...:02 entry is dropped, leaving
        // two. At j=4 the 11:22:... entry is dropped, leaving one, so sendMac becomes ee01.
        for (int j = currentBssid.split(":").length - 1; j > -1; j--) {
            for (int k = macAll.size() - 1; k > -1; k--) {
                if (!currentBssid.equals(macAll.get(k))) {
                    String[] scannedOctets = macAll.get(k).split(":");
                    if (!currentOctets[j].equals(scannedOctets[j])) {
                        macAll.remove(k);
                    }
                }
            }
            // The current BSSID is never removed, so zero survivors happens only when it is
            // missing from the scan list.
            if (macAll.size() == 1 || macAll.size() == 0) {
                if (j == 5) {
                    sendMac = currentOctets[j];
                } else if (j == 4) {
                    sendMac = currentOctets[j] + currentOctets[j + 1];
                } else {
                    // Past the last two octets, this always sends the last three, in the same
                    // forward order as the j == 4 branch.
                    sendMac = currentOctets[3] + currentOctets[4] + currentOctets[5];
                }
                break;
            }
        }
    }

    /**
     * Maps the capabilities string of the connected SSID's scan entry to an auth mode. The checks
     * run from WEP through combined and single PSK to EAP, and the first match returns. For
     * example, a string that lists both WPA-PSK and WPA2-PSK yields AuthModeWPA1PSKWPA2PSK. An
     * entry with none of these flags sets OPEN but the loop keeps going, so a later entry with the
     * same SSID can still set a secured mode.
     */
    private void setSmartLink() {

        mWifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
            mConnectedSsid = wifiinfo.getSSID();
            int nLength = mConnectedSsid.length();
            if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
                mConnectedSsid = mConnectedSsid.substring(1, nLength - 1);
            }
            List<ScanResult> ResultList = mWifiManager.getScanResults();
            int length = ResultList.size();
            boolean mWPA = false;
            boolean mWPA2 = false;
            boolean mWPAEAP = false;
            boolean mWPA2EAPT = false;

            for (int i = 0; i < length; ++i) {
                ScanResult result = ResultList.get(i);
                if (result.SSID.equals(mConnectedSsid)) {
                    // WPA2-PSK does not contain the substring WPA-PSK, so mWPA is true only when
                    // the WPA form is listed.
                    mWPA = result.capabilities.contains("WPA-PSK");
                    mWPA2 = result.capabilities.contains("WPA2-PSK");
                    mWPAEAP = result.capabilities.contains("WPA-EAP");
                    mWPA2EAPT = result.capabilities.contains("WPA2-EAP");
                    if (result.capabilities.contains("WEP")) {
                        mAuthString = "OPEN-WEP";
                        mAuthMode = AuthModeOpen;
                        return;
                    }

                    if (mWPA && mWPA2) {
                        mAuthString = "WPA-PSK WPA2-PSK";
                        mAuthMode = AuthModeWPA1PSKWPA2PSK;
                        return;
                    }
                    if (mWPA2) {
                        mAuthString = "WPA2-PSK";
                        mAuthMode = AuthModeWPA2PSK;
                        return;
                    }
                    if (mWPA) {
                        mAuthString = "WPA-PSK";
                        mAuthMode = AuthModeWPAPSK;
                        return;
                    }
                    if (mWPAEAP && mWPA2EAPT) {
                        mAuthString = "WPA-EAP WPA2-EAP";
                        mAuthMode = AuthModeWPA1WPA2;
                        return;
                    }
                    if (mWPA2EAPT) {
                        mAuthString = "WPA2-EAP";
                        mAuthMode = AuthModeWPA2;
                        return;
                    }
                    if (mWPAEAP) {
                        mAuthString = "WPA-EAP";
                        mAuthMode = AuthModeWPA;
                        return;
                    }
                    mAuthString = "OPEN";
                    mAuthMode = AuthModeOpen;
                }
            }

        }
    }

    @Override
    public void finish() {
        if (IoTManager != null)
            IoTManager.StopSmartConnection();
        super.finish();
    }

    /**
     * 音频编码
     */
    private void sendSonic(String mac, String password) {
        byte[] macByte = null;
        byte[] m_p = null;
        try {
            m_p = HexString2Bytes(mac);
            printHexString(m_p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only 1 to 6 parsed bytes are encoded; a longer result shows a toast and plays nothing.
        if (m_p.length > 6) {
            Toast.makeText(this, "no support", Toast.LENGTH_SHORT).show();
            return;
        }
        // Copies the parsed bytes into macByte unchanged; getWifi yields one to three octets, so
        // ee01 gives {0xEE, 0x01}.
        if (m_p.length == 2) {
            macByte = new byte[]{m_p[0], m_p[1]};
        } else if (m_p.length == 3) {
            macByte = new byte[]{m_p[0], m_p[1],m_p[2]};
        } else if (m_p.length == 4) {
            macByte = new byte[]{m_p[0], m_p[1],m_p[2],m_p[3]};
        } else if (m_p.length == 5) {
            macByte = new byte[]{m_p[0], m_p[1],m_p[2],m_p[3],m_p[4]};
        } else if (m_p.length == 6) {
            macByte = new byte[]{m_p[0], m_p[1],m_p[2],m_p[3],m_p[4],m_p[5]};
        } else if (m_p.length == 1) {
            macByte = new byte[]{m_p[0]};
        }

        // Builds 19 frequencies from 6500 upward in steps of 200, ending at 10100, and hands them
        // to the player before encoding.
        int[] freqs = new int[19];
        freqs[0] = 6500;
        for (int i = 0; i < 18; i++) {
            freqs[i + 1] = freqs[i] + 200;
        }
        player.setFreqs(freqs);
        // Encodes the MAC bytes and the trimmed password together; the listener set in initListen
        // fires when this playback ends.
        player.play(DataEncoder.encodeMacWiFi(macByte, password.trim()), 5, 1000);
    }

    /**
     * Turns two ASCII hex digits into one byte. The first digit is decoded and shifted into the
     * high nibble, and the second fills the low nibble. Because the shifted value's low nibble is
     * zero, the XOR acts as an OR. Example: 'e','e' gives 0xE0 ^ 0x0E = 0xEE.
     */
    private static byte uniteBytes(byte src0, byte src1) {
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0}))
                .byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1}))
                .byteValue();
        byte ret = (byte) (b0 ^ b1);
        return ret;
    }

    /**
     * Reads the string two characters at a time, so the output length is half the input length,
     * rounded down. For example, "ee01" becomes {0xEE, 0x01}.
     */
    private static byte[] HexString2Bytes(String src) {
        byte[] ret = new byte[src.length() / 2];
        byte[] tmp = src.getBytes();
        for (int i = 0; i < src.length() / 2; i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }

    /**
     * Writes each byte to standard output as two upper-case hex digits, padding values below 0x10
     * with a leading zero.
     */
    private static void printHexString(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            System.out.print("aaa" + hex.toUpperCase() + " ");
        }
        System.out.println("");
    }

    /**
     * The first call starts a search. Otherwise the current listAdapter contents are offered again
     * in a dialog with refresh and cancel buttons.
     */
    private void searchCamera() {
        if (isSearched == false) {
            isSearched = true;
            startSearch();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.add_search_result));
            builder.setPositiveButton(getResources().getString(R.string.refresh), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    startSearch();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, Object> itemMap = listAdapter.getItemContent(which);
                    if (itemMap == null) return;
                    String camera_name = (String) itemMap.get("camera_name");
                    String cameraid = (String) itemMap.get("cameraid");
                }
            });
            builder.show();

        }
    }

    /**
     * Clears the old results and queues message 2 to show the progress dialog, then starts the
     * native search. It schedules updateThread to stop the search after SEARCH_TIME, which is 3000
     * ms.
     */
    private void startSearch() {
        listAdapter.ClearAll();
        Message msg = updateListHandler.obtainMessage();
        msg.what = 2;
        updateListHandler.sendMessage(msg);
        isSearched = false;
        new Thread(new SearchThread()).start();
        updateListHandler.postDelayed(updateThread, SEARCH_TIME);
    }

    /**
     * Runs the native start call off the main thread; results arrive through
     * callBackSearchResultData while BridgeService holds this activity.
     */
    private class SearchThread implements Runnable {

        @Override
        public void run() {
            Log.d("tag", "startSearch");
            NativeCaller.StartSearch();
        }

    }

    // 搜索时间结束后停止搜索并刷新结果列表
    Runnable updateThread = new Runnable() {
        // Posted through updateListHandler, so it runs on the thread that created the handler and
        // can safely dismiss the dialog there.
        public void run() {
            NativeCaller.StopSearch();
            progressdlg.dismiss();
            Message msg = updateListHandler.obtainMessage();
            msg.what = 1;
            updateListHandler.sendMessage(msg);
        }
    };

    /**
     * Message 1 means the search window has ended: the results appear in a non-cancelable chooser,
     * or a toast reports that nothing was found. Message 2 shows the progress dialog.
     */
    Handler updateListHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                listAdapter.notifyDataSetChanged();
                if (listAdapter.getCount() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddCameraByVoice.this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.add_search_result));
                    builder.setPositiveButton(getResources().getString(R.string.refresh), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startSearch();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                    builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, Object> itemMap = listAdapter.getItemContent(which);
                            if (itemMap == null) return;
                            // Passes the chosen row's name and UID to CameraAddPreview, together
                            // with a fixed password string and a way code of 2.
                            Intent intent = new Intent(AddCameraByVoice.this, CameraAddPreview.class);
                            String camera_name = (String) itemMap.get("camera_name");
                            String cameraid = (String) itemMap.get("cameraid");
                            intent.putExtra("cameraName", camera_name);
                            intent.putExtra("cameraUID", cameraid);
                            intent.putExtra("cameraPswd", "888888");
                            intent.putExtra("cameraWays", 2);
                            startActivity(intent);
                        }
                    });
                    builder.show();
                } else {
                    showLongToast(res.getString(R.string.add_search_no));
                    isSearched = false;
                }
            }
            if (msg.what == 2) {
                progressdlg.setMessage(getString(R.string.searching_tip));
                progressdlg.show();
            }
        }
    };

    @Override
    public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
        // Each reported device is added to the adapter, but the list only appears after
        // updateThread sends message 1.
        listAdapter.AddCameraVoice(strName,strDeviceID,strIpAddr);
    }
}
