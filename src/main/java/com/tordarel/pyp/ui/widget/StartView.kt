/*
 * Runs the start-up screen: it loads one start-screen ad into its container and asks the host to
 * leave through StartViewCallback.finishStartView. That request comes when the ad closes or ends
 * its video, fails, or is not shown before the timeout. The ad callbacks, the Handler's runnables
 * and host calls such as updateWindowVisible share the flag fields, chiefly adFinished,
 * windowVisible and canFinish. Finishing happens only while the window is visible; an ad that ends
 * while hidden leaves adFinished set, and a later updateWindowVisible(true) finishes then. Without
 * setFinishStartViewCallback the finish request goes nowhere, and without showAd no activity is
 * stored, so finishIfAllowed returns early.
 */
package com.tordarel.pyp.ui.widget

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.tordarel.pyp.R
import com.tordarel.pyp.common.EventTracker
import com.tordarel.pyp.http.HttpClient
import com.tordarel.pyp.http.bean.UploadEcpmRequest
import com.xmiles.sceneadsdk.adcore.ad.listener.if_
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.core.do_
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import unnamed.AdUnitIds
import unnamed.LogUtils

/**
 * Description: 启动视图
 */
class StartView : FrameLayout {

    private var startRequested = false      /* 是否请求了启动主界面 */
    private var firstIntoFlag = false       /* 启动首次进入标识 */
    private var paused = false              /* 是否暂停了启动页 */
    private var windowVisible = false       /* 启动页是否显示在界面上 */
    private var adShown = false             /* 广告是否展示 */
    private var adFinished = false          /* 广告是否结束 */
    private var canFinish = false           /* 是否可以结束启动页 */
    private var adClicked = false           /* 广告是否点击 */

    /**
     * Handler() binds to the looper of the thread that builds the view, so the timeout and
     * delayed-finish runnables run there; both share this handler, so each
     * removeCallbacksAndMessages(null) clears whichever one is pending.
     */
    private val handler = Handler()
    /**
     * Unless onAdShowed cancels it first, this 30000 ms timeout marks the ad finished the same way
     * a failure does.
     */
    private val timeoutMillis = 30 * 1000L  /* 启动页广告，一定时间内无返回或者无展示返回广告回调 */
    private val skipDelayMillis = 100L      /* 广告展示完成之后延迟一段时间进入主界面 */

    private var activity: Activity? = null
    private var adWorker: do_? = null
    private var adContainer: FrameLayout? = null
    private var finishCallback: StartViewCallback? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        adWorker?.native__2()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_start, this, true)
        adContainer = findViewById<FrameLayout>(R.id.fl_ad_container)
    }

    interface StartViewCallback {
        fun onAdLoaded()

        fun finishStartView()
    }

    /**
     * 展示广告
     * @param activity Activity
     */
    fun showAd(activity: Activity) {
        this.activity = activity
        loadAd(activity)
        SceneAdSdk.preLoadAd()
    }

    fun setFinishStartViewCallback(callback: StartViewCallback) {
        this.finishCallback = callback
    }

    /**
     * The host reports here as the window shows or hides; becoming visible after the ad has
     * already ended finishes right away.
     */
    fun updateWindowVisible(visible: Boolean) {
        this.windowVisible = visible
        if (windowVisible && adFinished) {
            finishIfAllowed()
        }
    }

    fun setFirstInto(isFirstInto: Boolean) {
        this.firstIntoFlag = isFirstInto
    }

    fun resetPaused() {
        if (paused) {
            paused = false
        }
    }

    fun markResumed() {
        if (startRequested && visibility == View.VISIBLE) {
            tryFinishIfRequested()
        }
        // On either path paused ends true, and only resetPaused clears it.
        paused = true
    }

    fun canFinish(): Boolean {
        return canFinish
    }

    /**
     * A hidden start view returns here, so it neither starts the timeout nor requests an ad.
     */
    private fun loadAd(activity: Activity) {
        if (visibility != View.VISIBLE) {
            LogUtils.d("*** 启动页已隐藏，无法展示广告")
            return
        }
        // Clears any earlier timeout or delayed finish, so a repeated showAd leaves only one timer
        // running.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                adFinished = true
                scheduleFinish()
            }
        }, timeoutMillis)
        adContainer?.removeAllViews()
        val adPosition = getStartAdPosition()
        val adParams = AdWorkerParams()
        adParams.setBannerContainer(adContainer)
        adWorker = do_(activity, SceneAdRequest(adPosition), adParams, object : if_() {
            override fun onAdLoaded() {
                LogUtils.d("*** onAdLoaded")
                adShown = true
                finishCallback?.onAdLoaded()
                adWorker?.do__16(activity)
            }

            override fun onAdShowed() {
                LogUtils.d("*** onAdShowed")
                adShown = true
                // Once the ad is shown the timeout is dropped, so the screen waits for onAdClosed
                // or onVideoFinish instead of leaving after 30 s.
                handler.removeCallbacksAndMessages(null)
                // A null anywhere in this chain gives 0.0, and only a positive value is uploaded.
                val ecpm = adWorker?.boolean__2()?.for__3() ?: 0.0
                if (ecpm > 0) {
                    HttpClient.send("/callshow-account/api/user/openScreenECPM", UploadEcpmRequest(ecpm))
                }
                EventTracker.trackOpenScreen("开屏")
                EventTracker.trackAdShowed("启动页开屏广告", "", 5, adPosition, 1)
                EventTracker.trackAdEvent(1, "启动页", adPosition, 1)
            }

            override fun onAdClicked() {
                LogUtils.d("*** onAdClicked")
                adClicked = true
                EventTracker.trackAdClick("启动页开屏广告", "", 5, adPosition, 1)
            }

            override fun onAdFailed(message: String?) {
                LogUtils.d("*** onAdFailed = $message")
                // This follows the same path as the timeout: with the window visible, finishing
                // comes after skipDelayMillis; otherwise adFinished stays true for
                // updateWindowVisible.
                adFinished = true
                scheduleFinish()
                EventTracker.trackAdEvent(1, "启动页", adPosition, 0)
            }

            override fun onAdClosed() {
                LogUtils.d("*** onAdClosed")
                // Unlike a failure, a close while the window is visible finishes at once without
                // the delay; while hidden, canFinish() reports true to the host.
                adFinished = true
                if (windowVisible) {
                    finishIfAllowed()
                } else {
                    canFinish = true
                }
            }

            override fun onVideoFinish() {
                LogUtils.d("*** onVideoFinish")
                adFinished = true
                if (windowVisible) {
                    finishIfAllowed()
                } else {
                    canFinish = true
                }
            }
        })
        adWorker?.const__2()
    }

    /**
     * The first call only records the request; any later call tries to finish.
     */
    private fun tryFinishIfRequested() {
        if (startRequested) {
            finishIfAllowed()
            return
        }
        startRequested = true
    }

    /**
     * When the window is visible, adFinished is cleared so updateWindowVisible does not finish a
     * second time. When it is not visible, adFinished keeps the true value set by onAdFailed or the
     * timeout, so becoming visible finishes later.
     */
    private fun scheduleFinish() {
        if(!windowVisible) return
        adFinished = false
        // Replaces a pending timeout, so finishIfAllowed is not posted twice.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                finishIfAllowed()
            }
        }, skipDelayMillis)
    }

    /**
     * Returns without finishing when showAd never stored an activity, when the activity is
     * destroyed or finishing, or when the view is not visible; otherwise it clears canFinish and
     * calls the host.
     */
    private fun finishIfAllowed() {
        val curActivity = activity ?: return
        if (curActivity.isDestroyed || curActivity.isFinishing || visibility != View.VISIBLE) {
            return
        }
        canFinish = false
        finishCallback?.finishStartView()
    }

    private fun getStartAdPosition(): String {
        return AdUnitIds.startAdPosition
    }
}
