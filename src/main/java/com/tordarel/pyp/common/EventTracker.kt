/*
 * Turns each kind of app event into one SensorsData track call with a JSON property object, using
 * event names from TrackEvents and keys from AnalyticsKeys. Several methods are only other names
 * for the same call, such as track(name) for trackEvent(name) and trackClick for the
 * three-argument trackEvent. The shared SDK instance is fetched once, when this object is first
 * touched.
 */
package com.tordarel.pyp.common

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import unnamed.AnalyticsKeys
import unnamed.TrackEvents

/**
 * The app's analytics events, sent through the SensorsData SDK (tracker).
 */
object EventTracker {
    @JvmField
    val tracker: SensorsDataAPI = SensorsDataAPI.sharedInstance()

    /** A step of the user's path through the app. */
    @JvmStatic
    fun trackEvent(name: String) {
        tracker.track(TrackEvents.cdUserBehavior, JSONObject().put(AnalyticsKeys.cdUser, name))
    }

    fun track(name: String) = trackEvent(name)

    /**
     * The int code goes into the content id as a number, while track(page, element, contentId)
     * sends it as text; both send the click event.
     */
    fun trackEvent(page: String, code: Int, element: String) {
        tracker.track(TrackEvents.appClick, JSONObject().put(AnalyticsKeys.appPage, page)
            .put(AnalyticsKeys.ckModule, element).put(AnalyticsKeys.appContentId, code))
    }

    fun trackClick(page: String, code: Int, element: String) = trackEvent(page, code, element)

    fun track(page: String, element: String, contentId: String) {
        tracker.track(TrackEvents.appClick, JSONObject().put(AnalyticsKeys.appPage, page)
            .put(AnalyticsKeys.ckModule, element).put(AnalyticsKeys.appContentId, contentId))
    }

    fun trackPage(page: String) {
        tracker.track(TrackEvents.appViewScreen, JSONObject().put(AnalyticsKeys.appPage, page))
    }

    /**
     * The code is sent under the dialog-name key, as a number rather than a name.
     */
    fun trackDialog(page: String, code: Int) {
        tracker.track(TrackEvents.appDialogClick, JSONObject().put(AnalyticsKeys.dialogPage, page)
            .put(AnalyticsKeys.dialogName, code))
    }

    fun trackUserType(isGroupA: Boolean, eightGroup: Int, isFirstLaunch: Boolean) {
        // A true isGroupA is sent as "A" and false as "B"; eightGroup goes out as given.
        tracker.track(TrackEvents.newOneFunnel, JSONObject().put("ab_user_type", if (isGroupA) "A" else "B")
            .put("eight_user_type", eightGroup).put(AnalyticsKeys.appLaunchBool, isFirstLaunch))
    }

    fun trackOpenScreen(name: String) {
        tracker.track(TrackEvents.appExposure, JSONObject().put(AnalyticsKeys.appExposureName, name))
    }

    /**
     * Shown and click events share one property set and differ only in their event name.
     */
    fun trackAdShowed(name: String, adId: String, adType: Int, position: String, status: Int) =
        trackAd(TrackEvents.appExposure, name, adId, adType, position, status)

    fun trackAdClick(name: String, adId: String, adType: Int, position: String, status: Int) =
        trackAd(TrackEvents.appExposureClick, name, adId, adType, position, status)

    /** An ad result at a place: status 1 shown, 0 failed. */
    fun trackAdEvent(code: Int, page: String, position: String, status: Int) {
        // Here the code argument fills the ad-type key; the place and status keys match those of
        // the other ad events.
        tracker.track(TrackEvents.appSceneAdResult, JSONObject().put(AnalyticsKeys.appPage, page)
            .put(AnalyticsKeys.adPlace, position).put(AnalyticsKeys.appAdStatus, status).put(AnalyticsKeys.appAdType, code))
    }

    private fun trackAd(event: String, name: String, adId: String, adType: Int, position: String, status: Int) {
        tracker.track(event, JSONObject().put(AnalyticsKeys.appAdName, name).put(AnalyticsKeys.appAdId, adId)
            .put(AnalyticsKeys.appAdType, adType).put(AnalyticsKeys.adPlace, position).put(AnalyticsKeys.appAdStatus, status))
    }
}
