/*
 * Full-screen live view for one camera device, whose id arrives in the launching Intent's "did"
 * extra. NativeCaller starts and stops the stream. BridgeService calls back into this activity
 * with video frames, audio, H.264 packets and status codes, and the activity posts them to
 * main-thread Handlers that draw, report errors or close the screen. Frames are drawn by MyRender
 * on a GLSurfaceView when h264Data is 1, and otherwise decoded into playImg. Snapshot and
 * recording are driven by the isTakepic and isTakeVideo flags, read on the callback thread, and
 * the latest decoded frame goes to mBmp, which worker threads write out as image files. Speaker
 * playback and microphone talk exclude each other.
 */
package com.ralvaren.activity.more.camera;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.AudioPlayer;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.activity.more.camera.utils.CustomBuffer;
import com.ralvaren.activity.more.camera.utils.CustomBufferData;
import com.ralvaren.activity.more.camera.utils.CustomBufferHead;
import com.ralvaren.activity.more.camera.utils.MyRender;
import com.ralvaren.activity.others.CustomAudioRecorder;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.utils.Tools;
import com.ralvaren.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import vstc2.nativecaller.NativeCaller;

public class PlayActivity extends BaseActivity implements
        BridgeService.PlayInterface, CustomAudioRecorder.AudioRecordResult, BridgeService.AddCameraInterface,
        BridgeService.IpcamClientInterface, View.OnClickListener {
    /**
     * Request code passed to requestDangerousPermissions, and the only code handlePermissionResult
     * handles itself; every other code goes to the superclass.
     */
    public static final int REQUEST_CODE_CAMERA = 0x123;
    private static final String STR_DID = "did";
    private static final String STR_MSG_PARAM = "msgparam";
    private static final String USERNAME = "admin";

    /**
     * Device id sent with every NativeCaller request and compared against the did in
     * callBackMessageNotify. It is null when the Intent has no "did" extra.
     */
    private String strDID;
    private String strFilePath;
    private int strFilesize;
    /**
     * Latest frame buffer set by callBackVideoData and read later by mHandler on the main thread,
     * so a newer frame can replace it before the handler runs.
     */
    private byte[] videodata = null;
    private int videoDataLen = 0;
    private int nVideoWidth = 0;
    private int nVideoHeight = 0;
    private GLSurfaceView myGlSurfaceView;
    private ImageView playImg;

    /**
     * Set only here. The watchdog thread exits while exit is false, and both exit and
     * activityCounter stay at their initial values in this file.
     */
    private boolean bDisplayFinished = true;
    private boolean isTakeVideo = false;
    private long videotime = 0;
    private ImageView recordImg;
    private int videoNum = 0;
    private boolean isonline = false;
    private boolean isshow = true;
    private boolean videoFlag = false;
    private boolean haveVideoDatas = false;
    private boolean isCallBack = false;
    private CustomAudioRecorder customAudioRecorder;
    private ImageView micImg;
    private ImageView speakerIm;
    private LinearLayout layoutConnPrompt;
    private LinearLayout toolbarlinearLayout;
    private boolean micOn;
    private boolean speakerOn = false;
    private int speakerOnId;
    private int speakerOffId;
    private int micOnId;
    private int micOffId;
    private int activityCounter = 0;
    private int lastActivityCounter = 0;
    private ImageView snapImg;
    private LinearLayout recImgCol;
    boolean exit = false;
    private boolean streamPaused = false;

    private long startPts;
    private MediaFormat vFormat;
    private Mp4Muxer mMp4Muxer;
    private String tzStr = "GMT+08:00";
    private String timeShow = " ";
    private TextView textTimeStamp;
    GestureDetector detector;
    private boolean starttouch;
    private long time;
    private long time1;
    private MyRender myRender;
    private Button save;
    private Bitmap mBmp;

    /**
     * Both audio objects are built here and then rebuilt in onCreate or handlePermissionResult
     * once permissions are granted. The AudioPlayer always reads from the CustomBuffer it was
     * built with, so the two must be replaced together.
     */
    private CustomBuffer AudioBuffer = new CustomBuffer();
    private AudioPlayer audioPlayer = new AudioPlayer(AudioBuffer);
    /**
     * Set to true by the first non-H.264 frame and never cleared in this class.
     */
    public boolean isJpeg = false;
    /**
     * One check covers all four permissions. checkDangerousPermissions fails if any one is
     * missing, which blocks snapshot, record, speaker and mic alike.
     */
    private String[] cameraPermissions = {"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Start code stamped on each audio packet head before it is queued in AudioBuffer.
     */
    private static final int AUDIO_BUFFER_START_CODE = 0xFF00FF;
    /**
     * Built while the activity object is created, on the main thread, so handleMessage runs on the
     * UI thread. what 1 means a frame for the GL renderer, and what 2 means compressed image bytes
     * for playImg.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The connect prompt is hidden by the first frame of either kind. isOneShow then stays
            // false, so later frames skip this step.
            if (msg.what == 1 || msg.what == 2) {
                if (isOneShow) {
                    layoutConnPrompt.setVisibility(View.GONE);
                    isOneShow = false;
                }
            }
            switch (msg.what) {
                case 1:
                    textTimeStamp.setText(timeShow);
                    // Passes videodata.length, the whole array, together with the width and height
                    // stored when the frame arrived.
                    myRender.writeSample(videodata, videodata.length, nVideoWidth, nVideoHeight);
                    playImg.setVisibility(View.GONE);
                    // The GL view is resized to the full display on every frame, centred both
                    // ways.
                    int width = getWindowManager().getDefaultDisplay().getWidth();
                    int height = getWindowManager().getDefaultDisplay().getHeight();
                    FrameLayout.LayoutParams linearParams3 = new FrameLayout.LayoutParams(width, height);
                    linearParams3.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    myGlSurfaceView.setLayoutParams(linearParams3);
                    break;
                case 2:
                    textTimeStamp.setText(timeShow);
                    Bitmap stitchBmp = null;
                    // Only the first videoDataLen bytes are decoded. If decoding fails, the
                    // message is dropped and the previous image stays on screen.
                    Bitmap stitchBmpCompress = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
                    if (stitchBmpCompress == null) {
                        return;
                    }
                    int width2 = getWindowManager().getDefaultDisplay().getWidth();
                    int height2 = getWindowManager().getDefaultDisplay().getHeight();
                    FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(width2, height2);
                    linearParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    playImg.setLayoutParams(linearParams);
                    // Both orientations scale to the display's current width and height, so the
                    // bitmap always fills the screen without keeping its aspect ratio.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        stitchBmp = Bitmap.createScaledBitmap(stitchBmpCompress, width2, height2, true);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        stitchBmp = Bitmap.createScaledBitmap(stitchBmpCompress, width2, height2, true);
                    }
                    playImg.setVisibility(View.VISIBLE);
                    playImg.setImageBitmap(stitchBmp);
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Cleared by the first frame, or by onPause, and never set back to true in this class.
     */
    private boolean isOneShow = true;
    /**
     * Folder for the current recording's frame files. Only createVideoPathTosave sets it, and it
     * stays null while no user is logged in, so saveVideotoSD writes nothing.
     */
    private File vvSubFolder = null;

    /**
     * Times of the last two ACTION_DOWN events in milliseconds, used by onTouchEvent to detect a
     * double tap.
     */
    long mLastTime = 0;
    long mCurTime = 0;

    public static int getPhoneSDKIntForPlayBack() {
        return Build.BRAND.toLowerCase().contains("") ? 24 : Integer.parseInt(Build.VERSION.SDK);
    }

    /**
     * Returns 1 only when Tools reports total memory of at least 2.8, in its own units, and the
     * SDK level is 23 or higher. Otherwise it returns 0.
     */
    public static int getPhoneMemoryForPlayBack() {
        if (Tools.getPhoneTotalMemory() >= 2.8 && Integer.parseInt(Build.VERSION.SDK) >= 23) {
            return 1;
        }
        return 0;
    }

    /**
     * The order matters. The device id must be read before the stream calls that use it, and the
     * views must be found before the callbacks start posting frames that touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromOther();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.play);

        Log.e("videodate", strFilePath + "strFilesize" + strFilesize + "Tools.getPhoneMemoryForPlayBack()" + Tools.getPhoneMemoryForPlayBack());

        Log.e("videodate", getSysteTotalMemorySize(this) + "");
        Log.e("videodate", getAvailableInternalMemorySize(this) + "");
        Log.e("videodate", getTotalInternalMemorySize(this) + "");

        detector = new GestureDetector(this, new MyGestureListener());
        // Audio objects and the recorder are created only once permission is held. Otherwise
        // customAudioRecorder stays null until handlePermissionResult creates it.
        if (checkDangerousPermissions(cameraPermissions)) {
            AudioBuffer = new CustomBuffer();
            audioPlayer = new AudioPlayer(AudioBuffer);
            customAudioRecorder = new CustomAudioRecorder(this);
        } else {
            requestDangerousPermissions(cameraPermissions, REQUEST_CODE_CAMERA);
        }
        findView();
        iniCamListener();
        // System parameters are requested, then the live stream is started with fixed arguments 10
        // and 3. The frames come back through callBackVideoData.
        NativeCaller.PPPPGetSystemParams(strDID, 4);
        NativeCaller.StartPPPPLivestream(strDID, 10, 3);
    }


    /**
     * Registers this activity as the single BridgeService target for add-camera, play and client
     * callbacks, so camera events reach this screen while it is registered.
     */
    private void iniCamListener() {
        BridgeService.setAddCameraInterface(PlayActivity.this);
        BridgeService.setPlayInterface(PlayActivity.this);
        BridgeService.setIpcamClientInterface(PlayActivity.this);
    }


    /**
     * Returns total system RAM from ActivityManager.MemoryInfo.totalMem, formatted as a readable
     * size string. The result is used only for logging.
     */
    private String getSysteTotalMemorySize(Context c) { // 获得系统总内存
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return Formatter.formatFileSize(c, memoryInfo.totalMem);
    }


    /**
     * Free space on the data partition, computed as available blocks times block size. For
     * example, 1000 blocks of 4096 bytes give 4,096,000 bytes before formatting.
     */
    public static String getAvailableInternalMemorySize(Context context) {
        File path = Environment.getDataDirectory();
        Log.i("zzz", path.getAbsolutePath());
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, availableBlocks * blockSize);
    }

    /**
     * Total size of the data partition, computed as block count times block size and then
     * formatted.
     */
    public static String getTotalInternalMemorySize(Context context) {
        File path = Environment.getDataDirectory();
        Log.i("zzz", path.getAbsolutePath());
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(context, totalBlocks * blockSize);
    }

    /**
     * The first onResume after onCreate does nothing, because streamPaused is still false. Only a
     * resume that follows onPause restarts the stream.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onCreate starts the stream; a pause stops it, so it is started again here.
        if (streamPaused) {
            streamPaused = false;
            NativeCaller.StartPPPPLivestream(strDID, 10, 3);
        }
    }

    /**
     * Leaving the screen stops the stream and any recording. streamPaused tells onResume to
     * restart the stream.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NativeCaller.StopPPPPLivestream(strDID);
        stopTakevideo();
        // The prompt is no longer hidden automatically once the activity has paused.
        isOneShow = false;
        streamPaused = true;
    }

    /**
     * Two ACTION_DOWN events less than 300 ms apart toggle the toolbar. For example, taps at times
     * 1000 and 1200 differ by 200 and toggle it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastTime = mCurTime;
            mCurTime = System.currentTimeMillis();
            if (mCurTime - mLastTime < 300) {
                // Both times are reset so a third quick tap cannot pair with the second. In the
                // example, a tap at 1400 is compared with 0, gives 1400, and does not toggle.
                mCurTime = 0;
                mLastTime = 0;
                if (toolbarlinearLayout.getVisibility() == View.VISIBLE) {
                    toolbarlinearLayout.setVisibility(View.GONE);
                } else {
                    toolbarlinearLayout.setVisibility(View.VISIBLE);
                }

            }
        }
        // Every event still goes to the gesture detector, so a swipe can trigger camera motion
        // even when a tap toggled the toolbar.
        return detector.onTouchEvent(event);

    }

    /**
     * Reads the device id from the "did" extra, the same key as STR_DID.
     */
    private void getDataFromOther() {
        Intent intent = getIntent();
        strDID = intent.getStringExtra("did");
    }


    /**
     * Binds the controls and looks up the four speaker and mic icon ids by drawable name. It also
     * attaches MyRender to the GL surface, and mHandler depends on that renderer being in place.
     */
    private void findView() {
        playImg = findViewById(R.id.playback_img);
        layoutConnPrompt = findViewById(R.id.layout_connect_prompt);
        recImgCol = findViewById(R.id.rec_img_col);
        snapImg = findViewById(R.id.snap_img);
        snapImg.setOnClickListener(this);
        speakerIm = findViewById(R.id.speaker_img);
        speakerIm.setOnClickListener(this);
        micImg = findViewById(R.id.mic_img);
        micImg.setOnClickListener(this);
        recordImg = findViewById(R.id.record_img);
        recordImg.setOnClickListener(this);
        speakerOnId = this.getResources().getIdentifier("speakerenable",
                "drawable", this.getPackageName());
        speakerOffId = this.getResources().getIdentifier("speakerdisable",
                "drawable", this.getPackageName());
        micOnId = this.getResources().getIdentifier("micenable", "drawable",
                this.getPackageName());
        micOffId = this.getResources().getIdentifier("micdisable", "drawable",
                this.getPackageName());

        toolbarlinearLayout = findViewById(R.id.toolBarLinerLayout);
        textTimeStamp = findViewById(R.id.textTimeStamp);
        myGlSurfaceView = findViewById(R.id.myhsurfaceview);

        // The renderer must be set before the first frame reaches mHandler, which calls
        // myRender.writeSample.
        myRender = new MyRender(myGlSurfaceView);

        myGlSurfaceView.setRenderer(myRender);
        save = findViewById(R.id.savepic);
        // This button skips the SD card and permission checks that snap_img performs, and only
        // raises the snapshot flag.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTakepic = true;
            }
        });

    }

    /**
     * Snapshot and record need an SD card and the permissions. Speaker and mic need only the
     * permissions. A missing permission starts a request and leaves the state as it was.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.snap_img:
                if (!Utils.hasSDCard()) {
                    showAlertDialog(this, res.getString(R.string.sd_card_insert_prompt));
                    return;
                }
                // The snapshot is not taken here. The next video callback sees the flag and
                // captures that frame.
                if (checkDangerousPermissions(cameraPermissions)) {
                    isTakepic = true;
                } else {
                    requestDangerousPermissions(cameraPermissions, REQUEST_CODE_CAMERA);
                }
                break;
            case R.id.record_img:
                if (!Utils.hasSDCard()) {
                    showAlertDialog(this, res.getString(R.string.sd_card_insert_prompt));
                    return;
                }
                if (checkDangerousPermissions(cameraPermissions)) {
                    goTakeVideo();
                } else {
                    requestDangerousPermissions(cameraPermissions, REQUEST_CODE_CAMERA);
                }

                break;
            case R.id.speaker_img:
                if (checkDangerousPermissions(cameraPermissions)) {
                    // Turning the speaker on first stops an active talk session, because speaker
                    // and mic are never on together.
                    if (!speakerOn) {
                        speakerOn = !speakerOn;
                        if (micOn) {
                            micImg.setImageResource(micOffId);
                            micOn = false;
                            if (customAudioRecorder != null) {
                                Log.i("info", "stopTalk");
                                customAudioRecorder.StopRecord();
                                NativeCaller.PPPPStopTalk(strDID);
                            }
                        }
                        // The buffer is cleared before playback starts so that stale PCM from an
                        // earlier session is not played.
                        AudioBuffer.ClearAll();
                        audioPlayer.AudioPlayStart();
                        NativeCaller.PPPPStartAudio(strDID);
                        speakerIm.setImageResource(speakerOnId);
                    } else {
                        // Stopping the player before clearing means no buffered audio is played
                        // after the user switches the speaker off.
                        audioPlayer.AudioPlayStop();
                        AudioBuffer.ClearAll();
                        NativeCaller.PPPPStopAudio(strDID);
                        speakerIm.setImageResource(speakerOffId);
                        speakerOn = !speakerOn;
                    }
                } else {
                    requestDangerousPermissions(cameraPermissions, REQUEST_CODE_CAMERA);
                }
                break;
            case R.id.mic_img:
                try {
                    if (checkDangerousPermissions(cameraPermissions)) {
                        // Turning the mic on first stops speaker playback, which mirrors the
                        // speaker branch.
                        if (!micOn) {
                            micImg.setImageResource(micOnId);
                            if (speakerOn) {
                                audioPlayer.AudioPlayStop();
                                AudioBuffer.ClearAll();
                                NativeCaller.PPPPStopAudio(strDID);
                                speakerIm.setImageResource(speakerOffId);
                                speakerOn = !speakerOn;
                            }
                            micOn = true;
                            if (customAudioRecorder != null) {
                                Log.i("info", "startTalk");
                                // StopRecord comes before StartRecord so that recording always
                                // starts again from a stopped recorder.
                                customAudioRecorder.StopRecord();
                                customAudioRecorder.StartRecord();
                                NativeCaller.PPPPStartTalk(strDID);
                            }
                        } else if (micOn) {
                            micImg.setImageResource(micOffId);
                            micOn = false;
                            if (customAudioRecorder != null) {
                                Log.i("info", "stopTalk");
                                customAudioRecorder.StopRecord();
                                NativeCaller.PPPPStopTalk(strDID);
                            }
                        }
                    } else {
                        requestDangerousPermissions(cameraPermissions, REQUEST_CODE_CAMERA);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stops the stream and audio. The talk session is ended only when the mic is on and a recorder
     * exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        NativeCaller.StopPPPPLivestream(strDID);
        StopAudio();
        if (micOn && customAudioRecorder != null) {
            customAudioRecorder.StopRecord();
            NativeCaller.PPPPStopTalk(strDID);
        }
        exit = false;
    }

    /**
     * Formats a millisecond time in the named zone as year-month-day, three spaces, then
     * hour:minute:second. Every field except the year is zero-padded to two digits.
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    private String setDeviceTime(long timeZoneTime, String temptime) {
        String timeDevormat = null;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(temptime));
        calendar.setTimeInMillis(timeZoneTime);// 毫秒级
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added. March comes back as 2 and is shown as "03".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minu = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        timeDevormat = year
                + "-"
                + (month < 10 ? ("0" + String.valueOf(month))
                : String.valueOf(month))
                + "-"
                + (day < 10 ? ("0" + String.valueOf(day)) : String
                .valueOf(day))
                + "   "
                + (hour < 10 ? ("0" + String.valueOf(hour)) : String
                .valueOf(hour))
                + ":"
                + (minu < 10 ? ("0" + String.valueOf(minu))
                : String.valueOf(minu))
                + ":"
                + (sec < 10 ? ("0" + String.valueOf(sec))
                : String.valueOf(sec));

        return timeDevormat;
    }

    /**
     * Maps an offset in seconds to a zone id with the sign reversed. For example, -28800 is -8 ×
     * 3600 and gives "GMT+08:00". A value not listed leaves tzStr as it was, which starts as
     * "GMT+08:00".
     */
    private void setTimeZone(int tempTimeZone) {

        switch (tempTimeZone) {
            case -43200:
                tzStr = "GMT+12:00";
                break;
            case -39600:
                tzStr = "GMT+11:00";
                break;
            case -36000:
                tzStr = "GMT+10:00";
                break;
            case -34200:
                tzStr = "GMT+09:30";
                break;
            case -32400:
                tzStr = "GMT+09:00";
                break;
            case -28800:
                tzStr = "GMT+08:00";
                break;
            case -25200:
                tzStr = "GMT+07:00";
                break;
            case -21600:
                tzStr = "GMT+06:00";
                break;
            case -19800:
                tzStr = "GMT+05:30";
                break;
            case -18000:
                tzStr = "GMT+05:00";
                break;
            case -16200:
                tzStr = "GMT+04:30";
                break;
            case -14400:
                tzStr = "GMT+04:00";
                break;
            case -12600:
                tzStr = "GMT+03:30";
                break;
            case -10800:
                tzStr = "GMT+03:00";
                break;
            case -7200:
                tzStr = "GMT+02:00";
                break;
            case -3600:
                tzStr = "GMT+01:00";
                break;
            case 0:
                tzStr = "GMT";
                break;
            case 3600:
                tzStr = "GMT-01:00";
                break;
            case 7200:
                tzStr = "GMT-02:00";
                break;
            case 10800:
                tzStr = "GMT-03:00";
                break;
            case 12600:
                tzStr = "GMT-03:30";
                break;
            case 14400:
                tzStr = "GMT-04:00";
                break;
            case 18000:
                tzStr = "GMT-05:00";
                break;
            case 21600:
                tzStr = "GMT-06:00";
                break;
            case 25200:
                tzStr = "GMT-07:00";
                break;
            case 28800:
                tzStr = "GMT-08:00";
                break;
            case 32400:
                tzStr = "GMT-09:00";
                break;
            case 36000:
                tzStr = "GMT-10:00";
                break;
            case 39600:
                tzStr = "GMT-11:00";
                break;
        }

    }

    /**
     * Toggles recording. Starting records the start time, prepares the frame folder, shows the REC
     * indicator and launches the frame-saving thread. Stopping only clears the flag and hides the
     * indicator, and the thread then ends its loop.
     */
    private void goTakeVideo() {

        if (isTakeVideo) {
            isTakeVideo = false;
            recImgCol.setVisibility(View.GONE);
            return;
        } else {
            Log.d("tag", "");
            // Start time that saveVideotoSD compares against to end a recording after one minute.
            time = new Date().getTime();

            createVideoPathTosave();
            recImgCol.setVisibility(View.VISIBLE);
            isTakeVideo = true;
            new Thread(new StartVideoThread()).start();
            return;
        }

    }


    /**
     * Clears the flag without touching the UI. StartVideoThread exits after its current sleep.
     */
    private void stopTakevideo() {
        if (isTakeVideo) {
            Log.d("tag", "");
            isTakeVideo = false;
        }
    }

    /**
     * Snapshot request flag. It is raised by the buttons, cleared and acted on in
     * callBackVideoData, raised again by takePicture while a save runs, and cleared in
     * savePicToSDcard's finally block.
     */
    Boolean isTakepic = false;

    /**
     * Saves the bitmap on a new thread so that JPEG compression and file I/O stay off the callback
     * thread. Nothing happens if isTakepic is already set.
     */
    private void takePicture(final Bitmap bmp) {
        if (!isTakepic) {
            isTakepic = true;
            new Thread() {
                @Override
                public void run() {
                    savePicToSDcard(bmp);
                }
            }.start();
        }
    }


    /**
     * Runs on the main thread. what 1, posted by callBackMessageNotify, shows a disconnect toast
     * and closes the activity.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.d("tag", "");
                Toast.makeText(PlayActivity.this.getApplicationContext(), R.string.pppp_status_disconnect, Toast.LENGTH_SHORT).show();
                PlayActivity.this.finish();
            }
        }

    };
    private int sequence = 0;

    /**
     * synchronized on the activity, so two saves never run at once, and they share currentFile
     * with saveVideotoSD. The stream is closed and isTakepic is cleared whether the write succeeds
     * or throws.
     */
    private synchronized void savePicToSDcard(final Bitmap bitmap) {
        String str = null;
        FileOutputStream fos = null;
        str = getStrDate();

        try {
            // Sets currentFile. If no user is logged in, it returns early and currentFile keeps
            // whatever value it had before.
            createImagePathTosave();
            fos = new FileOutputStream(currentFile);
            // 注意压缩率
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                Log.d("tag", "takepicture success");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            Log.d("tag", "exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Cleared on every path so that a failed save does not block later snapshots.
            isTakepic = false;

            if (fos != null) {
                try {
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Current local time formatted as yyyy-MM-dd_HH_mm, to the minute. A new SimpleDateFormat is
     * built on each call.
     */
    private String getStrDate() {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd_HH_mm");
        Date date = new Date();
        String strdate = dateformat.format(date);
        return strdate;

    }

    /**
     * Saves the latest frame about every 300 ms while isTakeVideo is set. Files are numbered from
     * 0 by videoNum, giving roughly three frames a second plus save time.
     */
    class StartVideoThread implements Runnable {

        @Override
        public void run() {
            try {
                videoNum = 0;
                // Checked before each save, so clearing isTakeVideo anywhere ends the loop after
                // at most one more sleep.
                while (isTakeVideo) {
                    saveVideotoSD();
                    videoNum++;
                    Thread.sleep(300);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Lets the recording thread hide the REC indicator from the main thread once the one-minute
     * limit is reached.
     */
    @SuppressLint("HandlerLeak")
    private Handler recordStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                recImgCol.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Logs the parameters the device reports and does nothing else.
     */
    @Override
    public void callBackCameraParamNotify(String did, int resolution,
                                          int brightness, int contrast, int mode, int flicker, int flipMode,
                                          int version) {
        Log.e("设备返回的参数", resolution + "," + brightness + "," + contrast + "," + mode + "," + flicker + "," + flipMode + "," + version);
    }

    @Override
    public void callBackSearchResultData(int cameraType, String strMac,
                                         String strName, String strDeviceID, String strIpAddr, int nPort) {

    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1,
                                   String user2, String pwd2, String user3, String pwd3) {

    }

    /**
     * Called for each decoded frame. It stores the frame, optionally builds mBmp for a snapshot or
     * recording, then posts a draw message to mHandler.
     */
    @Override
    public void callBackVideoData(byte[] videobuf, int h264Data, int len,
                                  int width, int height) {
        Log.d("", "videobuf:" + videobuf + "--h264Data" + h264Data + "len" + len + "width" + width + "height" + height);
        // The buffer and length are stored before the width check, so a frame with zero width
        // still replaces videodata without being drawn.
        videodata = videobuf;
        videoDataLen = len;
        Message messageplayact = new Message();
        if (width == 0) {
            return;
        }
        // h264Data 1 means raw pixels for the GL path, so the dimensions are kept for the
        // renderer. Any other value is treated as compressed image bytes.
        if (h264Data == 1) {
            nVideoWidth = width;
            nVideoHeight = height;
            messageplayact.what = 1;
        } else {
            isJpeg = true;
            messageplayact.what = 2;
        }
        // The flag is cleared before takePicture, which needs it to be false in order to start a
        // save.
        if (isTakepic) {
            isTakepic = false;
            if (h264Data != 1) {
                mBmp = BitmapFactory.decodeByteArray(videobuf, 0, len);
            } else {
                // RGB_565 uses two bytes per pixel, so a 1280×720 frame needs 1280 × 720 × 2 =
                // 1,843,200 bytes for NativeCaller.YUV4202RGB565 to fill.
                byte[] decodeResult_rgb565 = new byte[width * height * 2];
                NativeCaller.YUV4202RGB565(videobuf, decodeResult_rgb565, width, height);
                ByteBuffer rgb565 = ByteBuffer.wrap(decodeResult_rgb565);
                mBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                mBmp.copyPixelsFromBuffer(rgb565);
            }
            takePicture(mBmp);
        }
        // While recording, mBmp is rebuilt from every frame, so the saving thread always picks up
        // the newest image.
        if (isTakeVideo) {
            if (h264Data != 1) {
                mBmp = BitmapFactory.decodeByteArray(videobuf, 0, len);
            } else {
                byte[] decodeResult_rgb565 = new byte[width * height * 2];
                NativeCaller.YUV4202RGB565(videobuf, decodeResult_rgb565, width, height);
                ByteBuffer rgb565 = ByteBuffer.wrap(decodeResult_rgb565);
                mBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                mBmp.copyPixelsFromBuffer(rgb565);
            }
        }

        // Drawing is handed to the main thread, where mHandler touches the views.
        mHandler.sendMessage(messageplayact);

    }

    @Override
    public void BSSnapshotNotify(String did, byte[] imgData, int len) {

    }

    /**
     * Handles status posts from BSMsgNotifyData on the main thread. Only type 0 is acted on: param
     * 2 closes the screen, and params 3, 5, 6, 7 and 8 show a dialog with their matching string.
     */
    @SuppressLint("HandlerLeak")
    private Handler PPPPMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            // Both keys are filled in by BSMsgNotifyData. A missing param reads as 0, which
            // matches no case.
            int msgParam = bd.getInt(STR_MSG_PARAM);
            int msgType = msg.what;
            String did = bd.getString(STR_DID);
            Log.e("Camera_TAG", "haveVideoDatas:" + haveVideoDatas + "" + did + "=== msgType：" + msgType + "=== msgParam：" + msgParam);

            switch (msgType) {
                case 0:
                    switch (msgParam) {
                        // Param 2 closes the activity without a dialog.
                        case 2:
                            finish();
                            break;
                        // Params 3 to 8, except 4, set isCallBack and show the dialog for that
                        // param. Param 4 is ignored.
                        case 3:
                            isCallBack = true;
                            showAlertDialog(PlayActivity.this, res.getString(R.string.pppp_status_connect_failed));
                            break;
                        case 6:
                            isCallBack = true;
                            showAlertDialog(PlayActivity.this, res.getString(R.string.camera_offline_prompt));
                            break;
                        case 7:
                            if (!haveVideoDatas) {

                            }
                            isCallBack = true;
                            showAlertDialog(PlayActivity.this, res.getString(R.string.camera_offline_prompt));
                            break;
                        case 5:
                            isCallBack = true;
                            showAlertDialog(PlayActivity.this, res.getString(R.string.pppp_status_invalid_id));
                            break;
                        case 8:
                            if (!haveVideoDatas) {

                            }
                            isCallBack = true;
                            showAlertDialog(PlayActivity.this, res.getString(R.string.camera_offline_prompt));
                            break;
                    }
                    break;

            }
        }
    };

    @Override
    public void CameraStatus(String did, int status) {

    }

    /**
     * Copies the device id and param into a Bundle and posts them with the type as msg.what, so
     * PPPPMsgHandler can show dialogs on the main thread.
     */
    @Override
    public void BSMsgNotifyData(String did, int type, int param) {
        Log.d("", "type:" + type + " param:" + param);
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;
        bd.putInt(STR_MSG_PARAM, param);
        bd.putString(STR_DID, did);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
    }

    /**
     * Only msgType 0 for the device on this screen gets through. It posts what 1 to msgHandler,
     * which shows the disconnect toast and finishes.
     */
    @Override
    public void callBackMessageNotify(String did, int msgType, int param) {
        Log.d("tag", "MessageNotify did: " + did + " msgType: " + msgType + " param: " + param);
        switch (msgType) {
            case 0:
                // The empty statement means a matching id falls through to break. Any other id
                // returns.
                if (did.equals(strDID)) ;
                else
                    return;
                break;
            default:
                return;
        }
        Message msg = new Message();
        msg.what = 1;
        msgHandler.sendMessage(msg);
    }

    /**
     * Queues camera PCM for playback, and drops it while the speaker is off so that the buffer
     * does not grow.
     */
    @Override
    public void callBackAudioData(byte[] pcm, int size) {

        if (!audioPlayer.isAudioPlaying()) {
            return;
        }

        CustomBufferHead head = new CustomBufferHead();
        CustomBufferData data = new CustomBufferData();

        // The head records the byte count and the fixed start code, so AudioBuffer can frame each
        // chunk.
        head.length = size;
        head.startcode = AUDIO_BUFFER_START_CODE;
        data.head = head;
        data.data = pcm;

        AudioBuffer.addData(data);
    }

    /**
     * While recording, forwards each H.264 packet to the registered VideoRecorder along with the
     * milliseconds since the previous packet.
     */
    @Override
    public void callBackH264Data(byte[] h264, int type, int size) {
        Log.d("tag", "CallBack_H264Data type:" + type + " size:" + size);
        if (isTakeVideo) {
            long now = new Date().getTime();
            // Gap from the previous packet. For example, packets at 5000 and 5040 give dt 40. The
            // value is then stored for the next packet.
            int dt = (int) (now - videotime);
            Log.d("tag", "play  tspan:" + dt);
            videotime = now;

            // Packets are dropped when no recorder has been set through setVideoRecord.
            if (videoRecorder != null) {
                videoRecorder.VideoRecordData(type, h264, size, 0, dt);
            }
        }

    }

    /**
     * Clears stale audio and starts the player while holding the activity's lock, so StopAudio
     * cannot interleave.
     */
    private void StartAudio() {
        synchronized (this) {
            AudioBuffer.ClearAll();
            audioPlayer.AudioPlayStart();
        }
    }

    /**
     * Called from onDestroy. It clears the buffer and stops the player under the same lock as
     * StartAudio.
     */
    private void StopAudio() {
        synchronized (this) {
            AudioBuffer.ClearAll();
            audioPlayer.AudioPlayStop();
        }
    }

    /**
     * 创建保存图片文件
     */
    private File currentFile;

    /**
     * Creates each folder level in turn under external storage: the app folder, a folder named by
     * the user's email, then SnapShots. Each mkdir only creates one level. It then picks a file
     * name that does not repeat an earlier index.
     */
    private void createImagePathTosave() {
        File imageDir = null;
        String tmpath_string = Environment.getExternalStorageDirectory()
                .toString();
        tmpath_string += "/" + "Skylink";

        imageDir = new File(tmpath_string);
        //先判断目录是否存在，没有则新建
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        // Without a logged-in user, only the top folder is created and currentFile is not updated.
        if (application == null || application.getUserBean() == null)
            return;
        String tmpath_string1 = imageDir.getAbsolutePath();
        tmpath_string1 += "/" + application.getUserBean().getUser_email();
        imageDir = new File(tmpath_string1);
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        String tmpath_string2 = imageDir.getAbsolutePath();

        imageDir = new File(tmpath_string2 + "/SnapShots");
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        // i starts at 1 and grows by one for each existing file whose name contains strdate. With
        // two such files the new name ends in "_3". listFiles can return null, and then i stays 1.
        File[] files = imageDir.listFiles();
        int i = 1;
        String strdate = new SimpleDateFormat("").format(new Date());

        if (files != null) {
            for (File f : files) {
                if (f.getName().contains(strdate)) {
                    i++;
                }
            }
        }

        currentFile = new File(imageDir.getAbsolutePath(), strdate + "_" + i + ".png");
    }

    /**
     * Creates the same folder chain as createImagePathTosave, ending in Video, then a new numbered
     * subfolder for this recording's frames, stored in vvSubFolder.
     */
    private void createVideoPathTosave() {
        File imageDir = null;
        String tmpath_string = Environment.getExternalStorageDirectory()
                .toString();
        tmpath_string += "/" + "Skylink";
        imageDir = new File(tmpath_string);
        //先判断目录是否存在，没有则新建
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        if (application == null || application.getUserBean() == null)
            return;
        String tmpath_string1 = imageDir.getAbsolutePath();
        tmpath_string1 += "/" + application.getUserBean().getUser_email();
        imageDir = new File(tmpath_string1);
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        String tmpath_string2 = imageDir.getAbsolutePath();

        imageDir = new File(tmpath_string2 + "/Video");
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }

        // The index is counted the same way as for snapshots, so each recording gets a folder with
        // a new suffix.
        File[] files = imageDir.listFiles();
        int i = 1;
        String strdate = new SimpleDateFormat("").format(new Date());
        if (files != null) {
            for (File f : files) {
                if (f.getName().contains(strdate)) {
                    i++;
                }
            }
        }

        tmpath_string2 = imageDir.getAbsolutePath();
        vvSubFolder = new File(
                tmpath_string2 + "/" + strdate + "_" + i + "");
        if (!vvSubFolder.exists()) {
            vvSubFolder.mkdir();
        }

    }


    /**
     * Sends microphone PCM to the camera only while talk is on, and skips empty reads.
     */
    @Override
    public void AudioRecordData(final byte[] data, final int size) {
        if (micOn) {
            if (size > 0) {
                NativeCaller.PPPPTalkAudioData(strDID, data, size);
            }
        }
    }


    /**
     * Receives the H.264 packets in callBackH264Data. It is null until setVideoRecord is called.
     */
    public VideoRecorder videoRecorder;

    public void setVideoRecord(VideoRecorder recorder) {
        videoRecorder = recorder;
    }

    //视频录制数据回传
    public interface VideoRecorder {
        /**
         * type and size come from the packet callback, offset is always 0, and ms is the gap from
         * the previous packet.
         */
        void VideoRecordData(int type, byte[] h264, int size, int offset, int ms);

    }

    /**
     * A full grant for REQUEST_CODE_CAMERA rebuilds the audio objects and the recorder. The code
     * counts as handled whether or not permission was granted.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean allGranted) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (allGranted) {
                    AudioBuffer = new CustomBuffer();
                    audioPlayer = new AudioPlayer(AudioBuffer);
                    customAudioRecorder = new CustomAudioRecorder(this);
                }
                return true;
        }
        return super.handlePermissionResult(requestCode, allGranted);
    }

    /**
     * Writes mBmp as the next numbered file in vvSubFolder. Nothing is written while there is no
     * folder or no frame yet.
     */
    private void saveVideotoSD() {

        try {
            if (vvSubFolder == null) {
                return;
            }

            String fname = videoNum + ".png";
            currentFile = new File(vvSubFolder.getAbsolutePath(), fname);

            if (mBmp != null) {
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(currentFile);
                    // PNG is lossless, so Bitmap.compress ignores the 70 quality value.
                    mBmp.compress(Bitmap.CompressFormat.PNG, 70, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                long endTime = new Date().getTime();
                long costTime = endTime - time;
                Log.i("TAG", "time:" + costTime + ">>>>begRecTime:" + time);
                // The limit is 60,000 ms from the start time set in goTakeVideo. A save at 60,300
                // ms stops recording and hides the indicator through recordStopHandler.
                if (costTime > 1 * 60 * 1000) {
                    Log.d("abcdef", "over 1 minute, record stop");
                    recordStopHandler.sendEmptyMessage(0);
                    isTakeVideo = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Watchdog loop. While exit is set, it samples activityCounter, waits 5 s, and closes the
     * activity on the UI thread if the counter has not changed.
     */
    private class MyThread extends Thread {

        @Override
        public void run() {
            while (exit) {
                lastActivityCounter = activityCounter;
                try {
                    Thread.sleep(1000 * 5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // An unchanged counter means no activity in the last 5 s. Clearing exit before
                // finish ends the loop.
                if (lastActivityCounter == activityCounter) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exit = false;
                            finish();
                        }
                    });

                }
            }
            super.run();
        }

    }


    /**
     * Turns swipes into NativeCaller.PPPPPTZControl commands for the device.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true marks the down event as handled, and onTouchEvent returns that result.
         */
        @Override
        public boolean onDown(MotionEvent arg0)// 手指触摸屏幕瞬间发生
        {

            return true;
        }

        // 参数解释：
        // e1：第1个ACTION_DOWN MotionEvent
        // e2：最后一个ACTION_MOVE MotionEvent
        // velocityX：X轴上的移动速度，像素/秒
        // velocityY：Y轴上的移动速度，像素/秒
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            // Start and end points of the swipe in pixels. A move of more than 60 pixels along an
            // axis counts as a swipe.
            float x1 = e1.getX(), x2 = e2.getX();
            float y1 = e1.getY(), y2 = e2.getY();

            // Horizontal moves are tested first, so a diagonal swipe beyond 60 pixels on both axes
            // sends a horizontal command. For example, x going from 300 to 200 is 100 pixels left
            // and sends 6. A right swipe sends 4.
            if (x1 - x2 > 60 && Math.abs(velocityX) > 0) {
                Log.i("MYTAG", "");
                NativeCaller.PPPPPTZControl(strDID, 6);
                return true;
            }
            if (x2 - x1 > 60 && Math.abs(velocityX) > 0) {
                Log.i("MYTAG", "");
                NativeCaller.PPPPPTZControl(strDID, 4);
                return true;
            }
            // Vertical moves are tested only when there is no horizontal swipe. Up sends 2 and
            // down sends 0.
            if (y1 - y2 > 60 && Math.abs(velocityY) > 0) {
                Log.i("MYTAG", "");
                NativeCaller.PPPPPTZControl(strDID, 2);
                return true;
            }
            if (y2 - y1 > 60 && Math.abs(velocityY) > 0) {
                Log.i("MYTAG", "");
                NativeCaller.PPPPPTZControl(strDID, 0);
                return true;
            }
            Log.d("TAG", e2.getX() + " " + e2.getY());

            return false;
        }
    }

    /**
     * Describes a 1280×720 AVC track at 25 fps with a maximum input size of 1920 × 1080 bytes. It
     * adds the track, starts the muxer and sets isTakeVideo. mMp4Muxer must already exist when
     * this is called.
     */
    private void startMuxer() {
        vFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        vFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        vFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        vFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1920 * 1080);
        vFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        if (vFormat != null) {
            mMp4Muxer.addVideoTrack(vFormat);
            mMp4Muxer.start();
            isTakeVideo = true;
        }
    }

    private void stopMuxer() {
        mMp4Muxer.stop();
    }

    /**
     * Wraps one H.264 NAL unit for the muxer, with flags chosen from its NAL type and a timestamp
     * relative to the first sample. The data must be at least 5 bytes long.
     */
    private void addMuxerVideoData(byte[] data) {
        MediaCodec.BufferInfo vBufferInfo = new MediaCodec.BufferInfo();
        if (mMp4Muxer == null) {
            return;
        }
        vBufferInfo.offset = 0;
        vBufferInfo.size = data.length;
        // Byte 4 follows a 4-byte start code, and its low 5 bits give the NAL type. For example,
        // 0x65 & 0x1F = 5, an IDR slice, which is flagged as a key frame, and 0x67 gives 7, an
        // SPS.
        if ((data[4] & 0x1F) == 5) {//I帧
            Log.d("ContentValues", "onDecodeVideoFrame: -->I帧");
            vBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
        } else if ((data[4] & 0x1F) == 7 || (data[4] & 0x1F) == 8) {//sps or pps
            Log.d("ContentValues", "addMuxerVideoData: -->sps or pps");
            vBufferInfo.flags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
        } else {
            vBufferInfo.flags = 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, vBufferInfo.offset, vBufferInfo.size);

        // The first sample fixes startPts, so timestamps start near 0 µs and then follow
        // wall-clock time in microseconds.
        long pts = System.nanoTime() / 1000;
        if (startPts == 0) {
            startPts = pts;
        }
        vBufferInfo.presentationTimeUs = (System.nanoTime() / 1000 - startPts);
        mMp4Muxer.writeVideoData(buffer, vBufferInfo);
    }

}
