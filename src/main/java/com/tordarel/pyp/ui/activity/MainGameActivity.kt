/*
 * Hosts the game screen and drives app startup around it. On launch it posts device info to the
 * server and may ask a store-filter endpoint. It then either shows a privacy dialog or goes
 * straight to showStartAd, which records consent, shows the start view, navigates to the game
 * fragment, starts the load progress, asks for permissions and checks for updates. The game
 * reports back through EventBus CocosEvent and DownloadTaskEvent messages, and the activity
 * forwards results to the AppActivity fragment on the GL thread. Shared flags such as mGameLoaded,
 * mIsPaused, mIsStartViewFinish and mIsGameMusicPlaying decide when music replays, where back
 * presses go and when the start view closes.
 */
package com.tordarel.pyp.ui.activity

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

import androidx.core.app.ActivityCompat
import androidx.navigation.findNavController

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.tordarel.pyp.AppContext
import com.tordarel.pyp.R
import com.tordarel.pyp.appupdate.AppUpdateManager
import com.tordarel.pyp.base.BaseActivity
import com.tordarel.pyp.common.AnalyticsConfig
import com.tordarel.pyp.common.EventTracker
import com.tordarel.pyp.http.HttpClient
import com.tordarel.pyp.http.bean.BindWechatRequest
import com.tordarel.pyp.http.bean.CheckUpdateResponse
import com.tordarel.pyp.http.bean.CommonFilterRequest
import com.tordarel.pyp.http.bean.CommonFilterResponse
import com.tordarel.pyp.http.bean.HttpResult
import com.tordarel.pyp.http.bean.SetDeviceInfoResponse
import com.tordarel.pyp.http.header.BaseRequestData
import com.tordarel.pyp.service.UpdateApkService
import com.tordarel.pyp.ui.dialog.DMDialog
import com.tordarel.pyp.ui.dialog.PrivacyAgreementDialog
import com.tordarel.pyp.ui.widget.StartView
import com.base.channel.ChannelConfig
import com.base.util.DateTimeUtils
import com.tordarel.pyp.utils.DimenUtils
import com.tordarel.pyp.utils.FileUtils
import com.tordarel.pyp.utils.PermissionCallback
import com.tordarel.pyp.utils.PermissionUtils
import com.tordarel.pyp.utils.PreferenceUtils
import com.tordarel.pyp.utils.SystemUiUtils
import com.tordarel.pyp.web.ZCArticleShareActivity
import com.common.game.ui.activity.CustomerServiceActivity
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import com.xmiles.sceneadsdk.gdtcore.apk.GdtApkListener
import com.xmiles.sceneadsdk.gdtcore.apk.GdtApkManager
import com.xmiles.sceneadsdk.gdtcore.apk.GdtApkType
import com.xmilesgame.base.utils.AppDownloadManager
import com.xmilesgame.base.utils.ServiceUtils

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_main_game.*

import org.cocos2dx.event.CocosEvent
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.Consumer
import unnamed.DebugLog
import unnamed.DownloadTaskEvent
import unnamed.HttpCallback

/**
 * Also serves as the StartView callback, so finishStartView is how the start view hands control
 * back, and as the long-click listener for the debug label.
 */
class MainGameActivity : BaseActivity(), View.OnLongClickListener, StartView.StartViewCallback {

    companion object {
        /**
         * Upper bound, in milliseconds, for how long the load progress stays on screen if the game
         * never reports that it has loaded.
         */
        private const val TIME_LOAD_GAME_TIMEOUT: Long = 30 * 1000
        /**
         * Message that advances the progress bar; WeakCallbackHandler re-posts it every second
         * until the queue is cleared.
         */
        private const val MSG_LOAD_PROGRESS = 2
        /**
         * Sent once the game reports it has loaded; WeakCallbackHandler clears the queue after
         * handling it, which stops the progress ticks.
         */
        private const val MSG_LOAD_FINISH = 3
    }

    /**
     * Used only to delay the device-info post on first launch, so clearing it never touches the
     * progress messages in mHandler.
     */
    private val mDeviceInfoHandler = Handler()
    private var mGameLoaded = false

    /**
     * Starts true; setDeviceInfo or requestCommonFilter replaces it with the server's answer
     * before the start page is set up.
     */
    private var mIsStoreCheckHide = true
    private var mIsFirstInto = true
    /**
     * True when the server's original channel differs from the build's channel; together with
     * mIsFirstInto it triggers user-type tracking after loading.
     */
    private var mIsChannelIdChanged = false
    private var mIsGameMusicPlaying = false
    /**
     * Starts as the build's channel and is overwritten by setDeviceInfo, so
     * needShowPrivacyAgreementDialog compares against the server value once that answer has
     * arrived.
     */
    private var mChannelId: String = ChannelConfig.getChannelId()
    private var mIsWechatLogin = false
    /**
     * Starts true so that a music replay asked for before the first onResume is deferred through
     * mNeedToReplayGameMusic instead of being sent to the game.
     */
    private var mIsPaused = true
    private var mIsStartViewFinish = false
    private var mNeedToReplayGameMusic = false
    /**
     * Set by showStartAd; load-finish replays music only after this, so music never starts while
     * the privacy dialog is still pending.
     */
    private var mIsReadyForFirstLoad = false
    /**
     * Set when the game asks to exit, so finishStartView finishes the activity instead of just
     * hiding the start view.
     */
    private var mIsExitGame = false
    private var mIsBackFromIdiomAnswer = false
    private var mCheckUpdateResponse: CheckUpdateResponse? = null
    /**
     * Timestamp of the last accepted update download, used for the two-second debounce in event
     * 12.
     */
    private var mLastDownloadApkTime = 0L
    /**
     * True when the activity is started only to show the start screen, which skips device info,
     * consent and SDK preloading.
     */
    private var mJustShowStart = false
    private var mBannerAdWorker: AdWorker? = null

    /**
     * Handles progress ticks and load completion on the main thread; returning true marks every
     * message as consumed.
     */
    private val mCallback = Handler.Callback { msg ->
        when (msg.what) {
            MSG_LOAD_PROGRESS -> gpb_main.updateProgress()
            MSG_LOAD_FINISH -> {
                mGameLoaded = true
                // Removing before adding keeps a single registration even if the finish message
                // arrives more than once.
                window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener)
                window.decorView.viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener)
                gpb_main.updateProgress(true)
                setupDebugMode()
                // The one-second delay lets the progress bar show its completed state before the
                // progress layout is hidden and the window leaves full screen.
                gpb_main.postDelayed({
                    cl_main_progress.visibility = View.GONE
                    ScreenUtils.setNonFullScreen(this)
                    initStatusBar()
                    BarUtils.setNavBarVisibility(this, false)
                    if (mIsFirstInto || mIsChannelIdChanged) {
                        EventTracker.trackUserType(AppContext.getInstance().isUserTypeA(), AppContext.getInstance().getEightUserType(), true)
                    }
                }, 1000)
                // If the start view has not finished, replayGameMusic does nothing here, and
                // finishStartView starts the music later.
                if (!mIsGameMusicPlaying && mIsReadyForFirstLoad) {
                    replayGameMusic()
                }

                EventTracker.trackPage("成功进入游戏首页")
            }
        }
        true
    }

    /**
     * Progress ticks and load-finish messages go through this handler, which re-posts ticks on its
     * own.
     */
    private val mHandler = WeakCallbackHandler(mCallback)

    /**
     * Treats a shrink of more than 300 px in the visible frame as a keyboard. Example: first
     * layout 2000 sets mWindowHeight; a later 1200 gives 800, which is sent; a later 1300 gives
     * 700, which is below the 800 already sent, so nothing goes out.
     */
    private val mGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        window.decorView.getWindowVisibleDisplayFrame(rect)
        val height = rect.height()
        // The first layout after registration records the full height, which is the baseline for
        // all later comparisons.
        if (mWindowHeight == 0) {
            mWindowHeight = height
        } else if (mWindowHeight - height > 300) {
            // 键盘弹出
            val keyboardHeight = mWindowHeight - height
            if (mKeyboardHeight < keyboardHeight) {
                mKeyboardHeight = keyboardHeight
                sendKeyboardHeight(mKeyboardHeight)
            }
        }
    }
    /**
     * Read by the listener above only when it fires after load, so declaring these after it is
     * harmless.
     */
    private var mWindowHeight = 0
    /**
     * Largest keyboard height already sent to the game; only a bigger value is sent again.
     */
    private var mKeyboardHeight = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_main_game
    }

    /**
     * Runs before the layout is set, so the EventBus subscription and the cutout mode are in place
     * before any view exists.
     */
    override fun beforeContentView() {
        EventBus.getDefault().register(this)
        overridePendingTransition(0, 0)
        hideVirtualButton()
        initDisplayCutout()
    }

    /**
     * The preferences read here must come before the startup calls, because delaySaveDeviceInfo
     * and showStartAd branch on mIsFirstInto.
     */
    override fun init(savedInstanceState: Bundle?) {
        mIsFirstInto = PreferenceUtils.getBoolean("isFirstInto", true)
        mJustShowStart = intent.getBooleanExtra("justShowStart", false)
        mIsWechatLogin = !TextUtils.isEmpty(PreferenceUtils.getString("access_token"))
        // The intent's value is written to preferences first, so the check in the else branch
        // below reads this launch's extra (or -1).
        PreferenceUtils.putInt("justActivityType", intent.getIntExtra("justActivityType", -1))
        EventTracker.trackEvent("启动页")
        if (!mJustShowStart) {
            delaySaveDeviceInfo()
            // Before consent, the start waits for the device info answer, which may ask for it.
            if (AppContext.isPrivacyAgreed()) {
                showStartAd()
            }
            notifyChannel()
            checkUserLogout()
        } else {
            // A stored type other than -1 means the launch targets some other screen, so the start
            // view is hidden instead of shown.
            if (PreferenceUtils.getInt("justActivityType", -1) != -1) {
                sv_main_start.visibility = View.GONE
            }
            sv_main_start.updateWindowVisible(true)
        }

        // Written on every launch; the first-start time is written only while isFirstInto is still
        // true, before showStartAd clears it.
        PreferenceUtils.putLong("app_start_time", System.currentTimeMillis())
        if (mIsFirstInto) {
            PreferenceUtils.putLong("app_first_start_time", System.currentTimeMillis())
        }
    }

    /**
     * Each time the activity is brought forward, it shows the start ad again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        showAd()
        // The stored type is replaced only when the new intent carries one, so an earlier value
        // stays otherwise.
        if (intent != null && intent.getIntExtra("justActivityType", -1) != -1) {
            PreferenceUtils.putInt("justActivityType", intent.getIntExtra("justActivityType", -1))
        }
    }

    override fun onPause() {
        super.onPause()
        mIsPaused = true
        sv_main_start.resetPaused()
    }

    /**
     * Flags that the activity is visible, which lets replayGameMusic pick up a replay deferred
     * while paused.
     */
    override fun onResume() {
        super.onResume()

        mIsPaused = false

        // Re-allows the start screen once loaded; CocosEvent 10 turns it off again while the game
        // is loaded.
        if(mGameLoaded) {
            AppContext.getInstance().setCanShowStart(true)
        }

        sv_main_start.markResumed()
        // The 500 ms delay re-applies the status bar and hides the nav bar after the window has
        // settled on resume.
        sv_main_start.postDelayed({
            initStatusBar()
            BarUtils.setNavBarVisibility(this@MainGameActivity, false)
        }, 500)
        hideVirtualButton()
        isBackFromIdiomAnswer()
        if (mNeedToReplayGameMusic) {
            replayGameMusic()
        }

        LogUtils.e("BannerDialog", "跳转类型：" + PreferenceUtils.getInt("justActivityType", -1))
    }

    override fun onDestroy() {
        super.onDestroy()
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener)
        EventBus.getDefault().unregister(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideVirtualButton()
        }
    }

    /**
     * After loading, back presses go to the game on the GL thread and never close the activity
     * here; before loading, they take the default path.
     */
    override fun onBackPressed() {
        if(mGameLoaded) {
            val fragment = getFragment(this, AppActivity::class.java)
            if (fragment != null && fragment.isAdded) {
                Cocos2dxHelper.runOnGLThread { fragment.onGameBackPressed() }
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1000 with RESULT_OK closes the activity; every other result goes to
        // UMShareAPI, which needs it to finish WeChat authorization.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            this.finish()
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The dialog only appears when needShowPrivacyAgreementDialog holds; disagreeing just shows a
     * toast and leaves startup waiting, and only agreeing continues to showStartAd.
     */
    private fun setupStartPage(isLoadSuccess: Boolean) {
        if (needShowPrivacyAgreementDialog(isLoadSuccess)) {
            PrivacyAgreementDialog(
                this,
                View.OnClickListener {
                    toast("请您同意授权，否则将无法使用${getString(R.string.app_name)}")
                    EventTracker.trackClick("首页", 17, "不同意")
                },
                View.OnClickListener {
                    showStartAd()
                    EventTracker.trackClick("首页", 17, "同意")
                }
            ).show()
            EventTracker.trackDialog("启动页", 16)
        } else {
            showStartAd()
        }
    }

    /**
     * Reached from init once consent was given, and from setupStartPage. The privacy block runs
     * only while AppContext reports no agreement, so SDK setup happens once.
     */
    private fun showStartAd() {
        // Marks that the first load may play music, which the load-finish handler checks.
        mIsReadyForFirstLoad = true
        if (!AppContext.isPrivacyAgreed()) {
            AppContext.setPrivacyAgreed(true)
            AppContext.getInstance().initDangerSDK()
            PreferenceUtils.putBoolean("isAgreePrivacyAgreement", true)
        }
        showAd()
        showPage()
        requestPermission()
        // Cleared only after the start sequence has begun, so the first-launch branches above have
        // already read true.
        if (mIsFirstInto) {
            PreferenceUtils.putBoolean("isFirstInto", false)
        }
    }

    /**
     * Clears earlier ticks first, so calling this again does not start a second progress loop.
     */
    private fun setupGameProgress() {
        cl_main_progress.visibility = View.VISIBLE
        mHandler.removeCallbacksAndMessages(null)
        mHandler.sendEmptyMessage(MSG_LOAD_PROGRESS)

        // Timeout path: if the game has not finished loading after 30 s, the progress is hidden
        // and ticks stop. The null check covers the synthetic view being gone by then.
        cl_main_progress.postDelayed({
            if (cl_main_progress != null && cl_main_progress.visibility == View.VISIBLE) {
                cl_main_progress.visibility = View.GONE
                mHandler.removeCallbacksAndMessages(null)
            }
        }, TIME_LOAD_GAME_TIMEOUT)
    }

    private fun hideVirtualButton() {
        SystemUiUtils.hideVirtualButton(this)
        Utils.hideVirtualButton()
    }

    /**
     * Acts only once per return: the flag is reset before the game is told, and it is skipped
     * until the game has loaded.
     */
    private fun isBackFromIdiomAnswer() {
        if (mGameLoaded && mIsBackFromIdiomAnswer) {
            mIsBackFromIdiomAnswer = false
            val fragment = getFragment(this, AppActivity::class.java)
            if (fragment != null && fragment.isAdded) {
                Cocos2dxHelper.runOnGLThread { fragment.backFromIdiomAnswer() }
            }
        }
    }

    /**
     * On first launch, any pending post is cancelled and the call waits 1 s; on later launches it
     * runs at once.
     */
    private fun delaySaveDeviceInfo() {
        // 首次启动时延迟1秒再上报设备信息
        if (mIsFirstInto) {
            mDeviceInfoHandler.removeCallbacksAndMessages(null)
            mDeviceInfoHandler.postDelayed({
                setDeviceInfo()
            }, 1000)
        } else {
            setDeviceInfo()
        }
    }

    /**
     * 设置设备信息：获取渠道信息
     */
    private fun setDeviceInfo() {
        // Success with an empty original channel sets up nothing, so the start page is reached
        // only on a non-empty channel or on failure.
        HttpClient.post("/callshow-account/api/user/setDeviceInfo", BaseRequestData(), object : HttpCallback<HttpResult<SetDeviceInfoResponse>>() {
            override fun onSuccess(data: HttpResult<SetDeviceInfoResponse>) {
                val channel = data.data.originalChannel ?: ""
                if (!TextUtils.isEmpty(channel)) {
                    // Compared against the current value before overwriting, so the flag means the
                    // server channel differs from the one used until now.
                    mIsChannelIdChanged = mChannelId != channel
                    mChannelId = channel
                    PreferenceUtils.saveChannel(channel)
                    // Channels flagged by ChannelConfig need the filter endpoint to decide whether
                    // to hide the store; all others are marked not hidden right away.
                    if (ChannelConfig.shouldHideStore(channel)) {
                        requestCommonFilter()
                    } else {
                        mIsStoreCheckHide = false
                        AppContext.getInstance().setStoreCheckHide(mIsStoreCheckHide)
                        setupStartPage(true)
                    }
                }
            }
        }, Consumer<Throwable> {
            // On a network failure the start page still opens, but the privacy dialog is skipped
            // because isLoadSuccess is false.
            setupStartPage(false)
        })
    }

    private fun checkUserLogout() {
        SceneAdSdk.checkUserLogout(this)
        SceneAdSdk.checkUserLogoutOffline()
    }

    /**
     * All three must hold: first launch, the server-reported channel equal to "2940004", and a
     * successful device-info answer.
     */
    private fun needShowPrivacyAgreementDialog(isLoadSuccess: Boolean): Boolean {
        return mIsFirstInto && mChannelId == "2940004" && isLoadSuccess
    }

    /**
     * 获取商店审核过滤状态
     */
    private fun requestCommonFilter() {
        HttpClient.post("/callshow-account/api/common_filter", CommonFilterRequest(3), object : HttpCallback<HttpResult<CommonFilterResponse>>() {
            override fun onSuccess(data: HttpResult<CommonFilterResponse>) {
                // The filter answer is stored in SPUtils and AppContext before the start page is
                // built, so later readers see it.
                mIsStoreCheckHide = data.data.isFilter
                SPUtils.getInstance().put("isStoreCheckHide", mIsStoreCheckHide)
                AppContext.getInstance().setStoreCheckHide(mIsStoreCheckHide)
                setupStartPage(true)
            }
        }, Consumer<Throwable> {
            setupStartPage(false)
        })
    }

    /**
     * 申请使用应用权限
     */
    private fun requestPermission() {
        // For this channel, once a denial has been stored, both the permission request and the
        // update check are skipped and only the start view window is shown.
        if (ChannelConfig.getChannelId() == "2940004" && PreferenceUtils.getBoolean("userPermissionType", false)) {
            sv_main_start.updateWindowVisible(true)
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onAlwaysDeny(object : PermissionCallback {
                    // A permanent denial shows the start view and opens app settings so the user
                    // can grant access there.
                    override fun onAlwaysDeny(permissions: Array<String>, activity: Activity) {
                        sv_main_start.updateWindowVisible(true)
                        startAppSettings()
                        toast("缺少必要权限，请在设置中允许")
                    }
                })
                .onResult {
                    // Any denial is remembered, which is what the channel check at the top reads
                    // on later launches.
                    if (!it) {
                        PreferenceUtils.putBoolean("userPermissionType", true)
                        toast("权限申请失败")
                    } else {
                        // With phone-state access granted, device info is posted again and the ad
                        // SDK is told the channel the server now reports.
                        HttpClient.post("/callshow-account/api/user/setDeviceInfo", BaseRequestData(), object : HttpCallback<HttpResult<SetDeviceInfoResponse>>() {
                            override fun onSuccess(data: HttpResult<SetDeviceInfoResponse>) {
                                val channel = data.data.originalChannel ?: ""
                                if (!TextUtils.isEmpty(channel)) {
                                    PreferenceUtils.saveChannel(channel)
                                    SceneAdSdk.updateActivityChannel(ChannelConfig.getChannelId())
                                }
                            }
                        })
                    }
                    // Runs after the permission result either way, so the update check always
                    // follows the prompt on M and above.
                    checkAppUpdate()
                }.request(this)
        } else {
            checkAppUpdate()
        }
    }

    /**
     * 检测应用更新
     */
    private fun checkAppUpdate() {
        // The block runs once the update check is done; the start view closes only if it reports
        // it can finish.
        AppUpdateManager.getInstance().checkUpdate(this) {
            sv_main_start.updateWindowVisible(true)
            if (sv_main_start.canFinish()) {
                finishStartView()
            }
        }
    }

    /**
     * 显示页面
     */
    private fun showPage() {
        showMainGamePage()
        setupGameProgress()
    }

    /**
     * Skips finishing or destroyed activities, since the start view and ad SDK need a live window.
     */
    private fun showAd() {
        if (isFinishing || isDestroyed) {
            return
        }
        // The 100 ms delay pauses game music after the start view begins showing.
        sv_main_start?.postDelayed({ pauseGameMusic() }, 100)
        sv_main_start.setFirstInto(mIsFirstInto)
        sv_main_start.visibility = View.VISIBLE
        sv_main_start.setFinishStartViewCallback(this)
        sv_main_start.showAd(this)
        // Ad preloading is skipped when the launch is only to show the start screen.
        if (!mJustShowStart) {
            SceneAdSdk.preLoadAd()
        }

    }

    /**
     * 进入主页面
     */
    private fun showMainGamePage() {
        // Navigating up in the nav host is what brings up the game destination.
        findNavController(R.id.fragment_main).navigateUp()
    }

    private fun showNewVersionTips() {
        val fragment = getFragment(this, AppActivity::class.java)
        if (fragment != null && fragment.isAdded) {
            Cocos2dxHelper.runOnGLThread { fragment.showNewVersionTips() }
        }
    }

    private fun initDisplayCutout() {
        // On P and above the content is laid out into the cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val layoutParams: WindowManager.LayoutParams = window.attributes
            //以最短边方向，开启刘海屏模式
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = layoutParams
        }
    }

    private fun notifyChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
    }

    private fun createNotificationChannel() {
        try {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Returns early if channel "1000" already exists, so the channel settings are set only
            // once per install.
            if (nm.getNotificationChannel("1000") != null) {
                return
            }
            val channel = NotificationChannel("1000", "西瓜碰一碰", NotificationManager.IMPORTANCE_HIGH)
            channel.setShowBadge(true)
            channel.description = "西瓜碰一碰通知"
            channel.enableLights(true)
            channel.enableVibration(true)
            channel.setShowBadge(true)
            channel.lightColor = Color.GREEN
            nm.createNotificationChannel(channel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 调用微信授权
     */
    private fun authWechat() {
        EventTracker.trackEvent("点击【微信登录】")

        val share = UMShareAPI.get(applicationContext)
        // Without WeChat installed, the game is not told of a failure; only a toast and a tracking
        // event follow.
        if (!share.isInstall(this, SHARE_MEDIA.WEIXIN)) {
            toast(R.string.toast_wechat_not_install)
            EventTracker.trackEvent("微信登录失败")
            return
        }

        UMShareAPI.get(applicationContext).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener{
            override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: Map<String, String>) {
                // Missing keys become empty strings, so the bind request always gets five non-null
                // values.
                val uid = map["uid"] ?: ""
                val openid = map["openid"] ?: ""
                val nickname = map["name"] ?: ""
                val gender = map["gender"] ?: ""
                val iconUrl = map["iconurl"] ?: ""
                // 0未知，1男，2女
                val genderType = when (gender) {
                    "男" -> "1"
                    "女" -> "2"
                    else -> "0"
                }

                requestBindWechat(uid, nickname, openid, genderType, iconUrl)

                // The stored authorization is dropped after each login, so the next login asks
                // WeChat again.
                UMShareAPI.get(applicationContext).deleteOauth(this@MainGameActivity, SHARE_MEDIA.WEIXIN, null)
            }

            override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {
                toast(getString(R.string.toast_authorization_fail))
                bindWechatFailed()
                EventTracker.trackEvent("微信登录失败")
            }

            override fun onCancel(share_media: SHARE_MEDIA, i: Int) {
                EventTracker.trackEvent("微信登录取消授权")
                toast(R.string.toast_authorization_cancel)
                bindWechatFailed()
            }

            override fun onStart(share_media: SHARE_MEDIA) {

            }
        })
    }

    /**
     * 绑定微信
     */
    private fun requestBindWechat(uid: String, nickname: String, openid: String, gender: String, iconUrl: String) {
        val request = BindWechatRequest(uid, nickname, openid, gender, iconUrl)
        HttpClient.post("/amuse-account/api/user/bindWeChat", request, object : HttpCallback<HttpResult<*>>() {
            override fun onSuccess(data: HttpResult<*>) {
                // Code 0 means the bind succeeded; a non-zero code with a message shows it and
                // tells the game of a failure; a non-zero code without a message is only tracked.
                if (data.code == 0) {
                    bindWechatSuccess()
                    EventTracker.trackEvent("微信登录成功")
                } else if (!TextUtils.isEmpty(data.message)) {
                    toast(data.message)
                    bindWechatFailed()
                    EventTracker.trackEvent("微信登录失败（${data.message}）")
                } else {
                    EventTracker.trackEvent("微信登录失败")
                }
            }
        }, Consumer<Throwable> {
            it.printStackTrace()
            DebugLog.e("get accessToken fail = ${it}")
            toast(R.string.toast_bind_wechat_fail)
            bindWechatFailed()
            EventTracker.trackEvent("微信登录失败（${it.localizedMessage}）")
        }, true)
    }

    /**
     * Like the other game bridges below, this does nothing unless the AppActivity fragment is
     * present and added, and runs the call on the GL thread.
     */
    private fun bindWechatSuccess() {
        val fragment = getFragment(this, AppActivity::class.java)
        if (fragment != null && fragment.isAdded) {
            Cocos2dxHelper.runOnGLThread { fragment.bindWechatSuccess() }
        }
    }

    private fun bindWechatFailed() {
        val fragment = getFragment(this, AppActivity::class.java)
        if (fragment != null && fragment.isAdded) {
            Cocos2dxHelper.runOnGLThread { fragment.bindWechatFailed() }
        }
    }

    private fun sendKeyboardHeight(keyboardHeight: Int) {
        val fragment = getFragment(this, AppActivity::class.java)
        if (fragment != null && fragment.isAdded) {
            Cocos2dxHelper.runOnGLThread { fragment.sendKeyboardHeight(keyboardHeight) }
        }
    }

    /**
     * Plays only once the start view has finished and music is not already flagged playing. While
     * paused it sets a flag that onResume reads.
     */
    private fun replayGameMusic() {
        if (!mIsGameMusicPlaying && mIsStartViewFinish) {
            if (mIsPaused) {
                mNeedToReplayGameMusic = true
            } else {
                mNeedToReplayGameMusic = false
                // Set before the fragment check, so the flag reads playing even if the fragment is
                // missing.
                mIsGameMusicPlaying = true
                val fragment = getFragment(this, AppActivity::class.java)
                if (fragment != null && fragment.isAdded) {
                    Cocos2dxHelper.runOnGLThread { fragment.replayGameMusic() }
                }
            }
        }
    }

    /**
     * Does nothing unless music was flagged playing, so repeated pauses send nothing more to the
     * game.
     */
    private fun pauseGameMusic() {
        if (!mIsGameMusicPlaying) {
            return
        }

        mIsGameMusicPlaying = false
        val fragment = getFragment(this, AppActivity::class.java)
        if (fragment != null && fragment.isAdded) {
            Cocos2dxHelper.runOnGLThread { fragment.pauseGameMusic() }
        }
    }

    /**
     * Dispatches game commands by event.what on the main thread; numbers with no branch are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleCocosEvent(event: CocosEvent?) {
        if (event == null) {
            return
        }
        when (event.what) {
            1 -> {
                // Goes through mHandler so the load-finish work runs in its callback and the
                // handler then clears pending progress ticks.
                mHandler.sendEmptyMessage(MSG_LOAD_FINISH)
            }
            2 -> {
                mIsExitGame = true
                runOnUiThread {
                    // The GDT install check runs at most once per calendar day: if it already ran
                    // today the activity finishes at once, otherwise the time is stored and the
                    // activity finishes after either callback.
                    if (DateTimeUtils.isToday(PreferenceUtils.getLong("lastShowGDTInstallTime"))) {
                        finish()
                    } else {
                        PreferenceUtils.putLong("lastShowGDTInstallTime", System.currentTimeMillis())
                        GdtApkManager.checkInstalledAndRun(object : GdtApkListener {
                            override fun onActivated(type: GdtApkType.Type) {
                                Log.i("GdtApkManageraaa", "activation type = ${type.ordinal}")
                                finish()
                            }

                            override fun onCancel(type: GdtApkType.Type) {
                                Log.i("GdtApkManager", "cancel type = ${type.ordinal}")
                                finish()
                            }
                        })
                    }
                }
            }
            6 -> {
                authWechat()
            }
            10 -> {
                if (mGameLoaded) {
                    AppContext.getInstance().setCanShowStart(false)
                }
            }
            11 -> {
                runOnUiThread { startActivity(Intent(this, CustomerServiceActivity::class.java)) }
            }
            12 -> {
                // 两秒内重复点击或更新服务正在运行时，提示重复下载
                val timeInterval = System.currentTimeMillis() - mLastDownloadApkTime
                if (timeInterval < 2000 || ServiceUtils.isServiceRunning(this, UpdateApkService::class.java.simpleName)) {
                    toast(R.string.toast_download_new_version_apk_repeated)
                    return
                }

                mCheckUpdateResponse = AppUpdateManager.getInstance().checkUpdateResponse
                val config = mCheckUpdateResponse?.config
                val downloadUrl = config?.downUrl
                val versionName = config?.versionName
                // The timestamp is updated only when both URL and version name are present, so a
                // tap with no update config does not start the debounce.
                if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(versionName)) {
                    mLastDownloadApkTime = System.currentTimeMillis()
                    runOnUiThread {
                        val intent = Intent(this, UpdateApkService::class.java)
                        intent.putExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL, downloadUrl!!)
                        intent.putExtra(AppUpdateManager.EXTRA_FILE_PATH, FileUtils.getApkFilePath(versionName!!))
                        intent.putExtra("hasNewVersionReward", true)
                        startService(intent)
                        SPUtils.getInstance().put("hasNewVersionReward", true)
                        toast(R.string.toast_download_new_version_apk_repeated)
                    }
                }
            }
            17 -> {
                runOnUiThread {
                    SceneAdSdk.openLogoutPage(this)
                }
            }
            18 -> {
                runOnUiThread {
                    val intent = Intent(this, CommonWebViewActivity::class.java)
                    intent.putExtra("htmlUrl", AnalyticsConfig.privacyPolicyUrl())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    startActivity(intent)
                }
            }
            19 -> {
                runOnUiThread {
                    val intent = Intent(this, CommonWebViewActivity::class.java)
                    intent.putExtra("htmlUrl", AnalyticsConfig.userAgreementUrl())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    startActivity(intent)
                }
            }
            20 -> {
                runOnUiThread {
                    onBackPressed()
                }
            }
            21 -> {
                // A plain cast: the event data must be a JSONObject here, and a missing key stores
                // an empty string.
                val isEnergyFull = (event.data as JSONObject).optString("key_is_energy_full")
                PreferenceUtils.putString("key_is_energy_full", isEnergyFull)
            }
            22 -> {
                runOnUiThread {
                    val intent = Intent(this, ShareActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    
                    startActivity(intent)
                }
            }
            23 -> {
                runOnUiThread {
                    val intent = Intent(this, CommonWebViewActivity::class.java)
                    intent.putExtra("htmlUrl", AnalyticsConfig.helpUrl())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    startActivity(intent)
                }
            }
            24 -> {
                runOnUiThread {
                    // Safe casts here, so data that is not a JSONObject puts null extras instead
                    // of throwing.
                    val reward = (event.data as? JSONObject)?.optInt("reward")
                    val unit = (event.data as? JSONObject)?.optString("unit")
                    val intent = Intent(this, ZCArticleShareActivity::class.java).apply {
                        putExtra("reward", reward)
                        putExtra("unit", unit)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Download actions from the game: 1 starts a download, 2 and 3 report completion and install
     * back to the game by task id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleDownloadTaskEvent(event: DownloadTaskEvent?) {
        if (event == null) {
            return
        }
        when (event.action) {
            1 -> {
                val jsonObj = event.data as JSONObject
                val taskId = jsonObj.optInt("taskId")
                val packageName = jsonObj.optString("packageName")
                val appName = jsonObj.optString("appName")
                val downloadUrl = jsonObj.optString("downloadUrl")
                // Without both storage permissions the download is silently not started.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                AppDownloadManager.getInstance(AppContext.getInstance())!!.startDownload(taskId, packageName, appName, appName + "下载", downloadUrl)
            }
            2 -> {
                val fragment = getFragment(this, AppActivity::class.java)
                if (fragment != null && fragment.isAdded) {
                    // For actions 2 and 3 the data must be an Int task id; the cast is only
                    // reached when the fragment is present.
                    val taskId = event.data as Int
                    Cocos2dxHelper.runOnGLThread { fragment.taskDownloadComplete(taskId) }
                }
            }
            3 -> {
                val fragment = getFragment(this, AppActivity::class.java)
                if (fragment != null && fragment.isAdded) {
                    val taskId = event.data as Int
                    Cocos2dxHelper.runOnGLThread { fragment.taskInstallComplete(taskId) }
                }
            }
        }
    }

    /**
     * Registered only after the game has loaded, so the debug dialog cannot be opened during
     * startup.
     */
    private fun setupDebugMode() {
        tv_debug_mode.setOnLongClickListener(this)
    }

    private fun loadBannerAd() {
        // Without an access token in preferences the banner container stays as it is and no ad is
        // requested.
        if (TextUtils.isEmpty(PreferenceUtils.getString("access_token"))) {
            return
        }
        fl_bottom_banner.visibility = View.VISIBLE

        val adWorkerParams = AdWorkerParams()
        adWorkerParams.bannerContainer = fl_bottom_banner
        mBannerAdWorker = AdWorker(this, SceneAdRequest("2136"), adWorkerParams,
            object : SimpleAdListener() {
                override fun onAdLoaded() {
                    // Shown as soon as it loads, using the worker stored in the field.
                    mBannerAdWorker?.show(this@MainGameActivity)
                }

                override fun onAdShowed() {
                    val bannerContainer = mBannerAdWorker?.getAdWorkerParams()?.bannerContainer
                    // 广告展示后，限制横幅高度不超过55dp，宽度撑满屏幕
                    bannerContainer?.post {
                        // Example: measured 200 px with 55 dp equal to 165 px on a 3x screen gives
                        // 165; a measured 120 px stays 120.
                        val measuredHeight = bannerContainer.measuredHeight
                        val maxHeight = DimenUtils.dp2px(55f)
                        val height = if (measuredHeight > maxHeight) maxHeight else measuredHeight
                        val layoutParams = bannerContainer.layoutParams
                        layoutParams.width = DimenUtils.getScreenWidth()
                        layoutParams.height = height
                        bannerContainer.layoutParams = layoutParams
                    }
                }

                override fun onAdFailed(msg: String?) {
                    Log.i("luckyMoney", "onAdFailed " + "2136" + " msg = " + msg)
                }
            })
        mBannerAdWorker?.load()
    }

    /**
     * Consumes every long click; the dialog opens only for the debug label, and its second button
     * disables that label.
     */
    override fun onLongClick(v: View?): Boolean {
        if (v != null && v.id == R.id.tv_debug_mode) {
            DMDialog(
                this,
                View.OnClickListener {
                },
                View.OnClickListener {
                    v.isEnabled = false
                })
                .show()
        }
        return true
    }

    override fun onAdLoaded() {

    }

    /**
     * Called by the start view when it closes. If the game already loaded without music, music and
     * progress hiding wait 500 ms; otherwise it navigates to the game.
     */
    override fun finishStartView() {
        mIsStartViewFinish = true
        if (mGameLoaded && !mIsGameMusicPlaying) {
            sv_main_start?.postDelayed({
                replayGameMusic()
                cl_main_progress.visibility = View.GONE
            }, 500)
        } else {
            showMainGamePage()
        }

        if (sv_main_start != null) {
            // An exit request from the game turns the start view closing into finishing the
            // activity.
            if (mIsExitGame) {
                finish()
            } else {
                sv_main_start.visibility = View.GONE
            }
        }
    }

    /**
     * Calls the callback and then keeps the message loop going on its own, so callers only send
     * the first message.
     */
    private class WeakCallbackHandler(callback: Handler.Callback) : Handler() {
        /**
         * Only a weak reference is held; once the callback is collected, messages are dropped and
         * nothing is re-posted.
         */
        private val callbackRef = WeakReference<Handler.Callback>(callback)

        override fun handleMessage(msg: Message?) {
            if (msg == null) {
                return
            }

            val callback = callbackRef.get()
            if (callback != null) {
                callback.handleMessage(msg)
                // what 1 is re-posted every 2 s and MSG_LOAD_PROGRESS every 1 s; any other
                // message, such as MSG_LOAD_FINISH, clears the whole queue and ends the ticks.
                when (msg.what) {
                    1 -> sendEmptyMessageDelayed(msg.what, 2000)
                    MSG_LOAD_PROGRESS -> sendEmptyMessageDelayed(msg.what, 1000)
                    else -> removeCallbacksAndMessages(null)
                }
            }
        }
    }
}
