// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.adcore.ad.listener;

/** Ad listener with empty callbacks; callers override what they need. */
public class if_ {
    public if_() {
    }

    public void onAdLoaded() {
    }

    public void onAdShowed() {
    }

    public void onAdClicked() {
    }

    public void onAdFailed(String msg) {
    }

    public void onAdClosed() {
    }

    public void onVideoFinish() {
    }
}
