/*
 * Drives MainGameActivity under Robolectric by posting events on the default EventBus, then checks
 * what follows: the activities and services it starts, toasts, dialogs, backend requests and the
 * script calls it sends into the game through Cocos2dxJavascriptJavaBridge. Every test starts with
 * launchGame. It sets the backend's channel setting, launches the screen, moves the main clock on
 * and waits until ChannelConfig reports that channel, so the start sequence's network replies are
 * in before any event is posted. The start sequence's last permission request is kept in
 * permissionPrompt for the update test to answer. Replies arrive from other threads, so script
 * checks poll with waitForScript, and clearScripts empties the record between cases.
 */
package com.tordarel.pyp

import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.TextView
import com.base.channel.ChannelConfig
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.common.game.ui.activity.CustomerServiceActivity
import com.tordarel.pyp.appupdate.AppUpdateDialog
import com.tordarel.pyp.appupdate.AppUpdateManager
import com.tordarel.pyp.appupdate.AppUpdateService
import com.tordarel.pyp.dialog.LoadingDialog
import com.tordarel.pyp.ui.activity.MainGameActivity
import com.tordarel.pyp.ui.activity.ShareActivity
import com.tordarel.pyp.utils.PreferenceUtils
import com.tordarel.pyp.web.ZCArticleShareActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.xmiles.sceneadsdk.adcore.core.SceneAdPageActivity
import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest
import unnamed.ApiUrls
import unnamed.DownloadTaskEvent

/** What the game screen does with the events the game posts (CocosEvent) and app downloads (DownloadTaskEvent). */
class MainGameEventsTest : AppTest() {

    /**
     * The application Robolectric built for this test; the tests start services, grant permissions
     * and send broadcasts through it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts the game screen and waits until its start sequence has settled (the device info is answered). */
    private fun launchGame(): ActivityController<MainGameActivity> {
        // The backend answers the device-info request with this setting as originalChannel, so
        // seeing it in ChannelConfig shows the start sequence has been to the backend and back.
        server.settings.setProperty("channel", "2940010")
        val controller = launch(MainGameActivity::class.java)
        idleFor(1000) // a first launch reports the device info after a second
        // The reply is handled after a trip through another thread, so this polls instead of
        // checking once.
        waitFor("the channel from the device info") { ChannelConfig.getChannelId() == "2940010" }
        // Runs what handling the reply posted to the main thread before the test looks at the
        // screen.
        idle()
        permissionPrompt = shadowOf(controller.get()).lastRequestedPermission
        return controller
    }

    /** The start sequence's permission request. */
    private lateinit var permissionPrompt: ShadowActivity.PermissionsRequest

    private fun post(event: Any) = EventBus.getDefault().post(event)

    /**
     * After this, a waitForScript can only be met by a call made later, not by one an earlier case
     * already caused.
     */
    private fun clearScripts() = Cocos2dxJavascriptJavaBridge.clearEvaluatedScripts()

    @Test
    fun exitShowsTheInstallPromptOnlyOnceADay() {
        val first = launchGame().get()
        // On the first exit of the day the screen is not finished during the post itself; it
        // finishes once the main looper runs, and lastShowGDTInstallTime then holds a time from
        // today.
        post(CocosEvent(2))
        assertFalse(first.isFinishing)
        idle()
        assertTrue(first.isFinishing)
        assertTrue(TimeUtils.isToday(PreferenceUtils.getLong("lastShowGDTInstallTime")))

        // A second screen on the same day finds today's time already stored, so the same event
        // finishes it at once, with no idle() in between.
        val later = launch(MainGameActivity::class.java).get()
        post(CocosEvent(2))
        assertTrue(later.isFinishing)
    }

    @Test
    fun wechatLoginBindsTheUserWithALoadingDialogAndTellsTheGame() {
        // UMShareAPI hands back this user on the next WeChat authorization; its fields make up the
        // bind request's body checked below.
        UMShareAPI.setWeixinUser(mapOf("uid" to "union-7", "openid" to "open-7", "name" to "小红", "gender" to "女", "iconurl" to "http://icon/7"))
        launchGame()
        post(CocosEvent(6))
        // bindWechatSuccess() reaches the game only after the backend's bind reply, which comes
        // back on another thread.
        waitForScript("bindWechatSuccess()")

        val body = server.bodiesOf("/amuse-account/api/user/bindWeChat").single()
        assertEquals("union-7", body["unionId"].asString)
        assertEquals("open-7", body["appOpenid"].asString)
        assertEquals("小红", body["nickname"].asString)
        // The gender text given by the SDK reaches the backend as "2".
        assertEquals("2", body["gender"].asString)
        assertEquals("http://icon/7", body["avatarUrl"].asString)
        // No WeChat authorization is left behind once the bind has finished.
        assertFalse(UMShareAPI.isAuthorized(SHARE_MEDIA.WEIXIN))
        // Exactly one LoadingDialog was shown for the bind, and it is dismissed by the time the
        // game is told.
        val loading = ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().single()
        assertFalse(loading.isShowing)
    }

    @Test
    fun wechatLoginFailuresAreToastedAndToldToTheGame() {
        val activity = launchGame().get()
        // With no WeChat user set since AppTest's reset, the login ends in the not-installed
        // toast.
        post(CocosEvent(6))
        assertEquals(activity.getString(R.string.toast_wechat_not_install), ShadowToast.getTextOfLatestToast())
        // Any script the host had queued for the GL thread has run after this, so the empty check
        // below really shows that none was sent.
        flushGameThread()
        assertTrue(scripts().isEmpty())

        UMShareAPI.setWeixinUser(mapOf("uid" to "union-7", "openid" to "open-7"))
        // A cancelled authorization gives bindWechatFailed() and the cancel toast.
        UMShareAPI.cancelNextAuth()
        post(CocosEvent(6))
        waitForScript("bindWechatFailed()")
        assertEquals(activity.getString(R.string.toast_authorization_cancel), ShadowToast.getTextOfLatestToast())

        // Clearing here stops the next wait from being met by the previous case's
        // bindWechatFailed().
        clearScripts()
        UMShareAPI.failNextAuth("network")
        post(CocosEvent(6))
        waitForScript("bindWechatFailed()")
        assertEquals(activity.getString(R.string.toast_authorization_fail), ShadowToast.getTextOfLatestToast())

        clearScripts()
        // Without an openid the backend returns its own error (code 1001), and the app toasts that
        // error's message word for word.
        UMShareAPI.setWeixinUser(mapOf("uid" to "union-7"))
        post(CocosEvent(6))
        waitForScript("bindWechatFailed()")
        assertEquals("缺少微信用户信息", ShadowToast.getTextOfLatestToast())

        clearScripts()
        UMShareAPI.setWeixinUser(mapOf("uid" to "union-7", "openid" to "open-7"))
        server.stop() // the bind request fails on the network
        // The request cannot connect, so the app's own bind-failure toast shows instead of a
        // backend message.
        post(CocosEvent(6))
        waitForScript("bindWechatFailed()")
        assertEquals(activity.getString(R.string.toast_bind_wechat_fail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gameEventsOpenTheirPages() {
        val activity = launchGame().get()
        // Drains the activities the start sequence already started, so each opened() below returns
        // the one its own event started.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        fun opened(what: Int, data: Any? = null): Intent {
            post(CocosEvent(what, data))
            return shadowOf(activity).nextStartedActivity
        }

        assertEquals(CustomerServiceActivity::class.java.name, opened(11).component!!.className)
        val logout = opened(17)
        assertEquals(SceneAdPageActivity::class.java.name, logout.component!!.className)
        assertEquals("注销账号", logout.getStringExtra(SceneAdPageActivity.EXTRA_TITLE))
        // Events 18, 19 and 23 all open the common web view, each with a different page URL in the
        // htmlUrl extra.
        for ((what, url) in listOf(18 to ApiUrls.policyUrl, 19 to ApiUrls.agreementUrl, 23 to ApiUrls.withdrawRuleUrl)) {
            val page = opened(what)
            assertEquals(CommonWebViewActivity::class.java.name, page.component!!.className)
            assertEquals(url, page.getStringExtra("htmlUrl"))
        }
        val share = opened(22)
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        assertTrue(share.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // The article page joins reward and unit with no space: reward 5 shows as "5" followed
        // directly by the unit text.
        val articleIntent = opened(24, JSONObject().put("reward", 5).put("unit", "金币"))
        assertEquals(ZCArticleShareActivity::class.java.name, articleIntent.component!!.className)
        // The intent the game screen built is launched, so the check covers how the page reads its
        // extras.
        val article = launch(ZCArticleShareActivity::class.java, articleIntent).get()
        assertEquals("分享文章可得 5金币", article.findViewById<TextView>(R.id.tv_article_reward).text.toString())
        // Tapping share starts ShareActivity and closes the article page.
        article.findViewById<TextView>(R.id.tv_article_share).performClick()
        assertEquals(ShareActivity::class.java.name, shadowOf(article).nextStartedActivity.component!!.className)
        assertTrue(article.isFinishing)
    }

    @Test
    fun startPageBackAndEnergyEvents() {
        val controller = launchGame()
        val activity = controller.get()
        // Event 10 clears AppContext's canShowStart; after the game screen pauses and resumes it
        // is true again.
        post(CocosEvent(10))
        assertFalse(canShowStart())
        controller.pause().resume()
        assertTrue(canShowStart())

        // Event 21's key_is_energy_full value is stored unchanged in the preferences.
        post(CocosEvent(21, JSONObject().put("key_is_energy_full", "1")))
        assertEquals("1", PreferenceUtils.getString("key_is_energy_full"))

        // Event 20 is answered with onBackPressed() into the game, while the screen itself stays
        // open.
        post(CocosEvent(20))
        waitForScript("onBackPressed()")
        assertFalse(activity.isFinishing)
    }

    /** Whether coming back may show the start page again; AppContext keeps it, nothing reads it back yet. */
    private fun canShowStart() =
        AppContext::class.java.getDeclaredField("canShowStart").run { isAccessible = true; getBoolean(AppContext.instance) }

    @Test
    fun newVersionDownloadIsGuardedByTwoSecondsAndARunningService() {
        val controller = launchGame()
        val activity = controller.get()
        // Answers the start sequence's permission request with two grants; the update offer is
        // only awaited after this answer.
        activity.onRequestPermissionsResult(permissionPrompt.requestCode, permissionPrompt.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        // The backend's update answer names its newestVersionName in the download URL, here 1.3.0.
        waitFor("the update offer") { ShadowDialog.getLatestDialog() is AppUpdateDialog }
        val repeated = activity.getString(R.string.toast_download_new_version_apk_repeated)

        // The first request starts AppUpdateService with the backend's URL, a target file named
        // after the version and the reward flag, which is also saved in SPUtils.
        post(CocosEvent(12))
        val download = shadowOf(app).nextStartedService
        assertEquals(AppUpdateService::class.java.name, download.component!!.className)
        assertEquals(server.url() + "/download/game-1.3.0.apk", download.getStringExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL))
        assertTrue(download.getStringExtra(AppUpdateManager.EXTRA_FILE_PATH)!!.endsWith("/com.common.game/1.3.0.apk"))
        assertTrue(download.getBooleanExtra("hasNewVersionReward", false))
        assertTrue(SPUtils.getInstance().getBoolean("hasNewVersionReward"))

        // A second request within two seconds starts nothing and shows the repeated-download
        // toast.
        post(CocosEvent(12))
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(repeated, ShadowToast.getTextOfLatestToast())

        Thread.sleep(2000) // the guard reads the wall clock
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Two seconds have passed, but ActivityManager listing a running AppUpdateService still
        // blocks a new start.
        shadowOf(activityManager).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, AppUpdateService::class.java)
        }))
        post(CocosEvent(12))
        assertNull(shadowOf(app).nextStartedService)

        shadowOf(activityManager).setServices(emptyList())
        // With no such service listed, the event starts the download again.
        post(CocosEvent(12))
        assertEquals(AppUpdateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun appDownloadsStartOnlyWithStoragePermissionAndTheGameIsToldOfEachStep() {
        launchGame()
        // The download URL points at the backend's /download/ path, so the downloader gets real
        // bytes to save.
        fun task(id: Int, packageName: String) = JSONObject().put("taskId", id).put("packageName", packageName)
            .put("appName", "App $id").put("downloadUrl", server.url() + "/download/$packageName.apk")

        // Posted before storage permission is granted; task 7 must never reach the game, as the
        // last assertion checks.
        post(DownloadTaskEvent(1, task(7, "com.example.seven")))
        // The downloader reports the download (2), then the installed package (3), as DownloadTaskEvents.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        post(DownloadTaskEvent(1, task(8, "com.example.eight")))
        waitForScript("taskDownloadComplete(8)")

        // The broadcast's package matches task 8's packageName, so the game hears that install for
        // task 8.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.eight")))
        waitForScript("taskInstallComplete(8)")
        // Even after the grant and task 8's steps, nothing came for task 7, so it was not carried
        // out later either.
        assertTrue(scripts().none { it.endsWith("(7)") })
    }
}
