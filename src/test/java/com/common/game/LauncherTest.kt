package com.common.game

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.base.DeviceIdStore
import com.base.channel.ChannelConfig
import com.base.channel.ChannelInfo
import com.base.imageloader.ImageLoaderManager
import com.base.net.NetManager
import com.common.daoliang.DLSdk
import com.common.game.ui.activity.MainActivity
import com.common.game.utils.AppPrefs
import com.common.game.utils.SpUtils
import com.tordarel.pyp.AppContext
import com.tordarel.pyp.ui.dialog.PrivacyAgreementDialog
import com.umeng.socialize.UMShareAPI
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest
import unnamed.ApiUrls

class LauncherTest : AppTest() {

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
        val firstOpen = AppPrefs.getFirstOpenTime()
        assertTrue(firstOpen > 0)
        app.onCreate()
        assertEquals(firstOpen, AppPrefs.getFirstOpenTime())
        assertEquals(R.mipmap.ic_launcher, ChannelConfig.notificationIcon)
        assertEquals(MainActivity::class.java, ChannelConfig.launcherClass)
        assertEquals(MainActivity::class.java, ChannelConfig.notificationConfig!!.launchActivityClass)

        val activity = launch(MainActivity::class.java).get()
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

        assertFalse(DeviceIdStore.isStartReported())
        idleFor(13_000)
        assertTrue(DeviceIdStore.isStartReported())
        assertTrue(DeviceIdStore.isJiguangReported())
    }

    @Test
    fun firstLaunchAsksForPrivacyConsentThenRunsTheChannelStep() {
        ChannelInfo.setChannelEnabled(true)
        val activity = launch(MainActivity::class.java).get()
        waitFor("game ready") { activity.findViewById<View>(R.id.iv_start_bg).visibility == View.GONE }
        val dialog = ShadowDialog.getLatestDialog() as PrivacyAgreementDialog

        dialog.findViewById<View>(com.tordarel.pyp.R.id.tv_disagree)!!.performClick()
        assertTrue(dialog.isShowing)
        assertEquals("请您同意授权，否则将无法使用西瓜碰一碰", ShadowToast.getTextOfLatestToast())
        assertFalse(AppContext.isPrivacyAgreed())

        dialog.findViewById<View>(com.tordarel.pyp.R.id.tv_agree)!!.performClick()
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
        ChannelInfo.setChannelEnabled(false)
        ChannelInfo.newInstall = true
        ChannelInfo.showGuid = false
        launchAgreed()
        assertTrue(ShadowDialog.getShownDialogs().none { it is PrivacyAgreementDialog })
        assertFalse(ChannelInfo.newInstall)
        assertTrue(ChannelInfo.showGuid)
        waitFor("device info") { server.bodiesOf("middleGround/setDeviceInfo").size == 1 }
        assertTrue(server.bodiesOf("feature/shieldConfig").isEmpty())
    }

    @Test
    fun wechatLoginBindsTheUserAndTellsTheGame() {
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
        EventBus.getDefault().post(CocosEvent(6))
        assertEquals(activity.getString(R.string.toast_wechat_not_install), ShadowToast.getTextOfLatestToast())

        UMShareAPI.setWeixinUser(mapOf("uid" to "union-1", "openid" to "open-1"))
        UMShareAPI.cancelNextAuth()
        EventBus.getDefault().post(CocosEvent(6))
        waitForScript("bindWechatFailed()")
        assertEquals(activity.getString(R.string.toast_authorization_cancel), ShadowToast.getTextOfLatestToast())

        Cocos2dxJavascriptJavaBridgeClear()
        UMShareAPI.failNextAuth("network")
        EventBus.getDefault().post(CocosEvent(6))
        waitForScript("bindWechatFailed()")
        assertEquals(activity.getString(R.string.toast_authorization_fail), ShadowToast.getTextOfLatestToast())

        Cocos2dxJavascriptJavaBridgeClear()
        UMShareAPI.setWeixinUser(mapOf("uid" to "union-1"))
        EventBus.getDefault().post(CocosEvent(6))
        waitForScript("bindWechatFailed()")
        assertEquals("缺少微信用户信息", ShadowToast.getTextOfLatestToast())
        assertEquals(null, SpUtils.getString("access_token"))
    }

    @Test
    fun bannerLoadsCappedAndClosesOnRequest() {
        val activity = launchAgreed()
        EventBus.getDefault().post(CocosEvent(27))
        val banner = activity.findViewById<FrameLayout>(R.id.fl_bottom_banner)
        waitFor("banner shown") { banner.visibility == View.VISIBLE && banner.childCount == 1 }
        idle()
        val cap = (55 * activity.resources.displayMetrics.density + 0.5f).toInt()
        assertTrue(banner.layoutParams.height in 1..cap)
        assertEquals(activity.resources.displayMetrics.widthPixels, banner.layoutParams.width)

        val placeholder = banner.getChildAt(0) as FrameLayout
        placeholder.getChildAt(placeholder.childCount - 1).performClick()
        waitForScript("closeBannerAd()")
        assertEquals(View.GONE, banner.visibility)
    }

    private fun Cocos2dxJavascriptJavaBridgeClear() = org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.clearEvaluatedScripts()
}
