/*
 * Serves as the process's Application under the hot-patch loader and publishes itself as instance
 * in attachBaseContext, before onCreate, so start-up code can already reach it. The privacy answer
 * is kept in the shared preferences and gates initDangerSDK, which ChannelActivity calls once the
 * user has agreed. The switches other screens set here live in memory only, for the life of the
 * process.
 */
package com.tordarel.pyp

import android.content.Context
import com.base.channel.AppSdkInitializer
import com.base.util.AbUserGroup
import com.tencent.tinker.loader.app.TinkerApplication
import com.tencent.tinker.loader.shareutil.ShareConstants
import com.tordarel.pyp.http.header.RequestHeader
import com.tordarel.pyp.utils.PreferenceUtils

/**
 * The app's Application base (com.common.game.App extends it): the process-wide instance, the
 * privacy agreement, and the SDK start that may only run after it.
 */
open class AppContext : TinkerApplication(ShareConstants.TINKER_ENABLE_ALL) {
    private var canShowStart = true
    private var storeCheckHide = true

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        instance = this
    }

    fun isUserTypeA(): Boolean = AbUserGroup.isGroupA(this)

    fun getEightUserType(): Int = AbUserGroup.getEightGroup(this)

    /** Whether coming back to the app may show the start page again. */
    fun setCanShowStart(value: Boolean) {
        canShowStart = value
    }

    /** Whether the store stays hidden while the app is under store review. */
    fun setStoreCheckHide(value: Boolean) {
        storeCheckHide = value
    }

    /**
     * Starts the third-party SDKs that collect device data; each runs at most once per process.
     */
    fun initDangerSDK() {
        // A new initializer is made on each call. The steps run in this order on the caller's
        // thread, and an exception in one step stops the ones after it.
        val hooks = AppSdkInitializer()
        hooks.initSceneAd(this, false)
        hooks.disableLockScreen(this)
        hooks.initUmeng(this, false)
        hooks.initBugly(this)
        hooks.initJPush(this)
    }

    companion object {
        @get:JvmName("instance")
        lateinit var instance: AppContext

        /** Set by the first JPush wake-up activity of this process. */
        @JvmField
        var isLiving = false

        fun getInstance(): AppContext = instance

        /**
         * False until setPrivacyAgreed runs; the value survives restarts.
         */
        fun isPrivacyAgreed(): Boolean = PreferenceUtils.getBoolean(KEY_PRIVACY_AGREED, false)

        fun setPrivacyAgreed(agreed: Boolean) = PreferenceUtils.putBoolean(KEY_PRIVACY_AGREED, agreed)

        /**
         * Builds a new header object on every call.
         */
        fun getRequestHeader(): RequestHeader = RequestHeader()

        private const val KEY_PRIVACY_AGREED = "isAgreePrivacyAgreement"
    }
}
