/*
 * Holds the app's channel settings in one global mutable object: app identity, version, channel
 * numbers, and the keys and IDs passed to the third-party SDKs. Builder setters write straight
 * into this object's fields and return the builder for chaining, so the shared builder and direct
 * field writes change the same state. Other code reads these values only when it needs them, so
 * builder setup has to finish before the SDK initialisers run. The sdkKey constants are fixed at
 * compile time and cannot be changed through the builder.
 */
package com.base.channel

import com.base.R
import net.keep.NotificationConfig

/**
 * 渠道配置
 */
object ChannelConfig {
    /**
     * This has no default, so reading it before setAutoStartRunner is called throws
     * UninitializedPropertyAccessException.
     */
    lateinit var outSideAutoStartRun: (String) -> Unit
    var launcherClass: Class<*>? = null
    var serviceClass: Class<*>? = null
    var appName: String = "西瓜碰一碰"
    /**
     * versionCode stays 0 and versionName stays empty until setVersionCode and setVersionName run.
     */
    var versionCode: Int = 0
    var adChannelId: String = "YOUR_AD_CHANNEL_ID"
    var channelNo: String = "15800"
    var versionName: String = ""
    var enabled: Boolean = false
    var rsaPublicKey: String = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALyxMfPpNma9/uJRo0vWI1wrKIa7Gb5pTwqt5A9DPKGPGHP67iD4Vhde1Vx7ltuiBpjdj/ZT79bU5ut1lSGnSj0CAwEAAQ=="

    var wechatAppId = "YOUR_WECHAT_APP_ID"
    var umengAppKey = "YOUR_UMENG_APP_KEY"
    var tencentAppId = "YOUR_TENCENT_APP_ID"
    /**
     * const values are inlined at compile time and have no builder setter.
     */
    const val sdkKeyOne = "YOUR_SDK_KEY_ONE"
    const val sdkKeyTwo = "YOUR_SDK_KEY_TWO"
    const val sdkKeyThree = "YOUR_SDK_KEY_THREE"
    const val sdkKeyFour = "YOUR_SDK_KEY_FOUR"
    const val sdkKeyFive = "YOUR_SDK_KEY_FIVE"
    var privacyVersion = "1" //隐私协议版本号

    var sceneKey = "YOUR_SCENE_KEY"
    var analyticsKey = "YOUR_ANALYTICS_KEY"
    var miPushAppId = "YOUR_MI_PUSH_APP_ID" //小米AppID
    var miPushAppKey = "YOUR_MI_PUSH_APP_KEY" //小米Key

    var umengShareKey = "YOUR_UMENG_SHARE_KEY"
    var promoAppId = "YOUR_PROMO_APP_ID"
    var vivoAppId = "YOUR_VIVO_APP_ID"
    var huaweiAppId = "YOUR_HUAWEI_APP_ID" //华为
    var buglyAppId = "YOUR_BUGLY_APP_ID"
    var qqAppId = "YOUR_QQ_APP_ID"

    /**
     * Defaults to the launcher icon until setNotificationIcon replaces it.
     */
    var notificationIcon = R.mipmap.ic_launcher
    var notificationConfig: NotificationConfig? = null
    var pushKey = "YOUR_PUSH_KEY"

    var sdkVersionTag = "999"
    var conversionId = ""

    /** App.kt reaches this object as ChannelConfig.instance. */
    val instance: ChannelConfig
        get() = this

    /**
     * Delegates to ChannelInfo. This object keeps no channel ID field of its own, and the
     * builder's setChannelId also writes through to ChannelInfo.
     */
    fun getChannelId(): String = ChannelInfo.getChannelId()

    /**
     * Channels published through an app store, where the store-review filter may hide the store.
     */
    fun shouldHideStore(channel: String): Boolean = channel == "2940004"

    /**
     * Each setter assigns the matching field of the enclosing object and returns this, so calls
     * can be chained; setting a value twice keeps the last one.
     */
    class Builder {
        fun setNotificationIcon(icon: Int): Builder {
            notificationIcon = icon
            return this
        }

        fun setNotificationConfig(config: NotificationConfig?): Builder {
            notificationConfig = config
            return this
        }

        fun setVersionCode(code: Int): Builder {
            versionCode = code
            return this
        }

        fun setVersionName(name: String): Builder {
            versionName = name
            return this
        }

        fun setChannelNo(id: String): Builder {
            channelNo = id
            return this
        }

        fun setLauncherClass(clazz: Class<*>): Builder {
            launcherClass = clazz
            return this
        }

        fun setServiceClass(clazz: Class<*>): Builder {
            serviceClass = clazz
            return this
        }

        fun setAppName(name: String): Builder {
            appName = name
            return this
        }

        fun setWechatAppId(id: String): Builder {
            wechatAppId = id
            return this
        }

        fun setUmengAppKey(id: String): Builder {
            umengAppKey = id
            return this
        }

        fun setPushKey(id: String): Builder {
            pushKey = id
            return this
        }

        fun setAdChannelId(id: String): Builder {
            adChannelId = id
            return this
        }

        fun setVivoAppId(id: String): Builder {
            vivoAppId = id
            return this
        }

        fun setPromoAppId(id: String): Builder {
            promoAppId = id
            return this
        }

        fun setHuaweiAppId(id: String): Builder {
            huaweiAppId = id
            return this
        }

        fun setSdkVersionTag(id: String): Builder {
            sdkVersionTag = id
            return this
        }

        fun setPrivacyVersion(id: String): Builder {
            privacyVersion = id
            return this
        }

        fun setTencentAppId(id: String): Builder {
            tencentAppId = id
            return this
        }

        fun setMiPushAppId(id: String): Builder {
            miPushAppId = id
            return this
        }

        fun setMiPushAppKey(id: String): Builder {
            miPushAppKey = id
            return this
        }

        fun setUmengShareKey(id: String): Builder {
            umengShareKey = id
            return this
        }

        fun setAnalyticsKey(id: String): Builder {
            analyticsKey = id
            return this
        }

        /**
         * Unlike the other setters, this one writes into ChannelInfo rather than into a field
         * here.
         */
        fun setChannelId(id: String): Builder {
            ChannelInfo.setChannelId(id)
            return this
        }

        fun setConversionId(id: String): Builder {
            conversionId = id
            return this
        }

        /**
         * Fills outSideAutoStartRun, which must happen before anything reads it.
         */
        fun setAutoStartRunner(run: (String) -> Unit): Builder {
            outSideAutoStartRun = run
            return this
        }
    }

    /**
     * One shared Builder. It holds no state of its own, so using it or a new Builder() has the
     * same effect.
     */
    val builder = Builder()
}
