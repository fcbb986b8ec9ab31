/*
 * StartRecord creates an AudioRecord and starts a thread that reads 640-byte chunks, each 40 ms of
 * audio at 8000 samples × 2 bytes per second, while the volatile recording flag is set. StopRecord
 * clears the flag and waits up to 500 ms for the thread, which stops and releases the recorder
 * itself. StartRecord is ignored while recording.
 */
package com.ralvaren.activity.others;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone (8 kHz, mono, 16-bit, the format the camera takes for talk) on its own
 * thread and hands each chunk to the AudioRecordResult until stopped.
 */
public class CustomAudioRecorder {

    private static final int SAMPLE_RATE = 8000;
    private static final int CHUNK = 640;

    public interface AudioRecordResult {
        void AudioRecordData(byte[] data, int size);
    }

    private final AudioRecordResult result;
    private volatile boolean recording;
    private Thread thread;

    public CustomAudioRecorder(AudioRecordResult result) {
        this.result = result;
    }

    public synchronized void StartRecord() {
        if (recording) {
            return;
        }
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, CHUNK * 4));
        // If initialisation fails, recording stays false, so a later StartRecord can try again.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return;
        }
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record.startRecording();
                while (recording) {
                    // A new array is used for each chunk, so the listener may keep the one it
                    // receives.
                    byte[] chunk = new byte[CHUNK];
                    int n = record.read(chunk, 0, CHUNK);
                    if (n > 0) {
                        result.AudioRecordData(chunk, n);
                    } else if (n < 0) {
                        // A negative read is an error code; breaking out still stops and releases
                        // the recorder.
                        break;
                    }
                }
                record.stop();
                record.release();
            }
        }, "audio-recorder");
        thread.start();
    }

    public synchronized void StopRecord() {
        recording = false;
        if (thread != null) {
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
