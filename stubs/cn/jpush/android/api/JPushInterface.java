// Stand-in for the JPush Android SDK (JPush/JCore): the SDK is not served by any registry
// reachable here, so this keeps only the calls the app makes. There is no push service: the
// calls are logged.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Only logs here; the real SDK starts push registration on init.
 */
public final class JPushInterface {
    private static final String TAG = "JPushInterface";

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "debug mode " + debug);
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }
}
