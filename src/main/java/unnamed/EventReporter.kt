/*
 * Turns launcher steps into tracker events with a one-field JSON payload.
 */
package unnamed

import com.tordarel.pyp.common.EventTracker
import org.json.JSONObject

/**
 * Start-up and keep-alive events of the launcher.
 */
object EventReporter {
    fun report(step: String) {
        // Every step shares the launcherTrace event and differs only in the scene value, e.g.
        // app_start from uploadStartEvent.
        EventTracker.tracker.track(TrackEvents.launcherTrace, JSONObject().put(AnalyticsKeys.launcherTraceScene, step))
    }

    fun reportKeepLiveNotification() {
        EventTracker.tracker.track(TrackEvents.residentInform, JSONObject().put(AnalyticsKeys.residentInformShow, true))
    }

    /** The first normal start of this install. */
    fun uploadStartEvent() {
        report("app_start")
    }
}
