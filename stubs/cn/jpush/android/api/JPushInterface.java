// Stand-in for the JPush Android SDK (JPush/JCore): the SDK is not served by any registry
// reachable here, so this keeps only the calls the app makes.
package cn.jpush.android.api;

import android.content.Context;

/** Push SDK entry point; records the debug flag and whether init ran. */
public final class JPushInterface {
    public static volatile boolean debugMode;
    public static volatile boolean inited;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        inited = true;
    }
}
