/*
 * Stand-in for voice.encoder.VoicePlayer of the sound-wave Wi-Fi pairing SDK (a device library
 * that cannot be had here). It plays a DataEncoder string as tones through AudioTrack: each hex
 * digit is one of the first 16 frequencies set with setFreqs, '-' the 17th, and every round starts
 * with the 18th and ends with the 19th. play(data, times, interval) plays the string times rounds,
 * interval ms apart, on its own thread; the listener hears onPlayStart and onPlayEnd on the main
 * thread. stop() ends playing early, without onPlayEnd.
 */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

public class VoicePlayer {

    private static final int RATE = 44100;
    private static final int TONE_MS = 50;

    public interface Listener {
        void onPlayStart();

        void onPlayEnd();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Listener listener;
    private int[] freqs = new int[19];
    private volatile Thread playing;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    public void play(final String data, final int times, final int interval) {
        stop();
        final int[] tones = freqs;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, RATE * 2 * TONE_MS / 1000 * 4, AudioTrack.MODE_STREAM);
                try {
                    track.play();
                    notifyListener(true);
                    for (int round = 0; round < times && playing == Thread.currentThread(); round++) {
                        if (round > 0) {
                            Thread.sleep(interval);
                        }
                        tone(track, tones[17]);
                        for (int i = 0; i < data.length() && playing == Thread.currentThread(); i++) {
                            char c = data.charAt(i);
                            tone(track, c == '-' ? tones[16] : tones[Character.digit(c, 16)]);
                        }
                        tone(track, tones[18]);
                    }
                    if (playing == Thread.currentThread()) {
                        playing = null;
                        notifyListener(false);
                    }
                } catch (InterruptedException e) {
                    // stopped
                } finally {
                    track.release();
                }
            }
        }, "voice-player");
        playing = t;
        t.start();
    }

    public void stop() {
        Thread t = playing;
        playing = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void tone(AudioTrack track, int freq) {
        short[] pcm = new short[RATE * TONE_MS / 1000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * freq * i / RATE));
        }
        track.write(pcm, 0, pcm.length);
    }

    private void notifyListener(final boolean start) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Listener l = listener;
                if (l != null) {
                    if (start) {
                        l.onPlayStart();
                    } else {
                        l.onPlayEnd();
                    }
                }
            }
        });
    }
}
