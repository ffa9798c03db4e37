// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

public class SceneAdSdk {
    private static final String TAG = "SceneAdSdk";

    /** Zero-argument callback handed to the params builder (do__8). */
    public interface do_ {
        void onCall();
    }

    /** What lockScreen() hands back. */
    public static class LockScreen {
        private boolean enabled = true;

        public void setEnable(boolean enable) {
            enabled = enable;
            Log.i(TAG, "lock screen enabled = " + enable);
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** Device ids; the stand-in has no device-id service, so both stay null. */
    public static class MdidInfo {
        private String oaid;
        private String cdid;

        public String getOaid() {
            return oaid;
        }

        public String getCdid() {
            return cdid;
        }
    }

    private static SceneAdParams params;
    private static boolean preInited;
    private static boolean inited;
    private static boolean test;
    private static int preLoadCount;
    private static String activityChannel;
    private static final LockScreen LOCK_SCREEN = new LockScreen();
    private static final MdidInfo MDID_INFO = new MdidInfo();

    public static void preInit(Application application, SceneAdParams sceneAdParams) {
        params = sceneAdParams;
        preInited = true;
        Log.i(TAG, "preInit");
    }

    public static void init(Application application, SceneAdParams sceneAdParams) {
        params = sceneAdParams;
        inited = true;
        Log.i(TAG, "init");
    }

    public static LockScreen lockScreen() {
        return LOCK_SCREEN;
    }

    public static MdidInfo getMdidInfo() {
        return MDID_INFO;
    }

    public static boolean isTest() {
        return test;
    }

    public static void setTest(boolean value) {
        test = value;
    }

    public static void preLoadAd() {
        preLoadCount++;
        Log.i(TAG, "preLoadAd #" + preLoadCount);
    }

    public static void openDebugPage(Activity activity) {
        openPage(activity, "调试页");
    }

    public static void openLogoutPage(Activity activity) {
        openPage(activity, "注销账号");
    }

    private static void openPage(Activity activity, String title) {
        Intent intent = new Intent(activity, SceneAdPageActivity.class);
        intent.putExtra(SceneAdPageActivity.EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    public static void checkUserLogout(Activity activity) {
        Log.i(TAG, "checkUserLogout: no logout pending");
    }

    public static void checkUserLogoutOffline() {
        Log.i(TAG, "checkUserLogoutOffline: no logout pending");
    }

    public static void updateActivityChannel(String channel) {
        activityChannel = channel;
        Log.i(TAG, "activity channel = " + channel);
    }

    public static SceneAdParams getParams() {
        return params;
    }

    public static boolean isPreInited() {
        return preInited;
    }

    public static boolean isInited() {
        return inited;
    }

    public static int getPreLoadCount() {
        return preLoadCount;
    }

    public static String getActivityChannel() {
        return activityChannel;
    }
}
