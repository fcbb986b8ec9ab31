/*
 * Routes replies from the native camera layer to whichever screen last registered for them. Each
 * kind of reply has its own listener type, held in one volatile static field. Each entry point
 * reads its field once into a local and calls the listener only when that local is non-null. The
 * only outgoing call here is StartPPPPExt. A screen has to set its listener before it starts a
 * request, or replies that arrive earlier are lost.
 */
package com.ralvaren.activity.more.camera.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vstc2.nativecaller.NativeCaller;

/**
 * Where the camera SDK's replies land. The screens register one listener per interface with the
 * static setters (the last one set wins); the native layer calls the static entry points below
 * from its own threads, and each reply is handed to the listener registered for it, or dropped
 * when none is. Listeners post to their own handlers, so nothing here switches threads.
 */
public class BridgeService extends Service {

    /** paramType of a setting result: the clock (PPPPDatetimeSetting). */
    public static final int SET_TYPE_DATETIME = 1;
    /** paramType of a setting result: alarm (PPPPAlarmSetting). */
    public static final int SET_TYPE_ALARM = 2;
    /** paramType of a setting result: SD card recording (PPPPSDRecordSetting). */
    public static final int SET_TYPE_SDRECORD = 3;

    /**
     * All of these fields are volatile, so a listener set on the UI thread is seen by the native
     * callback threads without locking. Only the reference is published this way: if two screens
     * set the same kind at once, the one that writes last wins.
     */
    private static volatile AddCameraInterface addCameraInterface;
    private static volatile PlayInterface playInterface;
    private static volatile IpcamClientInterface ipcamClientInterface;
    private static volatile DateTimeInterface dateTimeInterface;
    private static volatile AlarmInterface alarmInterface;
    private static volatile SDCardInterface sdCardInterface;
    private static volatile CallBackMessageInterface callBackMessageInterface;
    private static volatile Firmware firmware;
    private static volatile WifiInterface wifiInterface;
    private static volatile PlayBackInterface playBackInterface;

    /**
     * Returning null means the service cannot be bound; callers use its static members instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Opens the P2P session with the camera did; the outcome comes back as BSMsgNotifyData type 0. */
    public static void StartPPPPExt(String did, String user, String pwd) {
        // The status reply goes through PPPPMsgNotify to the IpcamClientInterface listener, so
        // that listener is set first or the status is dropped.
        NativeCaller.StartPPPP(did, user, pwd);
    }

    /**
     * Passing null unregisters, and replies of that kind are dropped from then on. A later setter
     * call replaces an earlier screen's listener without notifying it; the same holds for every
     * setter below.
     */
    public static void setAddCameraInterface(AddCameraInterface listener) {
        addCameraInterface = listener;
    }

    public static void setPlayInterface(PlayInterface listener) {
        playInterface = listener;
    }

    public static void setIpcamClientInterface(IpcamClientInterface listener) {
        ipcamClientInterface = listener;
    }

    public static void setDateTimeInterface(DateTimeInterface listener) {
        dateTimeInterface = listener;
    }

    public static void setAlarmInterface(AlarmInterface listener) {
        alarmInterface = listener;
    }

    public static void setSDCardInterface(SDCardInterface listener) {
        sdCardInterface = listener;
    }

    public static void setCallBackMessage(CallBackMessageInterface listener) {
        callBackMessageInterface = listener;
    }

    public static void setFirmware(Firmware listener) {
        firmware = listener;
    }

    public static void setWifiInterface(WifiInterface listener) {
        wifiInterface = listener;
    }

    public static void setPlayBackInterface(PlayBackInterface listener) {
        playBackInterface = listener;
    }

    // ---- entry points of the native layer ----

    /** A session message; type 0 carries the connection status. */
    public static void PPPPMsgNotify(String did, int type, int param) {
        // The field is copied into a local before the null check, so a concurrent setter call with
        // null between the check and the call cannot cause a NullPointerException. Every entry
        // point below uses this pattern.
        IpcamClientInterface l = ipcamClientInterface;
        if (l != null) {
            l.BSMsgNotifyData(did, type, param);
        }
    }

    /**
     * Nothing here filters repeated results; SearchListAdapter's add rejects a repeat with the
     * same device id.
     */
    public static void SearchResult(int cameraType, String mac, String name, String did, String ip, int port) {
        AddCameraInterface l = addCameraInterface;
        if (l != null) {
            l.callBackSearchResultData(cameraType, mac, name, did, ip, port);
        }
    }

    /**
     * buf is handed over without a copy, so a listener that keeps it past the call has to copy it,
     * as VideoFramePool.pushBytes does.
     */
    public static void VideoData(byte[] buf, int h264Data, int len, int width, int height) {
        PlayInterface l = playInterface;
        if (l != null) {
            l.callBackVideoData(buf, h264Data, len, width, height);
        }
    }

    /** A message of a live stream; type 0 carries the session's status, as when its link is lost. */
    public static void MessageNotify(String did, int type, int param) {
        // This has the same signature as PPPPMsgNotify but goes to the play listener rather than
        // the client listener, so a screen only hears the messages for the interface it
        // registered.
        PlayInterface l = playInterface;
        if (l != null) {
            l.callBackMessageNotify(did, type, param);
        }
    }

    /**
     * Audio, video, stream messages and camera parameters all go to one PlayInterface, so
     * replacing that listener moves all four to the new screen at once.
     */
    public static void AudioData(byte[] pcm, int size) {
        PlayInterface l = playInterface;
        if (l != null) {
            l.callBackAudioData(pcm, size);
        }
    }

    public static void CameraParams(String did, int resolution, int brightness, int contrast, int mode, int flicker,
                                    int flipMode, int version) {
        PlayInterface l = playInterface;
        if (l != null) {
            l.callBackCameraParamNotify(did, resolution, brightness, contrast, mode, flicker, flipMode, version);
        }
    }

    public static void DatetimeParams(String did, int now, int tz, int ntpEnable, String ntpSvr) {
        DateTimeInterface l = dateTimeInterface;
        if (l != null) {
            l.callBackDatetimeParams(did, now, tz, ntpEnable, ntpSvr);
        }
    }

    /** p holds the 34 ints of AlarmInterface.callBackAlarmParams in their order. */
    public static void AlarmParams(String did, int[] p) {
        // The indices 0 to 33 are read, so p needs at least 34 entries; a shorter array throws on
        // the native thread. When no listener is registered, p is never read.
        AlarmInterface l = alarmInterface;
        if (l != null) {
            l.callBackAlarmParams(did, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10], p[11], p[12],
                    p[13], p[14], p[15], p[16], p[17], p[18], p[19], p[20], p[21], p[22], p[23], p[24], p[25], p[26],
                    p[27], p[28], p[29], p[30], p[31], p[32], p[33]);
        }
    }

    /** p holds the 29 ints of SDCardInterface.callBackRecordSchParams in their order. */
    public static void RecordSchParams(String did, int[] p) {
        // The indices 0 to 28 are read, so p needs at least 29 entries. As above, p is untouched
        // when no listener is set.
        SDCardInterface l = sdCardInterface;
        if (l != null) {
            l.callBackRecordSchParams(did, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10], p[11],
                    p[12], p[13], p[14], p[15], p[16], p[17], p[18], p[19], p[20], p[21], p[22], p[23], p[24], p[25],
                    p[26], p[27], p[28]);
        }
    }

    /** The result of a setting call: the clock goes to the date listener, alarm and SD card to the alarm one. */
    public static void SetSystemParamsResult(String did, int paramType, int result) {
        // For example, paramType 1 goes to the date listener, and paramType 3 (SD recording) goes
        // to AlarmInterface because SDCardInterface has no result method. Any other value, such as
        // 0 or 4, matches neither branch and is dropped.
        if (paramType == SET_TYPE_DATETIME) {
            DateTimeInterface l = dateTimeInterface;
            if (l != null) {
                l.callBackSetSystemParamsResult(did, paramType, result);
            }
        } else if (paramType == SET_TYPE_ALARM || paramType == SET_TYPE_SDRECORD) {
            AlarmInterface l = alarmInterface;
            if (l != null) {
                l.callBackSetSystemParamsResult(did, paramType, result);
            }
        }
    }

    /** The text reply of a CGI command sent with TransferMessage. */
    public static void GetStatus(String did, String text, int cmd) {
        // A single listener receives the replies to every command, so it tells them apart by cmd.
        CallBackMessageInterface l = callBackMessageInterface;
        if (l != null) {
            l.CallBackGetStatus(did, text, cmd);
        }
    }

    public static void UpdateFirmware(String did, String sysVer, String appVer, String oemId) {
        Firmware l = firmware;
        if (l != null) {
            l.CallBack_UpdateFirmware(did, sysVer, appVer, oemId);
        }
    }

    /** One network the camera sees, per PPPPWifiScan. */
    public static void WifiScanResult(String did, String ssid, int security, int signal) {
        WifiInterface l = wifiInterface;
        if (l != null) {
            l.callBackWifiScanResult(did, ssid, security, signal);
        }
    }

    /**
     * Scan results and the set result share one WifiInterface listener.
     */
    public static void WifiSetResult(String did, int result) {
        WifiInterface l = wifiInterface;
        if (l != null) {
            l.callBackWifiSetResult(did, result);
        }
    }

    /** One recording on the camera's SD card, per PPPPGetRecordFileList. */
    public static void RecordFileSearchResult(String did, String filename, int size, String time) {
        PlayBackInterface l = playBackInterface;
        if (l != null) {
            l.callBackRecordFileSearchResult(did, filename, size, time);
        }
    }

    /** An I420 frame of the recording started with PPPPStartPlayBack. */
    public static void PlaybackVideoData(byte[] buf, int len, int width, int height) {
        // Unlike VideoData, this has no h264Data argument. It goes to PlayBackInterface, so live
        // and recorded frames can go to different screens at the same time.
        PlayBackInterface l = playBackInterface;
        if (l != null) {
            l.callBackPlaybackVideoData(buf, len, width, height);
        }
    }

    // ---- listener interfaces ----

    public interface AddCameraInterface {
        void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID,
                                      String strIpAddr, int port);
    }

    /**
     * Every method here is called on a native thread, so implementations post to their own handler
     * before touching views.
     */
    public interface PlayInterface {
        void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int mode,
                                       int flicker, int flipMode, int version);

        void callBackVideoData(byte[] videobuf, int h264Data, int len, int width, int height);

        void callBackMessageNotify(String did, int msgType, int param);

        void callBackAudioData(byte[] pcm, int size);

        void callBackH264Data(byte[] h264, int type, int size);
    }

    public interface IpcamClientInterface {
        void BSMsgNotifyData(String did, int type, int param);

        void BSSnapshotNotify(String did, byte[] bImage, int len);

        void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3,
                                String pwd3);

        void CameraStatus(String did, int status);
    }

    public interface DateTimeInterface {
        void callBackDatetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr);

        void callBackSetSystemParamsResult(String did, int paramType, int result);
    }

    /**
     * Besides alarm results, this also receives the setting result for SD card recording
     * (paramType 3).
     */
    public interface AlarmInterface {
        void callBackAlarmParams(String did, int alarm_audio, int motion_armed, int motion_sensitivity,
                                 int input_armed, int ioin_level, int iolinkage, int ioout_level, int alermpresetsit,
                                 int mail, int snapshot, int record, int upload_interval, int schedule_enable,
                                 int reserve_1, int reserve_2, int reserve_3, int reserve_4, int reserve_5,
                                 int reserve_6, int reserve_7, int reserve_8, int reserve_9, int reserve_10,
                                 int reserve_11, int reserve_12, int reserve_13, int reserve_14, int reserve_15,
                                 int reserve_16, int reserve_17, int reserve_18, int reserve_19, int reserve_20,
                                 int reserve_21);

        void callBackSetSystemParamsResult(String did, int paramType, int result);
    }

    /**
     * This receives only the schedule parameters; the result of saving them arrives through
     * AlarmInterface.
     */
    public interface SDCardInterface {
        void callBackRecordSchParams(String did, int record_conver_enable, int record_timer, int record_size,
                                     int record_time_enable, int sun_0, int sun_1, int sun_2, int mon_0, int mon_1,
                                     int mon_2, int tue_0, int tue_1, int tue_2, int wed_0, int wed_1, int wed_2,
                                     int thu_0, int thu_1, int thu_2, int fri_0, int fri_1, int fri_2, int sat_0,
                                     int sat_1, int sat_2, int record_sd_status, int sdtotal, int sdfree,
                                     int enable_audio);
    }

    public interface CallBackMessageInterface {
        void CallBackGetStatus(String did, String resultPbuf, int cmd);
    }

    public interface Firmware {
        void CallBack_UpdateFirmware(String did, String SysVer, String AppVer, String OemID);
    }

    public interface WifiInterface {
        void callBackWifiScanResult(String did, String ssid, int security, int signal);

        void callBackWifiSetResult(String did, int result);
    }

    public interface PlayBackInterface {
        void callBackRecordFileSearchResult(String did, String filename, int size, String time);

        void callBackPlaybackVideoData(byte[] videobuf, int len, int width, int height);
    }
}
