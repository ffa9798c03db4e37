/*
 * AppContext.initDangerSDK calls initSceneAd, disableLockScreen, initUmeng, initBugly and
 * initJPush in that order through AppSdkInitializer, passing false for preInit. buildSceneAdParams
 * and the tagged disableLockScreen are not called there.
 */
package com.base.channel

import android.app.Application
import com.xmiles.sceneadsdk.adcore.core.SceneAdParams

/**
 * The third-party SDK set-up steps that may only run after the user agreed to the privacy policy.
 */
interface ChannelSdkHooks {
    fun initSceneAd(application: Application, preInit: Boolean)

    fun buildSceneAdParams(application: Application): SceneAdParams

    fun disableLockScreen(application: Application)

    fun disableLockScreen(application: Application, tag: String)

    fun initUmeng(application: Application, preInit: Boolean)

    fun initBugly(application: Application)

    fun initJPush(application: Application)
}
