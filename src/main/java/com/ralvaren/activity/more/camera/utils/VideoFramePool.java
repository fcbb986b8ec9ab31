package com.ralvaren.activity.more.camera.utils;

import android.opengl.GLSurfaceView;

import java.util.LinkedList;

/**
 * Evens out the video: frames pushed from the camera callback are copied into a short queue and
 * handed to the MyRender one by one at the set frame rate on the pool's own thread. exit() pauses
 * the pool and drops what is queued; clearing mExitFlag lets it run again (the thread stays).
 */
public class VideoFramePool {

    private static final int MAX_FRAMES = 3;

    public volatile boolean mExitFlag;

    private final MyRender render;
    private final LinkedList<Frame> frames = new LinkedList<Frame>();
    private volatile int frameRate = 15;
    private Thread worker;

    private static final class Frame {
        final byte[] data;
        final int width;
        final int height;

        Frame(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    /** view is the surface render draws on; render asks it to redraw for each frame. */
    public VideoFramePool(GLSurfaceView view, MyRender render) {
        this.render = render;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = Math.max(1, frameRate);
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Frame f;
                    synchronized (frames) {
                        while (frames.isEmpty()) {
                            try {
                                frames.wait();
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        f = frames.removeFirst();
                    }
                    if (!mExitFlag) {
                        render.writeSample(f.data, f.data.length, f.width, f.height);
                    }
                    try {
                        Thread.sleep(1000 / frameRate);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "video-frame-pool");
        worker.setDaemon(true);
        worker.start();
    }

    /** Queues a copy of the first len bytes of data (the caller reuses its array); the oldest frame goes when full. */
    public void pushBytes(byte[] data, int len, int width, int height) {
        if (mExitFlag || data == null) {
            return;
        }
        byte[] copy = new byte[Math.min(len, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        synchronized (frames) {
            if (frames.size() >= MAX_FRAMES) {
                frames.removeFirst();
            }
            frames.addLast(new Frame(copy, width, height));
            frames.notify();
        }
    }

    /** Pauses the pool; safe to call more than once. */
    public void exit() {
        mExitFlag = true;
        synchronized (frames) {
            frames.clear();
        }
    }
}
