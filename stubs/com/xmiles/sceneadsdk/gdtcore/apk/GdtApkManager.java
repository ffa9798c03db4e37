// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.gdtcore.apk;

import android.os.Handler;
import android.os.Looper;

/** Plain-name twin of if_; no downloaded GDT app is ever pending, so it reports onCancel(NO_APP). */
public class GdtApkManager extends if_ {
    public static void checkInstalledAndRun(final GdtApkListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onCancel(GdtApkType.Type.NO_APP);
            }
        });
    }
}
