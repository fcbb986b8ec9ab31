package com.ralvaren.activity.more.camera.utils;

import java.util.LinkedList;

/**
 * A first-in first-out queue of audio chunks between the camera's audio callback thread, which
 * adds, and the AudioPlayer thread, which takes.
 */
public class CustomBuffer {

    private final LinkedList<CustomBufferData> queue = new LinkedList<CustomBufferData>();

    public synchronized boolean addData(CustomBufferData data) {
        return queue.add(data);
    }

    /** The oldest chunk, or null when the buffer is empty. */
    public synchronized CustomBufferData RemoveData() {
        return queue.poll();
    }

    public synchronized void ClearAll() {
        queue.clear();
    }
}
