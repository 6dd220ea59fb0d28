/*
 * Hands out loopers for background work, and each getBackgroundThreadLooper call starts its own
 * new handler thread and returns that thread's looper.
 */
package com.samsung.android.widget.pictureframe.data.utils;

import android.os.HandlerThread;
import android.os.Looper;

public final class ThreadUtil {

    public static final ThreadUtil INSTANCE = new ThreadUtil();

    private ThreadUtil() {}

    // Starts a new handler thread with background priority.
    private HandlerThread createNewBgThread(String tag) {
        HandlerThread handlerThread = new HandlerThread(tag, 10);
        handlerThread.start();
        return handlerThread;
    }

    public final Looper getBackgroundThreadLooper(String tag) {
        // getLooper blocks until the newly started thread has prepared its looper. The thread
        // keeps running after this returns.
        Looper looper = createNewBgThread(tag).getLooper();
        return looper;
    }
}
