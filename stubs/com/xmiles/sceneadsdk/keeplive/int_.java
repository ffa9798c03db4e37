// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.keeplive;

import android.app.Application;
import android.util.Log;

/** Keep-alive entry; the stand-in has no keep-alive service and only logs the start. */
public class int_ {

    /** Keep-alive notification callbacks. */
    public interface do_ {
        void if__3(String title, String content);

        void do__4(String jumpUrl);

        void do__3(String title, String content);
    }

    public static void do__3(Application application) {
        Log.i("SceneAdKeepLive", "keep-alive started (stand-in, no service)");
    }
}
