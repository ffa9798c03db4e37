// Stand-in for the Umeng SDK (common/analytics/umcrash/share): the share SDK is not served on
// Maven Central and the common SDK fails bytecode verification under Robolectric; a sign-in /
// share service is not rebuilt here, so this records calls and lets runs/tests steer outcomes.
package com.umeng.commonsdk;

import android.content.Context;

/** SDK set-up calls; the values are recorded for runs/tests. */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static volatile boolean logEnabled;
    public static volatile boolean preInited;
    public static volatile boolean inited;
    public static volatile String appKey;
    public static volatile String channel;
    public static volatile int deviceType;
    public static volatile String pushSecret;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String appkey, String channelId) {
        appKey = appkey;
        channel = channelId;
        preInited = true;
    }

    public static void init(Context context, String appkey, String channelId, int type,
                            String secret) {
        appKey = appkey;
        channel = channelId;
        deviceType = type;
        pushSecret = secret;
        inited = true;
    }

    public static void reset() {
        logEnabled = false;
        preInited = false;
        inited = false;
        appKey = null;
        channel = null;
        deviceType = 0;
        pushSecret = null;
    }
}
