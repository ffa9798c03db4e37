// Stand-in for the Umeng SDK (common/analytics/umcrash/share): the share SDK is not served on
// Maven Central and the common SDK fails bytecode verification under Robolectric; a sign-in /
// share service is not rebuilt here, so this records calls and lets runs/tests steer outcomes.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sign-in entry point. WeChat counts as installed only while a WeChat user has been set with
 * {@link #setWeixinUser(Map)}. Outcomes of getPlatformInfo are posted to the main looper.
 */
public class UMShareAPI {
    private static final int ACTION_GET_INFO = 2;
    private static final int ACTION_DELETE = 1;

    private static UMShareAPI instance;

    // --- steering for runs/tests (guarded by UMShareAPI.class) ---
    private static Map<String, String> weixinUser;
    private static boolean cancelNext;
    private static String failNext;
    // --- observation ---
    private static final Map<SHARE_MEDIA, Boolean> authorized = new EnumMap<>(SHARE_MEDIA.class);

    private final Handler main = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Sets the WeChat user that authorizations return; null means WeChat is not installed. */
    public static synchronized void setWeixinUser(Map<String, String> user) {
        weixinUser = user == null ? null : new LinkedHashMap<>(user);
    }

    /** The next authorization reports onCancel. */
    public static synchronized void cancelNextAuth() {
        cancelNext = true;
        failNext = null;
    }

    /** The next authorization reports onError with this message. */
    public static synchronized void failNextAuth(String message) {
        failNext = message == null ? "" : message;
        cancelNext = false;
    }

    /** Whether a completed authorization for this platform is held (not yet deleted). */
    public static synchronized boolean isAuthorized(SHARE_MEDIA platform) {
        return Boolean.TRUE.equals(authorized.get(platform));
    }

    /** Back to defaults: no WeChat user, nothing pending, nothing authorized. */
    public static synchronized void reset() {
        weixinUser = null;
        cancelNext = false;
        failNext = null;
        authorized.clear();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is ever pending in the stand-in: outcomes do not come back through activities.
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        synchronized (UMShareAPI.class) {
            // Unlike the real check of the installed app, this is true only for WEIXIN or
            // WEIXIN_CIRCLE and only while setWeixinUser holds a user.
            return isWeixin(platform) && weixinUser != null;
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform,
                                final UMAuthListener listener) {
        final Map<String, String> user;
        final boolean cancel;
        final String fail;
        synchronized (UMShareAPI.class) {
            // No app is launched as in the real SDK; the outcome comes from the steering fields,
            // read and cleared together under the lock, so one cancelNextAuth or failNextAuth
            // affects only this call.
            user = isWeixin(platform) && weixinUser != null ? new LinkedHashMap<>(weixinUser) : null;
            cancel = cancelNext;
            fail = failNext;
            cancelNext = false;
            failNext = null;
        }
        if (listener != null) {
            listener.onStart(platform);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    if (listener != null) {
                        listener.onError(platform, ACTION_GET_INFO,
                                new Throwable(platform + " is not installed"));
                    }
                } else if (cancel) {
                    if (listener != null) {
                        listener.onCancel(platform, ACTION_GET_INFO);
                    }
                } else if (fail != null) {
                    if (listener != null) {
                        listener.onError(platform, ACTION_GET_INFO, new Throwable(fail));
                    }
                } else {
                    synchronized (UMShareAPI.class) {
                        authorized.put(platform, Boolean.TRUE);
                    }
                    if (listener != null) {
                        listener.onComplete(platform, ACTION_GET_INFO, user);
                    }
                }
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform,
                            final UMAuthListener listener) {
        synchronized (UMShareAPI.class) {
            authorized.remove(platform);
        }
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(platform, ACTION_DELETE,
                            Collections.<String, String>emptyMap());
                }
            });
        }
    }

    private static boolean isWeixin(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE;
    }
}
