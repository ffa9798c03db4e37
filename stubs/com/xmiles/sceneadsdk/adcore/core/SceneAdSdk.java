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

    /** What lockScreen() hands back; the stand-in has no lock-screen page. */
    public static class LockScreen {
        public void setEnable(boolean enable) {
            Log.i(TAG, "lock screen enabled = " + enable);
        }
    }

    /** Device ids; the stand-in has no device-id service, so both are null. */
    public static class MdidInfo {
        public String getOaid() {
            return null;
        }

        public String getCdid() {
            return null;
        }
    }

    private static boolean inited;
    private static String activityChannel;
    private static final LockScreen LOCK_SCREEN = new LockScreen();
    private static final MdidInfo MDID_INFO = new MdidInfo();

    public static void preInit(Application application, SceneAdParams sceneAdParams) {
        Log.i(TAG, "preInit");
    }

    public static void init(Application application, SceneAdParams sceneAdParams) {
        inited = true;
        Log.i(TAG, "init");
    }

    public static LockScreen lockScreen() {
        return LOCK_SCREEN;
    }

    public static MdidInfo getMdidInfo() {
        return MDID_INFO;
    }

    /** The stand-in serves no test ads. */
    public static boolean isTest() {
        return false;
    }

    public static void preLoadAd() {
        Log.i(TAG, "preLoadAd");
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

    public static boolean isInited() {
        return inited;
    }

    public static String getActivityChannel() {
        return activityChannel;
    }
}
