// Stand-in for the Umeng SDK (common/analytics/umcrash/share): the share SDK is not served on
// Maven Central and the common SDK fails bytecode verification under Robolectric; a sign-in /
// share service is not rebuilt here, so these calls are logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Page-time analytics: each page's resume and pause. */
public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    /**
     * Only logs; the real agent records page session time here.
     */
    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getName());
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        Log.i(TAG, "catch uncaught exceptions " + enabled);
    }
}
