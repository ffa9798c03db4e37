// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.gdtcore.apk;

import android.os.Handler;
import android.os.Looper;

/** The stand-in never has a downloaded GDT app pending, so the answer is always NO_APP. */
public class if_ {
    public static void do__3(final do_ listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.do__3(GdtApkType.Type.NO_APP);
            }
        });
    }
}
