/*
 * Stand-in for mediatek.android.IoTManager.IoTManagerNative, the SmartConnection Wi-Fi pairing
 * SDK (a native device library that cannot be had here). It sends nothing: there is no camera
 * radio to reach, and the simulated cameras are found by the LAN search that follows.
 */
package mediatek.android.IoTManager;

public class IoTManagerNative {

    private boolean initialised;

    public int InitSmartConnection() {
        initialised = true;
        return 0;
    }

    /** Returns 0 when started, -1 before InitSmartConnection. */
    public int StartSmartConnection(String ssid, String password, String target, byte authMode) {
        return initialised ? 0 : -1;
    }

    public int StopSmartConnection() {
        return 0;
    }
}
