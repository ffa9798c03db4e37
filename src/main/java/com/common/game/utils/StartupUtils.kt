/*
 * App.getApp() must already return the application when init runs, so this call belongs at the
 * very start of application creation.
 */
package com.common.game.utils

import com.blankj.utilcode.util.Utils
import com.common.game.App

/**
 * Start-up work of the main process that must come before anything else: the utility library
 * (toasts, clipboard, album, app relaunch) gets the application.
 */
object StartupUtils {
    fun init() {
        Utils.init(App.getApp())
    }
}
