/*
 * Sets up the app process at startup: MMKV and DeviceIdStore first, then the channel builder, then
 * main-process-only services. In the main process, two coroutines on the main thread run the
 * service setup and, 13 seconds later, a one-time start-event upload. A lifecycle callback object
 * counts started and stopped activities and pushes foreground changes into DeviceIdStore. The
 * companion exposes the instance and builds the notification config used by the channel builder.
 */
package com.common.game

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.base.DeviceIdStore
import com.base.channel.ChannelConfig
import com.base.channel.ChannelInfo
import com.base.imageloader.ImageLoaderManager
import com.base.imageloader.core.ImageConfig
import com.base.net.NetManager
import com.base.util.AbUserGroup
import com.base.util.ProcessUtils
import com.blankj.utilcode.util.SPUtils
import com.common.daoliang.DLSdk
import com.common.game.ui.activity.MainActivity
import com.common.game.utils.AppPrefs
import com.common.game.utils.StartupUtils
import com.tencent.mmkv.MMKV
import com.tordarel.pyp.AppContext
import com.xmiles.sceneadsdk.keeplive.int_
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.keep.NotificationConfig
import org.cocos2dx.lib.Cocos2dxLocalStorage
import unnamed.ApiUrls
import unnamed.AppLog
import unnamed.EventReporter

class App : AppContext() {
    /**
     * Bound to Dispatchers.Main, so every block launched here runs on the main thread and the
     * activityCount updates never run at the same time.
     */
    private val appScope = CoroutineScope(Dispatchers.Main)
    /**
     * Started minus stopped activities in the main process; reaching zero is what marks the app as
     * backgrounded.
     */
    private var activityCount = 0
    private var isForeground = false
    private var currentActivityName: String? = null
    /**
     * Set to true by any stop callback that finds the app not in the foreground; nothing in this
     * class resets it.
     */
    private var isRestarted = false
    /**
     * Runs before onCreate, so getApp() works from here on; MMKV is initialised before the
     * AppPrefs and DeviceIdStore calls that follow.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        app = this

        initMmkv()

        DeviceIdStore.attach(this)
        DeviceIdStore.setAccessToken(AppPrefs.getString("access_token"))
        if (isMainProcess()) {
            StartupUtils.init()
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.i("start_tag", "进程启动")
        // Only runs while no positive first-open time is stored, so later launches keep the first
        // value. The two stores each read the clock separately and may differ by a millisecond.
        if (AppPrefs.getFirstOpenTime() <= 0) {
            AppPrefs.setFirstOpenTime(System.currentTimeMillis())
            SPUtils.getInstance().put("firstOpenAppTime", System.currentTimeMillis())
        }
        int_.do__3(this)
        // The channel settings are configured in every process, before the main-process check
        // below.
        ChannelConfig.instance.builder
            .setNotificationIcon(R.mipmap.ic_launcher)                        //APP图标
            .setChannelNo(ChannelConfig.instance.channelNo)             //渠道号
            .setConversionId(ChannelInfo.getConversionId())
            .setNotificationConfig(getNotificationConfig())                                      //保活通知配置
            .setVersionCode(1290)
            .setVersionName("1.2.9")
            .setLauncherClass(MainActivity::class.java)
            .setAdChannelId(ChannelConfig.instance.adChannelId)
            .setPushKey(ChannelConfig.instance.pushKey)
            .setTencentAppId(ChannelConfig.instance.tencentAppId)
            .setVivoAppId(ChannelConfig.instance.vivoAppId)
            .setPromoAppId(ChannelConfig.instance.promoAppId)
            .setAdChannelId(ChannelConfig.instance.adChannelId)
            .setHuaweiAppId(ChannelConfig.instance.huaweiAppId)

        AppLog.setEnabled(false)
        DeviceIdStore.init(this)

        // Other processes stop here, so they get no network, image loader, local storage, SDK or
        // lifecycle tracking.
        if (isMainProcess()){
            // The steps run one after another inside a single coroutine, so lifecycle tracking is
            // registered before network and SDK setup.
            appScope.launch {
                disableLog()
                registerActivityLifecycleCallbacks(lifecycleCallbacks)
                initNetwork()
                initImageLoader()
                initLocalStorage()
                initDLSdk()
            }
            appScope.launch {
                // After 13000 ms the event is sent only if both flags are still false. Both flags
                // are set before the upload, so later launches log the skip branch instead.
                delay(13000)
                if (!DeviceIdStore.isJiguangReported() && !DeviceIdStore.isStartReported()) {
                    AppLog.i("上传埋点：极光 " + DeviceIdStore.isJiguangReported() + " 》》正常启动" + DeviceIdStore.isStartReported())
                    DeviceIdStore.setJiguangReported(true)
                    DeviceIdStore.setStartReported(true)
                    EventReporter.uploadStartEvent()
                } else {
                    AppLog.i("不上传埋点：极光 " + DeviceIdStore.isJiguangReported() + " 》》正常启动 " + DeviceIdStore.isStartReported())
                }
            }

        }

    }

    private fun isMainProcess(): Boolean {
        return ProcessUtils.isMainProcess(this)
    }

    /**
     * 禁用日志
     */
    private fun disableLog() {
        AppLog.setEnabled(false)
    }
    private fun initNetwork() {
        NetManager.getInstance()
            .init(applicationContext, false)
            .setBaseUrl(ApiUrls.baseUrl)
            .setTimeout(30, 30, 30)
    }

    /**
     * Foreground state comes from the count of started activities, not from resume and pause, so
     * moving between two activities never flips it.
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            currentActivityName = activity.localClassName
        }
        override fun onActivityStarted(activity: Activity) {
            appScope.launch {
                if (isMainProcess()) {
                    // The first start while in the background, for example a count going from 0 to
                    // 1, switches the app to the foreground.
                    activityCount++
                    if (!isForeground) {
                        updateForeground(true)
                    }
                }
            }
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        // Example: with two activities started the count is 2; stopping one leaves 1 with no
        // change, and stopping the second reaches 0, which marks the app as background.
        override fun onActivityStopped(activity: Activity) {
            appScope.launch {
                if (isMainProcess()) {
                    activityCount--
                    if (activityCount == 0 && isForeground) {
                        updateForeground(false)
                        DeviceIdStore.onBackground()
                    }
                }

                // Runs after the count check, so a stop that just moved the app to the background
                // also sets the flag.
                if (!isForeground) {
                    isRestarted = true
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    private fun initMmkv() {
        val rootdir = MMKV.initialize(this)
        Log.i("mmkv_rootdir=", rootdir)
    }

    private fun initImageLoader() {
        ImageLoaderManager
            .init(
                ImageConfig.Builder()
                    .setPlaceholder(R.drawable.bg_default_placeholder)
                    .setErrorPlaceholder(R.drawable.bg_default_placeholder)
                    .build()
            )
            .setDebug(false)
    }

    private fun initLocalStorage() {
        val status = Cocos2dxLocalStorage.init(this)
        AppLog.d("local storage init status = $status")
    }

    private fun initDLSdk() {
        DLSdk.init(this, ChannelInfo.getProductId(), ChannelConfig.instance.channelNo,
            AbUserGroup.getAbGroup(this), false)
    }

    /**
     * Keeps DeviceIdStore and the local flag in step; the lifecycle checks read only the local
     * flag.
     */
    private fun updateForeground(value: Boolean) {
        DeviceIdStore.setForeground(value)
        isForeground = value
    }

    companion object {
        /**
         * Set in attachBaseContext; calling getApp() before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var app: App

        fun getApp(): App {
            return app
        }

        /**
         * Builds a new config on every call; the notification opens MainActivity when tapped.
         */
        fun getNotificationConfig(): NotificationConfig {
            return NotificationConfig.builder()
                .title("请勿关闭")                //通知标题
                .content("合成西瓜领取红包，点击查看")            //通知内容
                .icon(R.mipmap.ic_launcher)                                    //通知图标
                .launchActivityClass(MainActivity::class.java)
                .build()
        }
    }
}
