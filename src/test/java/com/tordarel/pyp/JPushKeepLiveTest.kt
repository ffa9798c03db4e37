/*
 * Checks that the push SDK's wake-up intent resolves through the manifest to all three keep-alive
 * activities, that the first of them marks the app as living, and that each one finishes at once.
 * The WakedReceiver broadcast is then delivered to JPushKeepLiveReceiver.
 */
package com.tordarel.pyp

import android.content.Intent
import com.tordarel.pyp.jpush.JPushAKeepLiveActivity
import com.tordarel.pyp.jpush.JPushBKeepLiveActivity
import com.tordarel.pyp.jpush.JPushCKeepLiveActivity
import com.tordarel.pyp.jpush.JPushKeepLiveReceiver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest

/** The JPush wake-up entry points, started by the push SDK through their manifest filters. */
class JPushKeepLiveTest : AppTest() {

    @Test
    fun firstWakeUpRevivesTheAppLaterOnesFindItAliveAndTheReceiverTakesAWake() {
        val app = RuntimeEnvironment.getApplication()
        // Clearing the flag first lets the test see the first wake-up set it.
        AppContext.isLiving = false
        val wakeUp = Intent("cn.jpush.android.intent.DaemonActivity").addCategory(app.packageName).setPackage(app.packageName)
        // queryIntentActivities matches against the manifest's filters, the same way the SDK's
        // intent would be resolved.
        val activities = app.packageManager.queryIntentActivities(wakeUp, 0).map { it.activityInfo.name }
        assertTrue(activities.containsAll(listOf(JPushAKeepLiveActivity::class.java.name, JPushBKeepLiveActivity::class.java.name, JPushCKeepLiveActivity::class.java.name)))

        // setClass turns the shared wake-up intent into an explicit one for each activity.
        val first = launch(JPushAKeepLiveActivity::class.java, Intent(wakeUp).setClass(app, JPushAKeepLiveActivity::class.java)).get()
        assertTrue(AppContext.isLiving)
        assertTrue(first.isFinishing)
        for (type in listOf(JPushBKeepLiveActivity::class.java, JPushCKeepLiveActivity::class.java)) {
            assertTrue(launch(type, Intent(wakeUp).setClass(app, type)).get().isFinishing)
            assertTrue(AppContext.isLiving)
        }

        val wake = Intent("cn.jpush.android.intent.WakedReceiver").addCategory(app.packageName).putExtra("type", 1)
        assertTrue(shadowOf(app).getReceiversForIntent(wake).any { it is JPushKeepLiveReceiver })
        // The broadcast only has to be delivered and handled without throwing; nothing further is
        // asserted about it.
        app.sendBroadcast(wake)
        idle()
    }
}
