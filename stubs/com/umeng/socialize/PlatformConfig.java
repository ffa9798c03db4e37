// Stand-in for the Umeng SDK (common/analytics/umcrash/share): the share SDK is not served on
// Maven Central and the common SDK fails bytecode verification under Robolectric; a sign-in /
// share service is not rebuilt here, so these calls are logged.
package com.umeng.socialize;

import android.util.Log;

/** Platform keys handed to the share SDK. */
public final class PlatformConfig {
    private static final String TAG = "PlatformConfig";

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String secret) {
        // secret is neither kept nor logged; the real call stores both keys.
        Log.i(TAG, "WeChat app id " + appId);
    }

    public static void setWXFileProvider(String authority) {
        Log.i(TAG, "WeChat file provider " + authority);
    }
}
