/*
 * Stand-in for voice.encoder.DataEncoder of the sound-wave Wi-Fi pairing SDK (a device library
 * that cannot be had here). It turns the BSSID tail and the Wi-Fi password into the symbol string
 * that VoicePlayer plays, one hex digit per tone.
 */
package voice.encoder;

import java.nio.charset.StandardCharsets;

public class DataEncoder {

    /** Hex of the BSSID tail, a separator, then hex of the password's UTF-8 bytes. */
    public static String encodeMacWiFi(byte[] mac, String wifiPwd) {
        StringBuilder sb = new StringBuilder();
        appendHex(sb, mac == null ? new byte[0] : mac);
        sb.append('-');
        appendHex(sb, wifiPwd.getBytes(StandardCharsets.UTF_8));
        return sb.toString();
    }

    private static void appendHex(StringBuilder sb, byte[] bytes) {
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
    }
}
