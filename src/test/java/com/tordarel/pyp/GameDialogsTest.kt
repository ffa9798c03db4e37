/*
 * Checks the LoadingDialog's animation over the game screen and the debug dialog that a long press
 * on the game screen opens. launchGame starts the screen the same way the other tests do, then
 * waits until the device info has been answered. runFrames steps the paused main looper one task
 * at a time, so animation frames run at the clock times they were scheduled for. The debug dialog
 * reads its starting device id from ANDROID_ID and stores a new one under phoneId.
 */
package com.tordarel.pyp

import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.base.channel.ChannelConfig
import com.common.game.ui.activity.MainActivity
import com.tordarel.pyp.dialog.LoadingDialog
import com.tordarel.pyp.ui.activity.MainGameActivity
import com.tordarel.pyp.ui.dialog.DMDialog
import com.tordarel.pyp.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest

/** The loading dialog HttpClient shows over a screen, and the game screen's debug dialog. */
class GameDialogsTest : AppTest() {

    private fun launchGame(): MainGameActivity {
        server.settings.setProperty("channel", "2940010")
        val game = launch(MainGameActivity::class.java).get()
        idleFor(1000) // a first launch reports the device info after a second
        waitFor("the channel from the device info") { ChannelConfig.getChannelId() == "2940010" }
        idle()
        return game
    }

    /** Runs the main thread's tasks one by one (animation frames among them) until the clock moved on by millis. */
    private fun runFrames(millis: Long) {
        // The end time is read from the paused Robolectric clock, which runOneTask moves forward
        // to each task's scheduled time.
        val end = SystemClock.uptimeMillis() + millis
        val looper = shadowOf(Looper.getMainLooper())
        // Stops once the looper is idle, so a finished animation cannot keep the loop spinning.
        while (SystemClock.uptimeMillis() < end && !looper.isIdle) looper.runOneTask()
    }

    @Test
    fun loadingDialogSpinsAndGrowsItsDotsUntilDismissed() {
        val dialog = LoadingDialog(launchGame()).apply { show() }
        val circle = dialog.findViewById<ImageView>(R.id.iv_circle)!!
        val title = dialog.findViewById<TextView>(R.id.tv_title)!!
        // Counts the dots that follow the fixed loading text.
        fun dots() = title.text.removePrefix("请稍等，正在加载中").length

        runFrames(100)
        val early = circle.rotation
        assertTrue(early > 0)
        assertEquals(1, dots())
        runFrames(300)
        assertTrue(circle.rotation > early)
        // One dot per 60 degrees of rotation, plus one: at 130 degrees, 130 / 60 + 1 gives 3 dots.
        assertEquals(circle.rotation.toInt() / 60 + 1, dots())
        assertTrue(dots() > 1)

        // Dismissing the dialog stops the spin, so 300 more milliseconds leave the rotation
        // unchanged.
        dialog.dismiss()
        val stopped = circle.rotation
        runFrames(300)
        assertEquals(stopped, circle.rotation)
    }

    @Test
    fun debugDialogShowsTheDeviceIdAndStoresANewOne() {
        val app = RuntimeEnvironment.getApplication()
        // Sets ANDROID_ID so the dialog has a known default device id to show.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-id-1")
        val debugView = launchGame().findViewById<View>(R.id.tv_debug_mode)
        // performLongClick returns true only when a long-click listener handled it.
        assertTrue(debugView.performLongClick())
        val dialog = ShadowDialog.getLatestDialog() as DMDialog
        val deviceId = dialog.findViewById<EditText>(R.id.et_device_id)!!
        val confirm = dialog.findViewById<View>(R.id.btn_confirm)!!
        assertEquals("android-id-1", deviceId.text.toString())

        // An empty id is refused: the dialog stays open and phoneId is not written.
        deviceId.setText("")
        confirm.performClick()
        assertEquals("设备ID不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertNull(PreferenceUtils.getString("phoneId"))

        deviceId.setText("phone-9")
        confirm.performClick()
        assertEquals("phone-9", PreferenceUtils.getString("phoneId"))
        assertEquals("切换成功，请重启游戏", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        // After a successful switch, the debug view is disabled and the app is restarted at
        // MainActivity.
        assertFalse(debugView.isEnabled)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        debugView.performLongClick()
        val reopened = ShadowDialog.getLatestDialog() as DMDialog
        // The reopened dialog shows the stored phoneId instead of ANDROID_ID.
        assertEquals("phone-9", reopened.findViewById<EditText>(R.id.et_device_id)!!.text.toString())
    }
}
