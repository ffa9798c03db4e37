// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.keeplive;

import android.app.Application;
import android.util.Log;

/** Keep-alive entry; the stand-in only records that it was started. */
public class int_ {
    private static Application startedWith;

    /** Keep-alive notification callbacks. */
    public interface do_ {
        void if__3(String title, String content);

        void do__4(String jumpUrl);

        void do__3(String title, String content);
    }

    public static void do__3(Application application) {
        startedWith = application;
        Log.i("SceneAdKeepLive", "keep-alive started (stand-in, no service)");
    }

    public static boolean isStarted() {
        return startedWith != null;
    }
}
