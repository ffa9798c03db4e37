/*
 * Restarts the whole app through the utility library.
 */
package com.tordarel.pyp.utils

import com.blankj.utilcode.util.AppUtils

object AppRestartUtils {
    /** Starts the app again from its launcher screen. */
    fun restart() {
        AppUtils.relaunchApp()
    }
}
