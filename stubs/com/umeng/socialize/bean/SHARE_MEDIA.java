// Stand-in for the Umeng SDK (common/analytics/umcrash/share): the share SDK is not served on
// Maven Central and the common SDK fails bytecode verification under Robolectric; a sign-in /
// share service is not rebuilt here, so this records calls and lets runs/tests steer outcomes.
package com.umeng.socialize.bean;

/** Share / sign-in platforms the app uses. */
public enum SHARE_MEDIA {
    /**
     * Only two constants; the real enum lists many more platforms.
     */
    WEIXIN,
    WEIXIN_CIRCLE
}
