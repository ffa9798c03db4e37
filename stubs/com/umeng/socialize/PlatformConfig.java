// Stand-in for the Umeng SDK (common/analytics/umcrash/share): the share SDK is not served on
// Maven Central and the common SDK fails bytecode verification under Robolectric; a sign-in /
// share service is not rebuilt here, so this records calls and lets runs/tests steer outcomes.
package com.umeng.socialize;

/** Platform keys handed to the share SDK; stored so runs/tests can read them. */
public final class PlatformConfig {
    public static volatile String weixinAppId;
    public static volatile String weixinSecret;
    public static volatile String wxFileProvider;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String secret) {
        weixinAppId = appId;
        weixinSecret = secret;
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }
}
