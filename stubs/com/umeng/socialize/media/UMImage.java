// Stand-in for the Umeng SDK (common/analytics/umcrash/share): the share SDK is not served on
// Maven Central and the common SDK fails bytecode verification under Robolectric; a sign-in /
// share service is not rebuilt here, so this records calls and lets runs/tests steer outcomes.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, given as a drawable/mipmap resource id. */
public class UMImage {
    private final Context context;
    private final int resId;

    /**
     * Only the resource-id constructor; the real class also takes URLs, files and bitmaps.
     */
    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    public Context getContext() {
        return context;
    }
}
