/*
 * Wraps one MediaMuxer that writes an MP4 file at the given path with a single video track. Calls
 * go addVideoTrack, then start, then writeVideoData any number of times, then stop.
 */
package com.ralvaren.activity.more.camera;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes an H.264 video track into an MP4 file through MediaMuxer.
 */
public class Mp4Muxer {

    private final MediaMuxer muxer;
    /**
     * Holds -1 until addVideoTrack. Samples written before a track is added, or before start, are
     * dropped without error.
     */
    private int videoTrack = -1;
    private boolean started;

    public Mp4Muxer(String path) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void addVideoTrack(MediaFormat format) {
        videoTrack = muxer.addTrack(format);
    }

    public void start() {
        muxer.start();
        started = true;
    }

    public void writeVideoData(ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started && videoTrack >= 0) {
            muxer.writeSampleData(videoTrack, data, info);
        }
    }

    /** Finishes the file; the muxer cannot be used afterwards. */
    public void stop() {
        if (started) {
            muxer.stop();
            started = false;
        }
        // The muxer is released even when start was never called, so stop must be the last call.
        muxer.release();
    }
}
