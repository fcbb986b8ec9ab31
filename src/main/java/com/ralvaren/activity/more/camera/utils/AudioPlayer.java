/*
 * Plays PCM chunks from a CustomBuffer on a single stream-mode AudioTrack. AudioPlayStart builds
 * the track and a worker thread that writes each chunk it removes, waiting 10 ms whenever the
 * buffer is empty. AudioPlayStop clears the flag, interrupts the worker and waits briefly for it.
 * The worker itself stops and releases the track when its loop ends.
 */
package com.ralvaren.activity.more.camera.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the camera's sound: takes PCM chunks (8 kHz, mono, 16-bit, the camera SDK's format) from
 * the CustomBuffer in order and writes them to an AudioTrack on its own thread until stopped.
 */
public class AudioPlayer {

    private static final int SAMPLE_RATE = 8000;

    private final CustomBuffer buffer;
    /**
     * volatile because the worker reads this flag while start and stop change it from other
     * threads.
     */
    private volatile boolean playing;
    private Thread thread;

    public AudioPlayer(CustomBuffer buffer) {
        this.buffer = buffer;
    }

    public boolean isAudioPlaying() {
        return playing;
    }

    /**
     * A second start while playing returns true without building another track. False comes only
     * from a track that failed to initialise, and playing then stays false.
     */
    public synchronized boolean AudioPlayStart() {
        if (playing) {
            return true;
        }
        int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 640 * 4), AudioTrack.MODE_STREAM);
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            track.release();
            return false;
        }
        playing = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                track.play();
                while (playing) {
                    CustomBufferData data = buffer.RemoveData();
                    if (data == null) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // An interrupt from AudioPlayStop cuts the wait short and leaves the
                            // loop.
                            break;
                        }
                    } else {
                        // The length written is the smaller of the two, so a head.length of 640
                        // with a 320-byte array writes 320.
                        track.write(data.data, 0, Math.min(data.head.length, data.data.length));
                    }
                }
                track.stop();
                track.release();
            }
        }, "audio-player");
        thread.start();
        return true;
    }

    public synchronized void AudioPlayStop() {
        playing = false;
        if (thread != null) {
            thread.interrupt();
            try {
                // The wait is at most 500 ms. If the worker is still in write, stop returns
                // anyway, and the worker releases the track on its own later.
                thread.join(500);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the calling thread still sees it.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
