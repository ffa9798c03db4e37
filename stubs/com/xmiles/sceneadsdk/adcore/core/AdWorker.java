// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;

import com.xmiles.sceneadsdk.adcore.ad.listener.if_;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;

/** Plain-name twin of do_. */
public class AdWorker extends do_ {
    public AdWorker(Activity activity, SceneAdRequest request, AdWorkerParams params, if_ listener) {
        super(activity, request, params, listener);
    }

    public void show(Activity activity) {
        do__16(activity);
    }

    public void load() {
        float__2();
    }

    public AdWorkerParams getAdWorkerParams() {
        return public__2();
    }
}
