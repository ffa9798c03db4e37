// Stand-in for the Umeng SDK (common/analytics/umcrash/share): the share SDK is not served on
// Maven Central and the common SDK fails bytecode verification under Robolectric; a sign-in /
// share service is not rebuilt here, so this records calls and lets runs/tests steer outcomes.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds one share. share() records it in {@link #SHARES} (the app passes no callback, so the
 * recorded share is the success) and logs it.
 */
public class ShareAction {
    private static final String TAG = "ShareAction";

    /** One recorded share. */
    public static final class Share {
        public final SHARE_MEDIA platform;
        public final int imageResId;

        Share(SHARE_MEDIA platform, int imageResId) {
            this.platform = platform;
            this.imageResId = imageResId;
        }

        @Override
        public String toString() {
            return "Share{" + platform + ", imageResId=0x" + Integer.toHexString(imageResId) + "}";
        }
    }

    /** Every share() so far, oldest first. Tests may read or clear it. */
    public static final List<Share> SHARES = Collections.synchronizedList(new ArrayList<Share>());

    private final Activity activity;
    private UMImage image;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        if (platform == null) {
            Log.w(TAG, "share() without a platform: ignored");
            return;
        }
        // Nothing reaches a platform: the real share opens the platform's app, while this records
        // the share with the image's resource id, 0 when withMedia was never called.
        Share s = new Share(platform, image == null ? 0 : image.getResId());
        SHARES.add(s);
        Log.i(TAG, "shared " + s);
    }
}
