/*
 * Tells the app's main process apart from its other processes by finding this process's pid in the
 * running-process list.
 */
package com.base.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessUtils {
    /**
     * The main process carries the package name; when the process list is not available the
     * caller is taken to be the main process.
     */
    fun isMainProcess(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val name = manager?.runningAppProcesses?.find { it.pid == Process.myPid() }?.processName
        // A secondary process is named with a suffix after the package name, such as
        // package:remote, so it fails this comparison.
        return name == null || name == context.packageName
    }
}
