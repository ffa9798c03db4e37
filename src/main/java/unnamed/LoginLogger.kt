/*
 * Records login failures in logcat and as tracker events.
 */
package unnamed

import com.tordarel.pyp.common.EventTracker
import org.json.JSONObject

/**
 * Records why a login failed, with the platform it was tried on.
 */
object LoginLogger {
    fun logFailure(reason: String, platform: String) {
        // Uses AppLog.e, which prints even while AppLog is disabled.
        AppLog.e("login failed ($platform): $reason")
        EventTracker.tracker.track(TrackEvents.login, JSONObject().put("login_result", reason).put("login_type", platform))
    }
}
