/*
 * Robolectric tests that launch MainActivity and drive it as the game would, by posting CocosEvent
 * numbers on EventBus or clicking dialog views. Outcomes are read from recorded side effects:
 * request bodies the test server received per path, scripts evaluated through
 * Cocos2dxJavascriptJavaBridge, and shadows for dialogs, toasts, logs and started activities.
 * Background work is awaited with waitFor or waitForScript, and posted main-thread work is run
 * with idle before a check.
 */
package com.common.game

import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import android.widget.EditText
import android.view.View
import android.widget.FrameLayout
import com.base.DeviceIdStore
import com.base.channel.ChannelConfig
import com.base.channel.ChannelInfo
import com.base.channel.ChannelObtain
import com.base.imageloader.ImageLoaderManager
import com.base.net.NetManager
import com.base.util.SignUtils
import com.common.daoliang.DLSdk
import com.common.game.ui.activity.CustomerServiceActivity
import com.common.game.ui.activity.MainActivity
import com.common.game.ui.dialog.DMDialog
import com.common.game.utils.AppPrefs
import com.common.game.utils.SpUtils
import com.tordarel.pyp.AppContext
import com.tordarel.pyp.ui.dialog.PrivacyAgreementDialog
import com.umeng.socialize.UMShareAPI
import com.xmiles.sceneadsdk.adcore.core.SceneAdPageActivity
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity
import com.xmiles.sceneadsdk.encode.AESUtils
import com.xmiles.sceneadsdk.support.functions.FunctionEntrance
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest
import unnamed.ApiUrls
import unnamed.SignKeys

class LauncherTest : AppTest() {

    /**
     * Setting consent before launch keeps the privacy dialog away. The start background turning
     * GONE is the signal that the game is ready.
     */
    private fun launchAgreed(): MainActivity {
        AppContext.setPrivacyAgreed(true)
        val activity = launch(MainActivity::class.java).get()
        waitFor("game ready") { activity.findViewById<View>(R.id.iv_start_bg).visibility == View.GONE }
        return activity
    }

    @Test
    fun appStartsFromTheManifestAndShowsTheGame() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        // Application startup has already stored the first open time, and a repeated onCreate must
        // leave it unchanged.
        val firstOpen = AppPrefs.getFirstOpenTime()
        assertTrue(firstOpen > 0)
        app.onCreate()
        assertEquals(firstOpen, AppPrefs.getFirstOpenTime())
        // Application startup also fills ChannelConfig with the icon and with MainActivity as the
        // screen for the launcher and for notifications.
        assertEquals(R.mipmap.ic_launcher, ChannelConfig.notificationIcon)
        assertEquals(MainActivity::class.java, ChannelConfig.launcherClass)
        assertEquals(MainActivity::class.java, ChannelConfig.notificationConfig!!.launchActivityClass)

        val activity = launch(MainActivity::class.java).get()
        // Launching MainActivity sets up the rest: the network base URL, the image placeholder,
        // the jsb.sqlite database, the product id given to DLSdk, the foreground flag and
        // notification channel 1000.
        assertEquals(ApiUrls.baseUrl, NetManager.getInstance().baseUrl)
        assertEquals(R.drawable.bg_default_placeholder, ImageLoaderManager.config!!.placeholder)
        assertTrue(app.getDatabasePath("jsb.sqlite").exists())
        assertEquals(ChannelInfo.getProductId(), DLSdk.getProductId())
        assertTrue(DeviceIdStore.isForeground())
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(notifications.getNotificationChannel("1000"))

        val startBackground = activity.findViewById<View>(R.id.iv_start_bg)
        assertEquals(View.VISIBLE, startBackground.visibility)
        waitFor("game ready") { startBackground.visibility == View.GONE }
        // The ad preload is counted through the SceneAdSdk log tag and must happen exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("SceneAdSdk").count { it.msg == "preLoadAd" })

        // The start report is not yet sent when the game becomes ready. It appears after 13
        // seconds of looper time, together with the second reported flag.
        assertFalse(DeviceIdStore.isStartReported())
        idleFor(13_000)
        assertTrue(DeviceIdStore.isStartReported())
        assertTrue(DeviceIdStore.isJiguangReported())
    }

    @Test
    fun firstLaunchAsksForPrivacyConsentThenRunsTheChannelStep() {
        // An enabled channel makes agreeing also run the channel step, which shows up as the
        // shieldConfig request.
        ChannelInfo.setChannelEnabled(true)
        val activity = launch(MainActivity::class.java).get()
        waitFor("game ready") { activity.findViewById<View>(R.id.iv_start_bg).visibility == View.GONE }
        val dialog = ShadowDialog.getLatestDialog() as PrivacyAgreementDialog

        // Disagree keeps the dialog open, shows a toast and stores no consent.
        dialog.findViewById<View>(R.id.tv_disagree)!!.performClick()
        assertTrue(dialog.isShowing)
        assertEquals("请您同意授权，否则将无法使用西瓜碰一碰", ShadowToast.getTextOfLatestToast())
        assertFalse(AppContext.isPrivacyAgreed())

        // Agree closes the dialog, stores consent, initializes the ad SDK, calls agreePrivacy() in
        // the game and sends exactly one device-info request and one filter request.
        dialog.findViewById<View>(R.id.tv_agree)!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(AppContext.isPrivacyAgreed())
        assertTrue(SceneAdSdk.isInited())
        waitForScript("agreePrivacy()")
        waitFor("device info and filter") {
            server.bodiesOf("middleGround/setDeviceInfo").size == 1 && server.bodiesOf("feature/shieldConfig").size == 1
        }
    }

    @Test
    fun laterLaunchSkipsTheDialogAndADisabledChannelResetsItsFlags() {
        // With the channel disabled and both flags set the other way, launching resets newInstall
        // to false and showGuide to true. Device info is still sent, but no filter request.
        ChannelInfo.setChannelEnabled(false)
        ChannelInfo.newInstall = true
        ChannelInfo.showGuide = false
        launchAgreed()
        assertTrue(ShadowDialog.getShownDialogs().none { it is PrivacyAgreementDialog })
        assertFalse(ChannelInfo.newInstall)
        assertTrue(ChannelInfo.showGuide)
        waitFor("device info") { server.bodiesOf("middleGround/setDeviceInfo").size == 1 }
        assertTrue(server.bodiesOf("feature/shieldConfig").isEmpty())
    }

    @Test
    fun wechatLoginBindsTheUserAndTellsTheGame() {
        // The fake WeChat user must exist before event 6 asks for login. The bind request carries
        // its uid as unionId and its openid as appOpenid, and the returned token is stored both in
        // DeviceIdStore and under access_token.
        UMShareAPI.setWeixinUser(mapOf("uid" to "union-1", "openid" to "open-1", "name" to "小明", "gender" to "男", "iconurl" to "http://icon"))
        launchAgreed()
        EventBus.getDefault().post(CocosEvent(6))
        waitForScript("bindWechatSuccess()")
        val body = server.bodiesOf("/amuse-account/api/user/bindWeChat").single()
        assertEquals("union-1", body["unionId"].asString)
        assertEquals("open-1", body["appOpenid"].asString)
        val token = DeviceIdStore.getAccessToken()
        assertTrue(token.isNotEmpty())
        assertEquals(token, SpUtils.getString("access_token"))
    }

    @Test
    fun wechatLoginFailuresAreToldToTheGame() {
        val activity = launchAgreed()
        // With no fake user set, event 6 ends at the not-installed toast.
        EventBus.getDefault().post(CocosEvent(6))
        assertEquals(activity.getString(R.string.toast_wechat_not_install), ShadowToast.getTextOfLatestToast())

        UMShareAPI.setWeixinUser(mapOf("uid" to "union-1", "openid" to "open-1"))
        // A cancelled authorization and a failed one both report bindWechatFailed() to the game,
        // each with its own toast.
        UMShareAPI.cancelNextAuth()
        EventBus.getDefault().post(CocosEvent(6))
        waitForScript("bindWechatFailed()")
        assertEquals(activity.getString(R.string.toast_authorization_cancel), ShadowToast.getTextOfLatestToast())

        // Clearing the recorded scripts makes the next waitForScript match only the new call, not
        // the bindWechatFailed() already recorded.
        clearScripts()
        UMShareAPI.failNextAuth("network")
        EventBus.getDefault().post(CocosEvent(6))
        waitForScript("bindWechatFailed()")
        assertEquals(activity.getString(R.string.toast_authorization_fail), ShadowToast.getTextOfLatestToast())

        clearScripts()
        // A user with a uid but no openid also fails, with the missing-info toast, and no token is
        // stored.
        UMShareAPI.setWeixinUser(mapOf("uid" to "union-1"))
        EventBus.getDefault().post(CocosEvent(6))
        waitForScript("bindWechatFailed()")
        assertEquals("缺少微信用户信息", ShadowToast.getTextOfLatestToast())
        assertEquals(null, SpUtils.getString("access_token"))
    }

    @Test
    fun bannerLoadsCappedAndClosesOnRequest() {
        val activity = launchAgreed()
        // Event 27 asks for the banner; idle lets the posted layout change land before the size is
        // checked.
        EventBus.getDefault().post(CocosEvent(27))
        val banner = activity.findViewById<FrameLayout>(R.id.fl_bottom_banner)
        waitFor("banner shown") { banner.visibility == View.VISIBLE && banner.childCount == 1 }
        idle()
        // The height cap is 55 dp rounded to pixels, e.g. density 2.0 gives (110 + 0.5).toInt() =
        // 110 px. The width must fill the screen.
        val cap = (55 * activity.resources.displayMetrics.density + 0.5f).toInt()
        assertTrue(banner.layoutParams.height in 1..cap)
        assertEquals(activity.resources.displayMetrics.widthPixels, banner.layoutParams.width)

        val placeholder = banner.getChildAt(0) as FrameLayout
        // The last child of the placeholder acts as the close control; clicking it must call
        // closeBannerAd() in the game and hide the banner.
        placeholder.getChildAt(placeholder.childCount - 1).performClick()
        waitForScript("closeBannerAd()")
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun gameEventsOpenTheirPagesAndReports() {
        AppContext.setPrivacyAgreed(true)
        // recreate() leaves a destroyed first instance behind, so the checks below also catch an
        // instance that keeps receiving events.
        val activity = launch(MainActivity::class.java).recreate().get()
        val started = shadowOf(activity)
        // Idling after each post lets the handler start its page before nextStartedActivity is
        // read.
        fun post(what: Int, data: Any? = null) {
            EventBus.getDefault().post(CocosEvent(what, data))
            idle()
        }
        post(11)
        assertEquals(CustomerServiceActivity::class.java.name, started.nextStartedActivity.component!!.className)
        // A second intent here would mean the destroyed instance also handled event 11.
        assertNull("the screen before the recreate is gone", started.nextStartedActivity)
        // Events 17, 18, 19 and 23 open the ad page, the policy and agreement pages by URL extra,
        // and the withdraw-rules web page.
        post(17)
        assertEquals(SceneAdPageActivity::class.java.name, started.nextStartedActivity.component!!.className)
        post(18)
        assertEquals(FunctionEntrance.POLICY_URL, started.nextStartedActivity.getStringExtra("htmlUrl"))
        post(19)
        assertEquals(FunctionEntrance.AGREEMENT_URL, started.nextStartedActivity.getStringExtra("htmlUrl"))
        post(23)
        val withdrawRules = started.nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, withdrawRules.component!!.className)
        assertEquals(ApiUrls.withdrawRuleUrl, withdrawRules.getStringExtra("htmlUrl"))
        // Event 26 shows an alert dialog. Event 25 with 12.5 sends that value as the ecpm of an
        // adStat report of type 1.
        post(26)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        post(25, 12.5)
        waitFor("ecpm report") { server.bodiesOf("watchAdVideo/adStat").isNotEmpty() }
        val report = server.bodiesOf("watchAdVideo/adStat").single()
        assertEquals(12.5, report["ecpm"].asDouble, 0.0)
        assertEquals(1, report["type"].asInt)
    }

    @Test
    fun leavingShowsTheGdtInstallPromptAtMostOnceADay() {
        val first = launchAgreed()
        // Event 20 does not finish the activity at once; the finish comes on a later looper turn
        // and is seen only after idle.
        EventBus.getDefault().post(CocosEvent(20))
        assertFalse(first.isFinishing)
        idle()
        assertTrue(first.isFinishing)

        // With the prompt time stored as now, a plain finish() on a new launch goes through
        // straight away.
        SpUtils.putLong("sp_show_gdt_install_dialog_time", System.currentTimeMillis())
        val second = launchAgreed()
        second.finish()
        assertTrue(second.isFinishing)
    }

    @Test
    fun debugDialogShowsAndChangesTheDeviceId() {
        val app = RuntimeEnvironment.getApplication()
        // The Android ID is set before launch so that the debug dialog's device-id field shows it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val activity = launchAgreed()
        val debugMode = activity.findViewById<View>(R.id.tv_debug_mode)
        // A long click on the debug-mode view opens the debug dialog.
        debugMode.performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as DMDialog
        val deviceId = dialog.findViewById<EditText>(R.id.et_device_id)!!
        assertEquals("a1b2c3", deviceId.text.toString())

        dialog.findViewById<View>(R.id.btn_outside_debug)!!.performClick()
        assertEquals(SceneAdPageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // An empty id is rejected with a toast, and the dialog stays open.
        deviceId.setText("")
        dialog.findViewById<View>(R.id.btn_confirm)!!.performClick()
        assertEquals("设备ID不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        // A new id is saved under phoneId, the dialog closes and the debug-mode view is disabled.
        deviceId.setText("d4e5f6")
        dialog.findViewById<View>(R.id.btn_confirm)!!.performClick()
        assertEquals("d4e5f6", SpUtils.getString("phoneId"))
        assertEquals("切换成功，请重启游戏", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        assertFalse(debugMode.isEnabled)

        // A following ecpm report shows that requests use the new id: phead carries it as phoneid,
        // and AES-encrypted as signatureD.
        EventBus.getDefault().post(CocosEvent(25, 1.0))
        waitFor("ecpm report") { server.bodiesOf("watchAdVideo/adStat").isNotEmpty() }
        val body = server.bodiesOf("watchAdVideo/adStat").single()
        val phead = body["phead"].asJsonObject
        assertEquals("d4e5f6", phead["phoneid"].asString)
        assertEquals(AESUtils.encrypt("d4e5f6"), phead["signatureD"].asString)
        // The expected sign is rebuilt from the body's own timestamp, so the check does not depend
        // on the clock.
        val signed = "prdId=${ChannelObtain.getChannelNo()}&phoneId=d4e5f6&timestamp=${body["timestamp"].asString}&key=${SignKeys.getKey()}"
        assertEquals(SignUtils.sign(signed), body["sign"].asString)
    }

    /**
     * Resets the bridge's recorded scripts between steps of one test.
     */
    private fun clearScripts() = Cocos2dxJavascriptJavaBridge.clearEvaluatedScripts()
}
