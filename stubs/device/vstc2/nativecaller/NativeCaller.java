/*
 * Stand-in for vstc2.nativecaller.NativeCaller, the static JNI entry of the IP camera P2P SDK (a
 * native library that cannot be had here). It simulates cameras by UID, each with an admin
 * password, and answers through BridgeService's entry points on its own background thread as the
 * SDK's callbacks would: connection statuses (0 connecting, 1 initialising, 2 online, 5 unknown
 * UID, 6 camera not online, 8 wrong password), LAN search hits, small I420 frames while a live
 * stream runs, PCM (8 kHz mono 16-bit) while audio runs, parameter replies, setting results and
 * CGI text replies, Wi-Fi networks seen and joined, SD card recordings listed and played back; a
 * camera made unreachable during a stream ends its session (status 4 and a stream message).
 * Whatever the app sets (password, clock, alarm, SD recording, mirror/flip, video format, Wi-Fi)
 * is kept per camera and is what later connects and reads see. Tests seed cameras
 * with addCamera and start from the defaults again with reset.
 */
package vstc2.nativecaller;

import com.ralvaren.activity.more.camera.utils.BridgeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NativeCaller {

    public static final int VIDEO_WIDTH = 64;
    public static final int VIDEO_HEIGHT = 48;
    /** One audio chunk: 40 ms of 8 kHz mono 16-bit PCM. */
    public static final int AUDIO_CHUNK = 640;

    static final long STEP_MS = 100;
    static final long FRAME_MS = 70;
    static final long AUDIO_MS = 40;
    static final long SEARCH_MS = 300;
    static final long REBOOT_MS = 1500;

    /** A simulated camera; its public fields are what the app has set on it. */
    public static final class SimCamera {
        public final String uid;
        public volatile String name;
        public volatile String password;
        /** false: the camera is powered off or not on the network (status 6, no search hit). */
        public volatile boolean reachable = true;
        /** Seconds added to the phone's clock to give the camera's clock. */
        public volatile int clockOffset;
        public volatile int tz;
        public volatile int ntpEnable = 1;
        public volatile String ntpServer = "pool.ntp.org";
        /** Values of PPPPCameraControl by parameter; 5 is mirror/flip (0 normal, 1 flip, 2 mirror, 3 both). */
        public final Map<Integer, Integer> controls = new ConcurrentHashMap<Integer, Integer>();
        /** 0 H.264, 1 H.265. */
        public volatile int videoFormat;
        public volatile String sysVer = "48.1.65.32";
        public volatile String firmwareServer;
        public volatile String firmwareFile;
        /** callBackAlarmParams order: alarm_audio, motion_armed, motion_sensitivity, input_armed,
         *  ioin_level, iolinkage, ioout_level, alermpresetsit, mail, snapshot, record,
         *  upload_interval, schedule_enable. */
        public final int[] alarm = {0, 1, 5, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1};
        public volatile int recordConverEnable = 1;
        public volatile int recordTimer = 15;
        public volatile int recordSize;
        public volatile int recordChnl;
        public volatile int recordTimeEnable;
        /** The weekly schedule slots sun_0 .. sat_2. */
        public final int[] schedule = new int[21];
        /** 0 no card; otherwise a card is present. */
        public volatile int sdStatus = 1;
        public volatile int sdTotal = 15200;
        public volatile int sdFree = 11800;
        public volatile int enableAudio = 1;
        /** Networks the camera sees: SSID to security (0 open, 1 WEP, 2 WPA-PSK, 3 WPA2-PSK). */
        public final Map<String, Integer> networks = new LinkedHashMap<String, Integer>();
        public volatile String wifiSsid;
        public volatile String wifiPassword;
        /** Recordings on the SD card: file name (starting yyyyMMddHHmmss) to size in bytes. */
        public final Map<String, Integer> recordings = new LinkedHashMap<String, Integer>();
        public volatile int pan;
        public volatile int tilt;
        /** Bytes of talk audio received. */
        public volatile long talkBytes;
        volatile long bootUntil;

        SimCamera(String uid, String password, String name) {
            this.uid = uid;
            this.password = password;
            this.name = name;
            controls.put(5, 0);
            networks.put("HomeNet", 3);
            networks.put("Guest", 0);
            recordings.put("20250301083000_010.h264", 2457600);
            recordings.put("20250301121500_010.h264", 1843200);
            for (int i = 0; i < schedule.length; i++) {
                schedule[i] = -1;
            }
        }
    }

    private static final class Session {
        final String did;
        final String user;
        final String pwd;
        volatile boolean online;
        volatile boolean talking;
        ScheduledFuture<?> video;
        ScheduledFuture<?> audio;
        ScheduledFuture<?> playback;

        Session(String did, String user, String pwd) {
            this.did = did;
            this.user = user;
            this.pwd = pwd;
        }

        void stopStreams() {
            if (video != null) {
                video.cancel(false);
                video = null;
            }
            if (audio != null) {
                audio.cancel(false);
                audio = null;
            }
            stopPlayback();
        }

        void stopPlayback() {
            if (playback != null) {
                playback.cancel(false);
                playback = null;
            }
        }
    }

    private static final Map<String, SimCamera> cameras = new LinkedHashMap<String, SimCamera>();
    private static final Map<String, Session> sessions = new HashMap<String, Session>();
    private static ScheduledFuture<?> search;
    private static String initString;
    private static ScheduledExecutorService worker;

    static {
        addDefaults();
    }

    private static void addDefaults() {
        addCamera("DEMO-100001-ABCDE", "888888", "Camera 1");
        addCamera("DEMO-100002-FGHIJ", "888888", "Camera 2");
    }

    /** Adds (or replaces) a simulated camera. */
    public static synchronized SimCamera addCamera(String uid, String password, String name) {
        SimCamera cam = new SimCamera(uid, password, name);
        cameras.put(key(uid), cam);
        return cam;
    }

    public static synchronized SimCamera getCamera(String uid) {
        return uid == null ? null : cameras.get(key(uid));
    }

    /** Closes every session and puts back the default cameras only. */
    public static synchronized void reset() {
        Free();
        cameras.clear();
        addDefaults();
    }

    /** The init string as the app passed it. */
    public static synchronized String getInitString() {
        return initString;
    }

    private static String key(String uid) {
        return uid.trim().toUpperCase(Locale.US);
    }

    private static synchronized ScheduledExecutorService worker() {
        if (worker == null) {
            worker = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "camera-sdk");
                t.setDaemon(true);
                return t;
            });
        }
        return worker;
    }

    private static ScheduledFuture<?> later(long ms, Runnable r) {
        return worker().schedule(r, ms, TimeUnit.MILLISECONDS);
    }

    private static synchronized Session current(String did) {
        return did == null ? null : sessions.get(key(did));
    }

    private static synchronized boolean isCurrent(Session s) {
        return sessions.get(key(s.did)) == s;
    }

    /** The session of did when it is online, else null. */
    private static Session online(String did) {
        Session s = current(did);
        return s != null && s.online ? s : null;
    }

    // ---- set-up ----

    public static synchronized void PPPPInitialOther(String init) {
        initString = init;
    }

    public static void PrintJNILog(int level) {
    }

    public static void Init() {
        worker();
    }

    public static synchronized void Free() {
        for (Session s : sessions.values()) {
            s.stopStreams();
        }
        sessions.clear();
        StopSearch();
    }

    // ---- search ----

    public static synchronized void StartSearch() {
        StopSearch();
        search = later(SEARCH_MS, () -> {
            List<SimCamera> found = new ArrayList<SimCamera>();
            synchronized (NativeCaller.class) {
                for (SimCamera c : cameras.values()) {
                    if (c.reachable) {
                        found.add(c);
                    }
                }
            }
            for (SimCamera c : found) {
                int h = c.uid.hashCode();
                String mac = String.format(Locale.US, "00:0C:5D:%02X:%02X:%02X", (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
                BridgeService.SearchResult(0, mac, c.name, c.uid, "127.0.0.1", 81);
            }
        });
    }

    public static synchronized void StopSearch() {
        if (search != null) {
            search.cancel(false);
            search = null;
        }
    }

    // ---- sessions ----

    /** Opens a session (the entry BridgeService.StartPPPPExt uses); an open one for did is replaced. */
    public static void StartPPPP(String did, String user, String pwd) {
        final Session s = new Session(did, user, pwd);
        synchronized (NativeCaller.class) {
            Session old = sessions.put(key(did), s);
            if (old != null) {
                old.stopStreams();
            }
        }
        later(0, () -> status(s, 0));
        later(STEP_MS, () -> reach(s));
    }

    private static void status(Session s, int status) {
        if (isCurrent(s)) {
            BridgeService.PPPPMsgNotify(s.did, 0, status);
        }
    }

    private static void reach(final Session s) {
        SimCamera cam = getCamera(s.did);
        if (!isCurrent(s)) {
            return;
        }
        if (cam == null) {
            status(s, 5);
        } else if (!cam.reachable) {
            status(s, 6);
        } else if (cam.bootUntil > System.currentTimeMillis()) {
            later(cam.bootUntil - System.currentTimeMillis(), () -> reach(s));
        } else {
            status(s, 1);
            later(STEP_MS, () -> login(s));
        }
    }

    private static void login(Session s) {
        SimCamera cam = getCamera(s.did);
        if (cam == null || !isCurrent(s)) {
            return;
        }
        if ("admin".equals(s.user) && cam.password.equals(s.pwd)) {
            s.online = true;
            status(s, 2);
        } else {
            status(s, 8);
        }
    }

    public static void StopPPPP(String did) {
        synchronized (NativeCaller.class) {
            Session s = did == null ? null : sessions.remove(key(did));
            if (s != null) {
                s.stopStreams();
            }
        }
    }

    public static void PPPPRebootDevice(String did) {
        final Session s = online(did);
        final SimCamera cam = getCamera(did);
        if (s == null || cam == null) {
            return;
        }
        reboot(s, cam);
    }

    /** Status 0 now; when the camera is up again, 2 if the session's password still holds, else 8. */
    private static void reboot(final Session s, SimCamera cam) {
        cam.bootUntil = System.currentTimeMillis() + REBOOT_MS;
        synchronized (NativeCaller.class) {
            s.online = false;
            s.stopStreams();
        }
        later(0, () -> status(s, 0));
        later(REBOOT_MS, () -> login(s));
    }

    // ---- video and audio ----

    public static void StartPPPPLivestream(String did, int streamType, int substream) {
        final Session s = online(did);
        if (s == null) {
            return;
        }
        synchronized (NativeCaller.class) {
            if (s.video != null) {
                return;
            }
            final SimCamera cam = getCamera(did);
            final int[] n = {0};
            s.video = worker().scheduleAtFixedRate(() -> {
                if (!cam.reachable) {
                    lost(s);
                    return;
                }
                byte[] frame = frame(cam, n[0]++);
                BridgeService.VideoData(frame, 1, frame.length, VIDEO_WIDTH, VIDEO_HEIGHT);
            }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
        }
    }

    /** The camera went off the network during a stream: the session ends with status 4, told to both listeners. */
    private static void lost(Session s) {
        synchronized (NativeCaller.class) {
            if (!isCurrent(s)) {
                return;
            }
            sessions.remove(key(s.did));
            s.online = false;
            s.stopStreams();
        }
        BridgeService.PPPPMsgNotify(s.did, 0, 4);
        BridgeService.MessageNotify(s.did, 0, 4);
    }

    public static void StopPPPPLivestream(String did) {
        Session s = current(did);
        if (s != null) {
            synchronized (NativeCaller.class) {
                if (s.video != null) {
                    s.video.cancel(false);
                    s.video = null;
                }
            }
        }
    }

    /** An I420 frame: a grey ramp with a bright bar that moves with time and the pan/tilt position. */
    private static byte[] frame(SimCamera cam, int n) {
        int w = VIDEO_WIDTH, h = VIDEO_HEIGHT;
        byte[] f = new byte[w * h * 3 / 2];
        int mode = cam.controls.get(5) == null ? 0 : cam.controls.get(5);
        int bar = Math.floorMod(n + cam.pan, w);
        for (int y = 0; y < h; y++) {
            int sy = (mode & 1) != 0 ? h - 1 - y : y;
            for (int x = 0; x < w; x++) {
                int sx = (mode & 2) != 0 ? w - 1 - x : x;
                int v = Math.abs(sx - bar) < 3 ? 235 : 16 + (Math.floorMod(sy + cam.tilt, h)) * 3;
                f[y * w + x] = (byte) v;
            }
        }
        for (int i = w * h; i < f.length; i++) {
            f[i] = (byte) 128;
        }
        return f;
    }

    public static void PPPPStartAudio(String did) {
        final Session s = online(did);
        if (s == null) {
            return;
        }
        synchronized (NativeCaller.class) {
            if (s.audio != null) {
                return;
            }
            final int[] t = {0};
            s.audio = worker().scheduleAtFixedRate(() -> {
                byte[] pcm = new byte[AUDIO_CHUNK];
                for (int i = 0; i < AUDIO_CHUNK / 2; i++, t[0]++) {
                    int v = (int) (3000 * Math.sin(2 * Math.PI * 440 * t[0] / 8000.0));
                    pcm[2 * i] = (byte) v;
                    pcm[2 * i + 1] = (byte) (v >> 8);
                }
                BridgeService.AudioData(pcm, pcm.length);
            }, 0, AUDIO_MS, TimeUnit.MILLISECONDS);
        }
    }

    public static void PPPPStopAudio(String did) {
        Session s = current(did);
        if (s != null) {
            synchronized (NativeCaller.class) {
                if (s.audio != null) {
                    s.audio.cancel(false);
                    s.audio = null;
                }
            }
        }
    }

    public static void PPPPStartTalk(String did) {
        Session s = online(did);
        if (s != null) {
            s.talking = true;
        }
    }

    public static void PPPPStopTalk(String did) {
        Session s = current(did);
        if (s != null) {
            s.talking = false;
        }
    }

    public static void PPPPTalkAudioData(String did, byte[] pcm, int size) {
        Session s = online(did);
        SimCamera cam = getCamera(did);
        if (s != null && s.talking && cam != null) {
            cam.talkBytes += size;
        }
    }

    // ---- SD card recordings ----

    /** One RecordFileSearchResult per recording on the card; none without a card. */
    public static void PPPPGetRecordFileList(final String did) {
        final SimCamera cam = getCamera(did);
        if (online(did) == null || cam == null || cam.sdStatus == 0) {
            return;
        }
        final Map<String, Integer> files;
        synchronized (NativeCaller.class) {
            files = new LinkedHashMap<String, Integer>(cam.recordings);
        }
        later(STEP_MS, () -> {
            for (Map.Entry<String, Integer> e : files.entrySet()) {
                String n = e.getKey();
                String time = n.length() < 14 ? n : n.substring(0, 4) + "-" + n.substring(4, 6) + "-" + n.substring(6, 8)
                        + " " + n.substring(8, 10) + ":" + n.substring(10, 12) + ":" + n.substring(12, 14);
                BridgeService.RecordFileSearchResult(did, n, e.getValue(), time);
            }
        });
    }

    /** Plays a recording as I420 frames, one per 70 ms of its length (1 s per 256 KB). */
    public static void PPPPStartPlayBack(String did, String file) {
        final Session s = online(did);
        final SimCamera cam = getCamera(did);
        if (s == null || cam == null || cam.sdStatus == 0 || file == null) {
            return;
        }
        synchronized (NativeCaller.class) {
            Integer size = cam.recordings.get(file);
            if (size == null) {
                return;
            }
            s.stopPlayback();
            final int frames = (int) (size / 256 / 1024 * 1000 / FRAME_MS);
            final int[] n = {0};
            s.playback = worker().scheduleAtFixedRate(() -> {
                if (n[0] >= frames) {
                    synchronized (NativeCaller.class) {
                        s.stopPlayback();
                    }
                    return;
                }
                byte[] frame = frame(cam, file.hashCode() + n[0]++);
                BridgeService.PlaybackVideoData(frame, frame.length, VIDEO_WIDTH, VIDEO_HEIGHT);
            }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
        }
    }

    public static void StopPlayBack(String did) {
        Session s = current(did);
        if (s != null) {
            synchronized (NativeCaller.class) {
                s.stopPlayback();
            }
        }
    }

    // ---- Wi-Fi ----

    /** One WifiScanResult per network the camera sees, strongest first. */
    public static void PPPPWifiScan(final String did) {
        final SimCamera cam = getCamera(did);
        if (online(did) == null || cam == null) {
            return;
        }
        final Map<String, Integer> seen;
        synchronized (NativeCaller.class) {
            seen = new LinkedHashMap<String, Integer>(cam.networks);
        }
        later(STEP_MS, () -> {
            int signal = 90;
            for (Map.Entry<String, Integer> e : seen.entrySet()) {
                BridgeService.WifiScanResult(did, e.getKey(), e.getValue(), signal);
                signal = Math.max(10, signal - 20);
            }
        });
    }

    /**
     * Joins a network the camera sees (an open one, or a secured one with a password of 8 or more
     * characters): result 1, then the camera restarts on it. Otherwise result 0.
     */
    public static void PPPPWifiSetting(final String did, String ssid, String pwd, int security) {
        final Session s = online(did);
        final SimCamera cam = getCamera(did);
        Integer sec;
        synchronized (NativeCaller.class) {
            sec = cam == null || ssid == null ? null : cam.networks.get(ssid);
        }
        final boolean ok = s != null && sec != null && (sec == 0 || (pwd != null && pwd.length() >= 8));
        if (ok) {
            cam.wifiSsid = ssid;
            cam.wifiPassword = pwd;
        }
        later(STEP_MS, () -> {
            BridgeService.WifiSetResult(did, ok ? 1 : 0);
            if (ok && isCurrent(s)) {
                reboot(s, cam);
            }
        });
    }

    /** 0 down, 2 up, 4 right, 6 left. */
    public static void PPPPPTZControl(String did, int cmd) {
        SimCamera cam = getCamera(did);
        if (online(did) == null || cam == null) {
            return;
        }
        switch (cmd) {
            case 0: cam.tilt += 4; break;
            case 2: cam.tilt -= 4; break;
            case 4: cam.pan += 4; break;
            case 6: cam.pan -= 4; break;
            default: break;
        }
    }

    /** I420 in, RGB565 little-endian out (w*h*2 bytes), as Bitmap.copyPixelsFromBuffer reads it. */
    public static void YUV4202RGB565(byte[] yuv, byte[] rgb, int w, int h) {
        int uBase = w * h, vBase = uBase + (w / 2) * (h / 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (yuv[y * w + x] & 0xff) - 16;
                int ci = (y / 2) * (w / 2) + x / 2;
                int d = (yuv[uBase + ci] & 0xff) - 128;
                int e = (yuv[vBase + ci] & 0xff) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int o = 2 * (y * w + x);
                rgb[o] = (byte) p;
                rgb[o + 1] = (byte) (p >> 8);
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    // ---- parameters ----

    /** Replies 2: image, 4: clock and alarm, 13: firmware versions, 22: SD card recording. */
    public static void PPPPGetSystemParams(final String did, final int type) {
        final SimCamera cam = getCamera(did);
        if (online(did) == null || cam == null) {
            return;
        }
        later(STEP_MS, () -> {
            switch (type) {
                case 2:
                    BridgeService.CameraParams(did, 2, 128, 128, 0, 0, cam.controls.get(5), 0);
                    break;
                case 4:
                    BridgeService.DatetimeParams(did, (int) (System.currentTimeMillis() / 1000) + cam.clockOffset,
                            cam.tz, cam.ntpEnable, cam.ntpServer);
                    int[] a = new int[34];
                    System.arraycopy(cam.alarm, 0, a, 0, cam.alarm.length);
                    BridgeService.AlarmParams(did, a);
                    break;
                case 13:
                    BridgeService.UpdateFirmware(did, cam.sysVer, "3.0.0.1", "OEM");
                    break;
                case 22:
                    int[] p = new int[29];
                    p[0] = cam.recordConverEnable;
                    p[1] = cam.recordTimer;
                    p[2] = cam.recordSize;
                    p[3] = cam.recordTimeEnable;
                    System.arraycopy(cam.schedule, 0, p, 4, 21);
                    p[25] = cam.sdStatus;
                    p[26] = cam.sdTotal;
                    p[27] = cam.sdFree;
                    p[28] = cam.enableAudio;
                    BridgeService.RecordSchParams(did, p);
                    break;
                default:
                    break;
            }
        });
    }

    private static void result(final String did, final int type, final boolean ok) {
        later(STEP_MS, () -> BridgeService.SetSystemParamsResult(did, type, ok ? 1 : 0));
    }

    /** now 0 keeps the clock and sets the zone only. */
    public static void PPPPDatetimeSetting(String did, int now, int tz, int ntpEnable, String ntpSvr) {
        SimCamera cam = getCamera(did);
        boolean ok = online(did) != null && cam != null;
        if (ok) {
            if (now != 0) {
                cam.clockOffset = now - (int) (System.currentTimeMillis() / 1000);
            }
            cam.tz = tz;
            cam.ntpEnable = ntpEnable;
            cam.ntpServer = ntpSvr;
        }
        result(did, BridgeService.SET_TYPE_DATETIME, ok);
    }

    /** The admin account is the third pair; the next connect checks its password. */
    public static void PPPPUserSetting(String did, String user1, String pwd1, String user2, String pwd2,
                                       String user3, String pwd3) {
        SimCamera cam = getCamera(did);
        if (online(did) != null && cam != null && "admin".equals(user3) && pwd3 != null && pwd3.length() > 0) {
            cam.password = pwd3;
        }
    }

    public static void PPPPCameraControl(String did, int param, int value) {
        SimCamera cam = getCamera(did);
        if (online(did) != null && cam != null) {
            cam.controls.put(param, value);
        }
    }

    /** Arguments in the order alarm_audio, motion_armed, motion_sensitivity, input_armed, ioin_level,
     *  ioout_level, iolinkage, alermpresetsit, mail, snapshot, record, upload_interval,
     *  schedule_enable, then 42 schedule values that this camera does not keep. */
    public static void PPPPAlarmSetting(String did, int alarm_audio, int motion_armed, int motion_sensitivity,
            int input_armed, int ioin_level, int ioout_level, int iolinkage, int alermpresetsit, int mail,
            int snapshot, int record, int upload_interval, int schedule_enable,
            int s1, int s2, int s3, int s4, int s5, int s6, int s7, int s8, int s9, int s10, int s11, int s12,
            int s13, int s14, int s15, int s16, int s17, int s18, int s19, int s20, int s21, int s22, int s23,
            int s24, int s25, int s26, int s27, int s28, int s29, int s30, int s31, int s32, int s33, int s34,
            int s35, int s36, int s37, int s38, int s39, int s40, int s41, int s42) {
        SimCamera cam = getCamera(did);
        boolean ok = online(did) != null && cam != null;
        if (ok) {
            int[] v = {alarm_audio, motion_armed, motion_sensitivity, input_armed, ioin_level, iolinkage,
                    ioout_level, alermpresetsit, mail, snapshot, record, upload_interval, schedule_enable};
            synchronized (NativeCaller.class) {
                System.arraycopy(v, 0, cam.alarm, 0, v.length);
            }
        }
        result(did, BridgeService.SET_TYPE_ALARM, ok);
    }

    public static void PPPPSDRecordSetting(String did, int record_conver_enable, int record_timer, int record_size,
            int record_chnl, int record_time_enable, int sun_0, int sun_1, int sun_2, int mon_0, int mon_1,
            int mon_2, int tue_0, int tue_1, int tue_2, int wed_0, int wed_1, int wed_2, int thu_0, int thu_1,
            int thu_2, int fri_0, int fri_1, int fri_2, int sat_0, int sat_1, int sat_2, int enable_audio) {
        SimCamera cam = getCamera(did);
        boolean ok = online(did) != null && cam != null && cam.sdStatus != 0;
        if (ok) {
            int[] slots = {sun_0, sun_1, sun_2, mon_0, mon_1, mon_2, tue_0, tue_1, tue_2, wed_0, wed_1, wed_2,
                    thu_0, thu_1, thu_2, fri_0, fri_1, fri_2, sat_0, sat_1, sat_2};
            synchronized (NativeCaller.class) {
                cam.recordConverEnable = record_conver_enable;
                cam.recordTimer = record_timer;
                cam.recordSize = record_size;
                cam.recordChnl = record_chnl;
                cam.recordTimeEnable = record_time_enable;
                System.arraycopy(slots, 0, cam.schedule, 0, slots.length);
                cam.enableAudio = enable_audio;
            }
        }
        result(did, BridgeService.SET_TYPE_SDRECORD, ok);
    }

    /** Firmware upgrade: the camera keeps where it was told to fetch the image from. */
    public static void UpgradeFirmware(String did, String server, String file, int type) {
        SimCamera cam = getCamera(did);
        if (online(did) != null && cam != null) {
            cam.firmwareServer = server;
            cam.firmwareFile = file;
        }
    }

    // ---- CGI ----

    /**
     * get_status.cgi answers cmd 24577; trans_cmd_string.cgi?cmd=2105 answers cmd 2105, reading
     * (command=1) or setting (command=2, then a reboot) the video format. Replies are
     * "key=value;" text; a wrong loginpas gets "result=-1;".
     */
    public static void TransferMessage(final String did, String cgi, int type) {
        final Session s = online(did);
        final SimCamera cam = getCamera(did);
        if (s == null || cam == null || cgi == null) {
            return;
        }
        int q = cgi.indexOf('?');
        String path = q < 0 ? cgi : cgi.substring(0, q);
        final Map<String, String> args = new HashMap<String, String>();
        if (q >= 0) {
            for (String pair : cgi.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    args.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        final boolean authorised = cam.password.equals(args.get("loginpas"));
        if (path.equals("get_status.cgi")) {
            final String text = authorised
                    ? "alias=" + cam.name + ";\r\nsys_ver=" + cam.sysVer + ";\r\nsupport_h264_h265_shift=1;\r\n"
                    : "result=-1;\r\n";
            later(STEP_MS, () -> BridgeService.GetStatus(did, text, 24577));
        } else if (path.equals("trans_cmd_string.cgi") && "2105".equals(args.get("cmd"))) {
            String command = args.get("command");
            if (!authorised) {
                later(STEP_MS, () -> BridgeService.GetStatus(did, "cmd=2105;result=-1;\r\n", 2105));
            } else if ("1".equals(command)) {
                final String text = "cmd=2105;command=1;videoFormat=" + cam.videoFormat + ";\r\n";
                later(STEP_MS, () -> BridgeService.GetStatus(did, text, 2105));
            } else if ("2".equals(command)) {
                String fmt = args.get("videoFormat");
                if ("0".equals(fmt) || "1".equals(fmt)) {
                    cam.videoFormat = Integer.parseInt(fmt);
                }
                later(STEP_MS, () -> {
                    BridgeService.GetStatus(did, "cmd=2105;command=2;result=0;\r\n", 2105);
                    if (isCurrent(s)) {
                        reboot(s, cam);
                    }
                });
            }
        }
    }
}
