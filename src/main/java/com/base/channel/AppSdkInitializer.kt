/*
 * Starts the third-party SDKs at app startup: the scene ad SDK, Umeng analytics and crash
 * reporting, Bugly crash reporting with a patch listener, and JPush. Each init method checks a
 * once-only flag held in the companion object, so every instance shares these flags and repeat
 * calls are ignored. Umeng, Bugly and JPush also require ChannelInfo.isEnable. buildSceneAdParams
 * reads ChannelConfig at the moment it is called, so ChannelConfig must be filled in before
 * initSceneAd runs. Callers can run the preInit paths first and the full inits later; the full
 * Umeng init is moved onto a background IO coroutine.
 */
package com.base.channel

import android.app.Application
import android.os.Bundle
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface

import com.base.DeviceIdStore
import com.base.util.DebugSettings
import com.base.util.RequestParams

import com.google.gson.Gson
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.umcrash.UMCrash
import com.xmiles.sceneadsdk.adcore.core.SceneAdParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.core.int_

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import unnamed.EventReporter

class AppSdkInitializer : ChannelSdkHooks {
    override fun initSceneAd(application: Application, preInit: Boolean) {
        // The preInit branch never sets sceneAdInited, so pre-initialisation can run any number of
        // times. Only the full init sets the flag, and once it is set both branches do nothing.
        if (!sceneAdInited) {
            if (preInit) {
                SceneAdSdk.preInit(application, buildSceneAdParams(application))
            } else {
                // The flag is set before the SDK call, so if SceneAdSdk.init throws, a later call
                // will not retry it.
                sceneAdInited = true
                EventReporter.report("launcher_scenesdk_init")
                SceneAdSdk.init(application, buildSceneAdParams(application))
            }
        }
    }

    /**
     * Each call builds a new params chain from DebugSettings, ChannelInfo and ChannelConfig as
     * they stand at that moment, so preInit and init see any config changed between them.
     */
    override fun buildSceneAdParams(application: Application): SceneAdParams {
        val nativeListener = SceneAdSdk.do_ { }
        // The lambda calls buildUploadUuidJson each time the SDK invokes it, not when the params
        // are built, and it may return null.
        val uploadUuidCallback = int_ { buildUploadUuidJson() }
        return SceneAdParams.builder()
            .do__17(DebugSettings.isDebugMode())
            .do__3(if (DebugSettings.isProduction()) 0 else 1)
            .this__2(ChannelConfig.channelNo)
            .catch__2(ChannelInfo.getAppChannel())
            .final__2(ChannelConfig.appName)
            .short__2(ChannelConfig.versionName)
            .if__3(ChannelConfig.versionCode)
            .const__2("")
            .do__8(nativeListener)
            .else__3(false)
            .do__11(uploadUuidCallback)
            .this__3(false)
            .super__2(ChannelConfig.wechatAppId)
            .for__5(ChannelConfig.promoAppId)
            .if__5(ChannelConfig.huaweiAppId)
            .throws__2(ChannelConfig.vivoAppId)
            .strictfp__2(ChannelConfig.sdkKeyTwo)
            .return__2(ChannelConfig.sdkKeyOne)
            .implements__2(ChannelConfig.sdkKeyThree)
            .interface__2(ChannelConfig.pushKey)
            .protected__2(ChannelConfig.buglyAppId)
            .float__2("com.common.game")
            .native__2(ChannelConfig.sdkKeyFour)
            .public__2(ChannelConfig.sdkKeyFive)
            .f(ChannelConfig.rsaPublicKey)
            .j(ChannelConfig.privacyVersion)
            .try__3(ChannelConfig.tencentAppId)
            .catch__3(false)
            .import__2("金币")
            .do__14(ThirdPartyStatistics::class.java)
            .if__4(BeforeLogoutHint::class.java)
            .new__4(true)
            .new__2(ChannelConfig.notificationIcon)
            .case__3(false)
            .new__4(true)
            .if__6(true)
            .long__3(DebugSettings.isDebugMode())
            .break__3(true)
            .do__4({ uploadType, uuid ->
                onUuidChanged(
                    uploadType,
                    uuid
                )
            })
            .do__13(KeepLiveCallback())
            .do__18()
    }

    /**
     * Turns the ad SDK's lock screen off only when ChannelInfo.isEnable; otherwise the lock screen
     * setting is left unchanged.
     */
    override fun disableLockScreen(application: Application) {
        if (ChannelInfo.isEnable) SceneAdSdk.lockScreen().setEnable(false)
    }

    override fun disableLockScreen(application: Application, tag: String) {
        if (ChannelInfo.isEnable) SceneAdSdk.lockScreen().setEnable(false)
    }

    override fun initUmeng(application: Application, preInit: Boolean) {
        try {
            UMConfigure.setLogEnabled(false)
            // preInit is not guarded by umengInited or ChannelInfo.isEnable, so it runs on every
            // call with preInit set to true.
            if (preInit) {
                UMConfigure.preInit(application, ChannelConfig.pushKey, ChannelInfo.getChannelId())
            } else if (!umengInited && ChannelInfo.isEnable) {
                // The flag is set before the launch, so a second call made while the coroutine is
                // still running does not start another init.
                umengInited = true
                // initUm runs on an IO-dispatched coroutine, so this method returns before Umeng
                // is initialised, and exceptions thrown inside initUm are not caught by the
                // surrounding try.
                coroutineScope.launch {
                    initUm(application)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initBugly(application: Application) {
        if (!buglyInited && ChannelInfo.isEnable) {
            buglyInited = true
            // The strategy carries the app channel and package name into Bugly, and the patch
            // listener is assigned on Beta before Bugly.init is called.
            val strategy = CrashReport.UserStrategy(application)
            strategy.setAppChannel(ChannelInfo.getAppChannel())
            strategy.setAppPackageName(application.packageName)
            Beta.betaPatchListener = BuglyBetaPatchListener()
            Bugly.init(application, ChannelConfig.adChannelId, false, strategy)
        }
    }

    companion object {
        private var sceneAdInited = false
        private var pushInited = false
        private var umengInited = false
        private var buglyInited = false
        /**
         * One shared IO scope for background init work; nothing here cancels it.
         */
        private val coroutineScope = CoroutineScope(Dispatchers.IO)

        /**
         * Runs off the main thread, started from initUmeng. The UMCrash config is applied before
         * UMConfigure.init; after that, WeChat sharing is configured and MobclickAgent is set to
         * catch uncaught exceptions.
         */
        private fun initUm(application: Application) {
            val configBundle = Bundle().apply {
                putBoolean("enableNativeLog", false)
            }
            UMCrash.initConfig(configBundle)
            UMConfigure.init(
                application,
                ChannelConfig.pushKey,
                ChannelInfo.getChannelId(),
                UMConfigure.DEVICE_TYPE_PHONE,
                ChannelConfig.buglyAppId
            )
            PlatformConfig.setWeixin(
                ChannelConfig.wechatAppId,
                ChannelConfig.umengAppKey
            )
            PlatformConfig.setWXFileProvider("com.base.fileprovider")
            MobclickAgent.setCatchUncaughtExceptions(true)
        }

        // uploadType 为 3 时不保存 uuid
        private fun onUuidChanged(uploadType: Int, uuid: String?) {
            // TextUtils.isEmpty returns true for null, so the !! below cannot fail. For example,
            // (1, "abc") saves "abc", while (3, "abc") and (1, "") save nothing.
            if (uploadType != 3 && !TextUtils.isEmpty(uuid)) {
                DeviceIdStore.saveUuid(uuid!!)
            }
        }

        /**
         * Serialises the map from RequestParams.buildParams to a JSON string with Gson, then
         * parses it again as an org.json JSONObject, the type the SDK callback returns. Returns
         * null if the string is empty or fails to parse.
         */
        private fun buildUploadUuidJson(): JSONObject? {
            val params: Map<String, Any?> = RequestParams.buildParams()
            val jsonStr: String = Gson().toJson(params)
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    return JSONObject(jsonStr)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return null
        }
    }

    /**
     * Sets JPush debug logging to match DebugSettings, then initialises JPush once, and only when
     * ChannelInfo.isEnable.
     */
    override fun initJPush(application: Application) {
        if (!pushInited && ChannelInfo.isEnable) {
            pushInited = true
            JPushInterface.setDebugMode(DebugSettings.isDebugMode())
            JPushInterface.init(application)
        }
    }
}
