// Stand-in for the Umeng SDK (common/analytics/umcrash/share): the share SDK is not served on
// Maven Central and the common SDK fails bytecode verification under Robolectric; a sign-in /
// share service is not rebuilt here, so this records calls and lets runs/tests steer outcomes.
package com.umeng.analytics;

import android.content.Context;

/** Page-time analytics: records the page currently resumed and resume/pause counts. */
public final class MobclickAgent {
    /** Class name of the context last resumed and not yet paused, or null. */
    public static volatile String currentPage;
    public static volatile int resumeCount;
    public static volatile int pauseCount;
    public static volatile boolean catchUncaughtExceptions;

    private MobclickAgent() {
    }

    public static synchronized void onResume(Context context) {
        resumeCount++;
        currentPage = context == null ? null : context.getClass().getName();
    }

    public static synchronized void onPause(Context context) {
        pauseCount++;
        String name = context == null ? null : context.getClass().getName();
        if (name != null && name.equals(currentPage)) {
            currentPage = null;
        }
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static synchronized void reset() {
        currentPage = null;
        resumeCount = 0;
        pauseCount = 0;
        catchUncaughtExceptions = false;
    }
}
