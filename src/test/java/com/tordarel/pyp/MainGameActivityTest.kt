/*
 * Drives MainGameActivity started without extras through its start sequence: privacy consent on
 * the channels that ask for it, the start ad, the permission request, and the update check, after
 * which the start view goes away and the game page receives its scripts. launchGame fixes the
 * channel and waits until the device info has been answered, and answerPermissions and closeAd act
 * the way a user would. The start view is hidden only after the ad is closed or has failed or
 * timed out and the permission answer and update check are done; the tests trace those paths, the
 * 30-second ad timeout, the keyboard-height reports and the pausing of music.
 */
package com.tordarel.pyp

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.base.channel.ChannelConfig
import com.blankj.utilcode.util.SPUtils
import com.tordarel.pyp.ui.activity.MainGameActivity
import com.tordarel.pyp.ui.dialog.PrivacyAgreementDialog
import com.tordarel.pyp.utils.PreferenceUtils
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.core.do_
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest

/** The game screen started without extras: the start sequence in front of the game. */
class MainGameActivityTest : AppTest() {

    /**
     * The views are looked up on every access, so they always come from the activity instance
     * given.
     */
    private val MainGameActivity.startView: View get() = findViewById(R.id.sv_main_start)
    private val MainGameActivity.adContainer: FrameLayout get() = findViewById(R.id.fl_ad_container)
    private val MainGameActivity.progressOverlay: View get() = findViewById(R.id.cl_main_progress)

    /**
     * Starts the game screen on a channel the server reports and waits until the device info
     * was answered (the channel is saved), so the start sequence has settled. The server offers
     * no update here (AppUpdateTest covers the offer).
     */
    private fun launchGame(channel: String = "2940010"): ActivityController<MainGameActivity> {
        server.settings.setProperty("channel", channel)
        // The version code matches the 1290 that the app sends as cversion, so the server has
        // nothing newer to offer.
        server.settings.setProperty("newestVersionCode", "1290")
        val controller = launch(MainGameActivity::class.java)
        idleFor(1000) // a first launch reports the device info after a second
        waitFor("the channel from the device info") { ChannelConfig.getChannelId() == channel }
        idle()
        return controller
    }

    /** Answers the permission request (phone state and storage) of the start sequence. */
    private fun answerPermissions(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // One result per requested permission, all granted or all denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    /** Taps "关闭" on the start ad. */
    private fun closeAd(activity: MainGameActivity) {
        // The start ad's view is the first child of the ad container, and its last child is the
        // close control.
        val ad = activity.adContainer.getChildAt(0) as ViewGroup
        ad.getChildAt(ad.childCount - 1).performClick()
    }

    @Test
    fun startWithoutExtrasShowsTheStartAdThenTheGame() {
        server.settings.setProperty("channel", "2940012")
        server.settings.setProperty("newestVersionCode", "1290")
        val activity = launch(MainGameActivity::class.java).get()
        // Before the device info is answered, privacy counts as not agreed and no ad has been
        // loaded.
        assertFalse(AppContext.isPrivacyAgreed())
        assertEquals(0, activity.adContainer.childCount)
        val notifications = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification channel "1000" already exists right after the screen starts.
        assertNotNull(notifications.getNotificationChannel("1000"))

        idleFor(1000) // a first launch reports the device info after a second
        waitFor("the channel from the device info") { ChannelConfig.getChannelId() == "2940012" }
        idle()
        // On this channel consent is given without a dialog, and no filter request is sent.
        assertTrue(AppContext.isPrivacyAgreed())
        assertTrue(SceneAdSdk.isInited())
        assertEquals(View.VISIBLE, activity.startView.visibility)
        assertEquals(1, activity.adContainer.childCount)
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.pb_progress).progress)
        assertTrue(server.bodiesOf("common_filter").isEmpty())
        assertTrue(ShadowDialog.getShownDialogs().none { it is PrivacyAgreementDialog })

        closeAd(activity)
        // Closing the ad alone does not end the start view; it still waits for the permission
        // answer and the update check.
        assertEquals(View.VISIBLE, activity.startView.visibility)

        answerPermissions(activity, granted = true)
        waitFor("the channel passed to the ad SDK") { SceneAdSdk.getActivityChannel() == "2940012" }
        waitFor("the start view to finish after the update check") { activity.startView.visibility == View.GONE }
        val updateCheck = server.bodiesOf("sys/app/update").single()
        assertEquals(1290, updateCheck["phead"].asJsonObject["cversion"].asInt)
        waitForScript("replayGameMusic()")
        assertEquals(View.GONE, activity.progressOverlay.visibility)

        activity.onBackPressed()
        // Back is passed on to the game page as a script, and the activity stays open.
        waitForScript("onBackPressed()")
        assertFalse(activity.isFinishing)
    }

    @Test
    fun storeChannelAsksForPrivacyConsentOnlyAtFirstLaunchAndStoresTheFilter() {
        // The filter answer is stored as isStoreCheckHide.
        server.settings.setProperty("filter", "true")
        val first = launchGame("2940004").get()
        waitFor("the privacy dialog") { ShadowDialog.getLatestDialog() is PrivacyAgreementDialog }
        // The filter request carries type 3.
        assertEquals(3, server.bodiesOf("common_filter").single()["type"].asInt)
        assertTrue(SPUtils.getInstance().getBoolean("isStoreCheckHide"))
        val dialog = ShadowDialog.getLatestDialog() as PrivacyAgreementDialog
        assertFalse(AppContext.isPrivacyAgreed())
        assertEquals(0, first.adContainer.childCount)

        dialog.findViewById<View>(R.id.tv_disagree)!!.performClick()
        // Disagreeing keeps the dialog open and shows a message; consent stays false.
        assertTrue(dialog.isShowing)
        assertEquals("请您同意授权，否则将无法使用西瓜碰一碰", ShadowToast.getTextOfLatestToast())
        assertFalse(AppContext.isPrivacyAgreed())

        dialog.findViewById<View>(R.id.tv_agree)!!.performClick()
        assertFalse(dialog.isShowing)
        idle()
        assertTrue(AppContext.isPrivacyAgreed())
        assertEquals(1, first.adContainer.childCount)

        // A later launch gets a false filter and stores it, and the single privacy dialog in the
        // count shows that consent is asked only once.
        server.settings.setProperty("filter", "false")
        launch(MainGameActivity::class.java)
        waitFor("the filter of the later launch") { !SPUtils.getInstance().getBoolean("isStoreCheckHide") }
        idle()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is PrivacyAgreementDialog })
    }

    @Test
    fun deniedPermissionsAreRememberedAndNotAskedForAgain() {
        val first = launchGame("2940004").get()
        waitFor("the privacy dialog") { ShadowDialog.getLatestDialog() is PrivacyAgreementDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree)!!.performClick()
        idle()
        closeAd(first)
        assertEquals(View.VISIBLE, first.startView.visibility)

        answerPermissions(first, granted = false)
        // A denial is stored under userPermissionType and sends the user to the app's details
        // settings.
        assertTrue(PreferenceUtils.getBoolean("userPermissionType", false))
        assertTrue(ShadowToast.showedToast("缺少必要权限，请在设置中允许"))
        assertEquals("权限申请失败", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(first).nextStartedActivity.action)
        // Denial ends the start view straight away, and the update check still follows.
        assertEquals(View.GONE, first.startView.visibility)
        waitFor("the update check") { server.bodiesOf("sys/app/update").isNotEmpty() }

        val later = launch(MainGameActivity::class.java).get()
        // Because of the stored denial, a later launch does not ask again, and closing the ad ends
        // the start view.
        assertNull(shadowOf(later).lastRequestedPermission)
        closeAd(later)
        assertEquals(View.GONE, later.startView.visibility)
    }

    @Test
    fun startViewFinishesAfterAFailedAdAndAfterTheAdTimeout() {
        val controller = launchGame()
        val activity = controller.get()
        answerPermissions(activity, granted = true)
        closeAd(activity)
        waitFor("the start view to finish") { activity.startView.visibility == View.GONE }

        // The next ad load fails with "no fill", and the start view ends about 100 ms after the
        // failure.
        do_.failNextLoad("no fill")
        controller.newIntent(Intent(activity, MainGameActivity::class.java))
        idle()
        assertEquals(0, activity.adContainer.childCount)
        assertEquals(View.VISIBLE, activity.startView.visibility)
        idleFor(100)
        assertEquals(View.GONE, activity.startView.visibility)

        showAdThatNeverAnswers(controller)
        // A load that never answers keeps the start view until the 30-second timeout: it is still
        // shown at 29 s and gone by 30.1 s.
        idleFor(29_000)
        assertEquals(0, activity.adContainer.childCount)
        assertEquals(View.VISIBLE, activity.startView.visibility)
        idleFor(1_100)
        assertEquals(View.GONE, activity.startView.visibility)
    }

    @Test
    fun adTimeoutBeforeTheStartWindowShowsFinishesOnceItShows() {
        val controller = launchGame()
        val activity = controller.get()
        showAdThatNeverAnswers(controller)
        // A timeout reached before the permission answer does not end the start view; it ends once
        // the permission answer and the update check follow.
        idleFor(30_000)
        assertEquals(View.VISIBLE, activity.startView.visibility)

        answerPermissions(activity, granted = true)
        waitFor("the start view to finish after the update check") { activity.startView.visibility == View.GONE }
    }

    /** Shows the start ad again while the ad SDK never answers: a start view taken off the window drops its pending load. */
    private fun showAdThatNeverAnswers(controller: ActivityController<MainGameActivity>) {
        // newIntent shows the start ad again; removing the start view and adding it back at the
        // same index drops its pending load, so no answer ever arrives.
        controller.newIntent(Intent(controller.get(), MainGameActivity::class.java))
        val startView = controller.get().startView
        val parent = startView.parent as ViewGroup
        val index = parent.indexOfChild(startView)
        parent.removeView(startView)
        parent.addView(startView, index)
    }

    @Test
    fun keyboardHeightIsSentWhenTheWindowShrinksByMoreThan300Pixels() {
        val activity = launchGame().get()
        val decor = activity.window.decorView
        val frame = Rect().also { decor.getWindowVisibleDisplayFrame(it) }
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        fun windowHeight(height: Int) {
            display.setHeight(height)
            decor.requestLayout()
            idle()
        }

        // Shrinks of 200 and 320 pixels add no call, as the final list shows; 350 and 400 are each
        // reported once.
        windowHeight(frame.height())
        windowHeight(frame.height() - 200)
        windowHeight(frame.height() - 350)
        waitForScript("sendKeyboardHeight(350)")
        windowHeight(frame.height() - 320)
        windowHeight(frame.height() - 400)
        waitForScript("sendKeyboardHeight(400)")
        assertEquals(listOf("NativeBridge.sendKeyboardHeight(350)", "NativeBridge.sendKeyboardHeight(400)"),
            scripts().filter { "sendKeyboardHeight" in it })
    }

    @Test
    fun musicPausesForTheStartAdAndReplaysWhenItIsGoneAndTheScreenResumed() {
        val controller = launchGame()
        val activity = controller.get()
        answerPermissions(activity, granted = true)
        closeAd(activity)
        waitForScript("replayGameMusic()")

        // A new intent while paused shows the start ad again, and on resume the music is paused
        // for it.
        controller.pause().newIntent(Intent(activity, MainGameActivity::class.java)).resume()
        idleFor(100)
        waitForScript("pauseGameMusic()")

        // The ad closes while the screen is in the background: the music waits for the screen.
        controller.pause()
        closeAd(activity)
        idleFor(500)
        // flushGameThread lets any queued scripts run, so the list reflects everything that was
        // sent.
        flushGameThread()
        assertEquals(listOf("NativeBridge.replayGameMusic()", "NativeBridge.pauseGameMusic()"), scripts().filter { "Music" in it })

        controller.resume()
        // Resuming the screen replays the music that was held back while the ad closed in the
        // background.
        waitFor("music replayed on resume") { scripts().count { it == "NativeBridge.replayGameMusic()" } == 2 }
    }
}
