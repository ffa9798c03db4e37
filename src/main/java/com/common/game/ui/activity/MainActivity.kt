/*
 * Hosts the Cocos game inside a navigation host and connects it to native services. It receives
 * CocosEvent messages over EventBus on the main thread and picks a branch by event number: WeChat
 * authorization, banner ads, agreement and policy pages, or other screens. WeChat login runs in
 * two stages. authWechat fetches profile data through UMShareAPI and passes it to
 * MainViewModel.postBindWeChat. The bindWeChatLiveData observer set up in initView then stores the
 * token and reports the result to the game fragment on the GL thread. Every call into the game
 * fragment goes through getFragment. Leaving the activity passes through
 * checkShowGdtInstallDialog, which defers the real finish to an SDK callback unless its stored
 * timestamp falls on today.
 */
package com.common.game.ui.activity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.base.DeviceIdStore
import com.base.channel.ChannelActivity
import com.base.channel.ChannelInfo
import com.base.util.ConfigUtils
import com.base.util.DateTimeUtils
import com.base.util.DisplayUtils
import com.blankj.utilcode.util.BarUtils
import com.common.daoliang.DLSdk
import com.common.game.R
import com.tordarel.pyp.common.EventTracker
import com.common.game.data.model.AuthResponse
import com.common.game.databinding.ActivityMainGameBinding
import com.common.game.ui.dialog.DMDialog
import com.common.game.utils.SpUtils
import com.common.game.vm.MainViewModel
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.core.do_
import com.xmiles.sceneadsdk.adcore.ad.listener.if_
import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import com.xmiles.sceneadsdk.gdtcore.apk.GdtApkType
import com.xmiles.sceneadsdk.support.functions.FunctionEntrance
import kotlin.math.min
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.lib.Cocos2dxHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdUnitIds
import unnamed.ApiUrls
import unnamed.LoginLogger

class MainActivity : ChannelActivity<ActivityMainGameBinding>(R.layout.activity_main_game),
    View.OnLongClickListener {

    /**
     * Holds the worker built by the latest loadBannerAd; its callbacks reach it through this
     * field, and each new load replaces it.
     */
    private var mBannerAdWorker: do_? = null

    /**
     * Created lazily on first access; isFirstInto and isGameLoaded live here and are shared by
     * initView, showAd, event handling and agreePrivacy.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(MainViewModel::class.java) }

    override fun beforeContentView() {
        // Registering before the content view is set lets handleCocosEvent receive events as soon
        // as the game posts them; onDestroy unregisters to match.
        EventBus.getDefault().register(this)
        //关闭入场动画
        overridePendingTransition(0, 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        Log.i("start_tag", "进入启动页")
        // Defaults to true, so a fresh install counts as a first entry until showAd stores false.
        viewModel.isFirstInto = SpUtils.getBoolean("isFirstInto", true)
        val into = "启动页"
        EventTracker.track(into)
        EventTracker.trackPage(into)
        notifyChannel()
        // There are three outcomes. Code 0 is success, and the token (empty when null) is saved to
        // both stores. A non-empty message is shown and treated as failure. Anything else,
        // including a null response, shows the generic failure toast. Example: code 1 with message
        // "x" toasts "x", tells the game it failed and logs the failure with "x" appended.
        viewModel.bindWeChatLiveData.observe(this, { it: AuthResponse? ->
            if (it != null && it.code == 0) {
                DeviceIdStore.saveAccessToken(it.accessToken ?: "")
                SpUtils.putString("access_token", it.accessToken ?: "")
                bindWechatSuccess()
                EventTracker.track("微信登录成功")
            } else if (!TextUtils.isEmpty(it?.message)) {
                toast(it?.message)
                bindWechatFailed()
                LoginLogger.logFailure("接口返回微信登录失败" + it?.message, "weixin")
                EventTracker.track("微信登录失败（${it?.message}）")
            } else {
                toast(getString(R.string.toast_authorization_fail))
                LoginLogger.logFailure("接口返回微信登录失败", "weixin")
                bindWechatFailed()
                EventTracker.track("微信登录失败")
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Posting through the banner container hides the navigation bar 500 ms after each resume;
        // if that view is missing, the safe call skips the hide.
        findViewById<FrameLayout>(R.id.fl_bottom_banner)?.postDelayed({ BarUtils.setNavBarVisibility(this, false) }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so UMShareAPI can complete the WeChat authorization started in
        // authWechat.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The game fragment handles back first. Only when it is absent, not added or returns false
        // does the install-dialog check run, and the default back handling runs only if that check
        // declines.
        getFragment(this, AppActivity::class.java)?.let {
            if (it.isAdded) {
                if (it.onBackPressed()) {
                    return
                }
            }
        }

        if (checkShowGdtInstallDialog()) return

        super.onBackPressed()
    }

    override fun finish() {
        // Overriding finish means every finish call, including the one made by
        // super.onBackPressed, passes through the check.
        if (checkShowGdtInstallDialog()) return
        super.finish()
    }

    /**
     * 执行finish
     */
    private fun realFinish() {
        // Calls the superclass finish directly and skips the check. If the callbacks called finish
        // instead, a NO_APP result would leave the timestamp unsaved and the check would start
        // again.
        super.finish()
    }

    private fun hideNavigationBar() {
        BarUtils.setNavBarVisibility(this, false)
    }

    /**
     * 广点通推广的应用安装提示弹窗
     */
    private fun checkShowGdtInstallDialog(): Boolean {
        val lastShowTime = SpUtils.getLong("sp_show_gdt_install_dialog_time")
        // Returns true while the SDK callback is pending, so callers stop and the activity closes
        // only when a callback runs realFinish.
        return if (!DateTimeUtils.isToday(lastShowTime)) {
            com.xmiles.sceneadsdk.gdtcore.apk.if_.do__3(object : com.xmiles.sceneadsdk.gdtcore.apk.do_ {
                override fun if__3(gdtType: GdtApkType.Type) {
                    // The timestamp is written only for types other than NO_APP, so after a NO_APP
                    // result the check runs again on the next exit.
                    if (gdtType != GdtApkType.Type.NO_APP) {
                        SpUtils.putLong(
                            "sp_show_gdt_install_dialog_time",
                            System.currentTimeMillis()
                        )
                    }

                    // Both callbacks finish the activity whatever type they receive.
                    realFinish()
                }

                override fun do__3(gdtType: GdtApkType.Type) {
                    if (gdtType != GdtApkType.Type.NO_APP) {
                        SpUtils.putLong(
                            "sp_show_gdt_install_dialog_time",
                            System.currentTimeMillis()
                        )
                    }
                    realFinish()
                }
            })
            true
        } else {
            false
        }
    }


    private fun notifyChannel() {
        // Notification channels exist only from API 26 (O); older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        try {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val CHANNEL_ID = "1000"
            val channel_access =
                notificationManager.getNotificationChannel(CHANNEL_ID)
            // A channel is created only when none with this id exists, so changing the settings
            // below has no effect on devices that already have it.
            if (null == channel_access) {
                val notification_channel_access = NotificationChannel(
                    CHANNEL_ID,
                    "西瓜碰一碰", //用于提升用户对于渠道的辨识(这里写中文，英文都可以)
                    NotificationManager.IMPORTANCE_HIGH //添加重要性
                )
                notification_channel_access.setShowBadge(true)
                notification_channel_access.description = "西瓜碰一碰通知" //添加描述信息
                notification_channel_access.enableLights(true) //是否开启指示灯
                notification_channel_access.enableVibration(true) //是否允许震动
                notification_channel_access.setShowBadge(true)
                notification_channel_access.lightColor = Color.GREEN
                notificationManager.createNotificationChannel(notification_channel_access)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showAd() {
        if (isFinishing || isDestroyed) return

        // Only the stored flag is cleared, so the next launch reads false. This session keeps
        // reading true from viewModel.
        if (viewModel.isFirstInto) {
            SpUtils.putBoolean("isFirstInto", false)
        }

    }


    private fun showMainGamePage() {
        findNavController(R.id.fragment_main).navigateUp()
    }


    /**
     * Assumes the first fragment in supportFragmentManager is the NavHostFragment: first() throws
     * on an empty list and the cast throws for any other type. isAssignableFrom also matches
     * subclasses, and the result is null when no child fragment matches.
     */
    private fun <F : Fragment> getFragment(activity: AppCompatActivity, fragmentClass: Class<F>): F? {
        val fragment =
            (activity.supportFragmentManager.fragments.first() as NavHostFragment).childFragmentManager.fragments.find {
                fragmentClass.isAssignableFrom(it.javaClass)
            }
        @Suppress("UNCHECKED_CAST")
        return fragment as F?
    }


    /**
     * Returns true for every view, so all long clicks are consumed. Closing the dialog disables
     * the debug view.
     */
    override fun onLongClick(v: View?): Boolean {
        if (v?.id == R.id.tv_debug_mode) {
            DMDialog(
                this@MainActivity,
                onChangeState = {
                    SceneAdSdk.openDebugPage(this@MainActivity)
                },
                onClose = {
                    v?.isEnabled = false
                }).show()
            return true
        }

        return true
    }


    /**
     * ThreadMode.MAIN already delivers on the main thread, so each runOnUiThread block below runs
     * immediately.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleCocosEvent(cocosEvent: CocosEvent?) {
        if (cocosEvent == null) return

        // what 为 Cocos 侧定义的事件编号
        when (cocosEvent.what) {
            // Event 1 sets isGameLoaded, which agreePrivacy requires; the start background is
            // hidden one second later.
            1 -> {
                runOnUiThread {
                    Log.i("start_tag", "游戏准备就绪")
                    viewModel.isGameLoaded = true

                    setupDebugMode()
                    hideNavigationBar()

                    findViewById<ImageView>(R.id.iv_start_bg)?.postDelayed({
                        findViewById<ImageView>(R.id.iv_start_bg)?.visibility = View.GONE
                        Log.i("start_tag", "展示游戏页面")
                    }, 1000)
                    // Preloading happens only when the config flag allows it.
                    if (ConfigUtils.isAdPreloadEnabled()) {
                        SceneAdSdk.preLoadAd()
                    }
                    EventTracker.trackEvent("成功进入游戏首页")
                }
            }

            // Starts WeChat authorization; the result reaches the game later through
            // bindWechatSuccess or bindWechatFailed.
            6 -> {
                authWechat()
            }

            27 -> {
                runOnUiThread {
                    loadBannerAd()
                }
            }

            19 -> {
                runOnUiThread {
                    FunctionEntrance.launchAgreementPage(this)
                }
            }

            18 -> {
                runOnUiThread {
                    FunctionEntrance.launchPolicyPage(this)
                }
            }
            17 -> {
                runOnUiThread {
                    SceneAdSdk.openLogoutPage(this)
                }
            }

            11 -> {
                runOnUiThread {
                    startActivity(Intent(this, CustomerServiceActivity::class.java))

                }
            }

            25 -> {
                // The cast assumes the event data is a Double; any other type throws
                // ClassCastException.
                val dataEcpm = cocosEvent.data as Double
                viewModel.postUploadVideoAdEcpm(dataEcpm)
            }

            20 -> {
                runOnUiThread {
                    // Going through onBackPressed keeps the fragment and install-dialog checks in
                    // the path.
                    onBackPressed()
                }
            }

            23 -> {
                runOnUiThread {
                    startActivity(Intent(this, CommonWebViewActivity::class.java).also {

                        it.putExtra("htmlUrl", ApiUrls.withdrawRuleUrl)
                        // The activity is started in a new task because of FLAG_ACTIVITY_NEW_TASK.
                        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    })
                }
            }

            26 -> {
                runOnUiThread {
                    DLSdk.showRecommendDownloadDialog(this)
                }
            }
        }
    }

    private fun setupDebugMode() {
        findViewById<View>(R.id.tv_debug_mode).setOnLongClickListener(this)
    }


    /**
     * 渠道后处理
     */
    override fun getChannelAfter() {
        // Device info is always posted. When the channel is not enabled, the flag is set false
        // explicitly, newInstall is cleared and showGuide is set.
        viewModel.postSetDeviceInfo()  //设置设备信息
        if (ChannelInfo.isChannelEnabled()) {
            viewModel.postCommonFilter()
        } else {
            ChannelInfo.setChannelEnabled(false)
            ChannelInfo.newInstall = false
            ChannelInfo.showGuide = true
        }
    }

    /**
     * 同意协议后的操作
     */
    override fun agreePrivacyAfter() {
        // Makes agreePrivacy run on the main thread, whichever thread calls this.
        runOnUiThread {
            agreePrivacy()
        }
    }


    private fun bindWechatSuccess() {
        // Like the other bridge helpers below, this queues the fragment call on the Cocos GL
        // thread only when the fragment is found and added; otherwise nothing happens.
        getFragment(this, AppActivity::class.java)?.let {
            if (it.isAdded) {
                Cocos2dxHelper.runOnGLThread {
                    it.bindWechatSuccess()
                }
            }
        }
    }

    private fun bindWechatFailed() {
        getFragment(this, AppActivity::class.java)?.let {
            if (it.isAdded) {
                Cocos2dxHelper.runOnGLThread {
                    it.bindWechatFailed()
                }
            }
        }
    }

    private fun agreePrivacy() {
        getFragment(this, AppActivity::class.java)?.let {
            // Also requires isGameLoaded, so an agreement made before event 1 arrives is dropped
            // here and not retried.
            if (viewModel.isGameLoaded && it.isAdded) {
                Cocos2dxHelper.runOnGLThread {
                    it.agreePrivacy()
                }
            }
        }

    }


    private fun closeBannerAd() {
        getFragment(this, AppActivity::class.java)?.let {
            if (it.isAdded) {
                Cocos2dxHelper.runOnGLThread {
                    it.closeBannerAd()
                }
            }
        }
    }

    /**
     * 授权微信
     */
    private fun authWechat() {
        EventTracker.track("点击【微信登录】")
        val umShareAPI = UMShareAPI.get(applicationContext)

        // When WeChat is not installed, only a toast and a tracking event follow; the game
        // fragment is not told here.
        if (!umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
            toast(R.string.toast_wechat_not_install)
            EventTracker.track("微信登录失败")
            return
        }
        UMShareAPI.get(applicationContext)
            .getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {

                override fun onStart(share_media: SHARE_MEDIA) {}

                override fun onComplete(
                    share_media: SHARE_MEDIA,
                    i: Int,
                    map: Map<String?, String>
                ) {
                    // Missing keys become empty strings. "uid" is passed as the id and "openid" as
                    // the union id.
                    val wechatId = map["uid"] ?: ""
                    val wechatUnionId = map["openid"] ?: ""
                    val wechatName = map["name"] ?: ""
                    val wechatLabel = map["gender"] ?: ""
                    val wechatAvatar = map["iconurl"] ?: ""
                    viewModel.postBindWeChat(
                        wechatId,
                        wechatName,
                        wechatUnionId,
                        wechatLabel,
                        wechatAvatar
                    )

                    // The stored WeChat authorization is deleted right after the data is posted,
                    // with no listener.
                    UMShareAPI.get(applicationContext)
                        .deleteOauth(this@MainActivity, SHARE_MEDIA.WEIXIN, null)
                }

                override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {
                    toast(getString(R.string.toast_authorization_fail))
                    // Both the error and cancel paths notify the game through bindWechatFailed, so
                    // it is not left waiting.
                    bindWechatFailed()
                    LoginLogger.logFailure("微信登录失败$i", "weixin")
                    EventTracker.track("微信登录失败")

                }

                override fun onCancel(share_media: SHARE_MEDIA, i: Int) {
                    LoginLogger.logFailure("微信登录取消授权$i", "weixin")
                    EventTracker.track("微信登录取消授权")
                    toast(R.string.toast_authorization_cancel)
                    bindWechatFailed()
                }
            })

    }

    private fun loadBannerAd() {
        val params = AdWorkerParams()
        // The ad is rendered into fl_bottom_banner, the same container that onResume and the
        // callbacks below use.
        params.setBannerContainer(findViewById<FrameLayout>(R.id.fl_bottom_banner))
        mBannerAdWorker =
            do_(
                this,
                SceneAdRequest(AdUnitIds.bannerAdPosition),
                params,
                object :
                    if_() {
                    override fun onAdClosed() {
                        // Closing tells the game and hides the container.
                        closeBannerAd()
                        findViewById<FrameLayout>(R.id.fl_bottom_banner)?.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        // The container is shown only once the ad has loaded.
                        findViewById<FrameLayout>(R.id.fl_bottom_banner).visibility = View.VISIBLE
                        mBannerAdWorker?.do__15(this@MainActivity)
                    }

                    override fun onAdShowed() {
                        mBannerAdWorker?.public__2()?.bannerContainer?.let { banner ->
                            banner.post {
                                var height = banner.measuredHeight
                                val requestHeight = DisplayUtils.dp2px(this@MainActivity, 55)
                                height = min(height, requestHeight)
                                val layoutParams = banner.layoutParams
                                layoutParams.width = DisplayUtils.screenWidth(this@MainActivity)
                                layoutParams.height = height
                                banner.layoutParams = layoutParams
                            }
                        }
                    }

                    override fun onAdFailed(msg: String?) {
                        // Failures are only logged; the container's visibility is left unchanged.
                        Log.i("luckyMoney", "onAdFailed 20027 msg = $msg")
                    }
                })
        mBannerAdWorker?.float__2()
    }

}
