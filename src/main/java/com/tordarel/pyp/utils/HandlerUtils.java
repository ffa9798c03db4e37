/*
 * Gives Java code one shared main-thread handler for posting work from any thread.
 */
package com.tordarel.pyp.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {

    /**
     * Bound to the main looper when the class loads.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs the task on the main thread.
     */
    public static void post(Runnable task) {
        MAIN_HANDLER.post(task);
    }
}
