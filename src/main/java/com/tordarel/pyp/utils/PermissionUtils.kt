/*
 * Requests runtime permissions through the Activity Result registry without lifecycle
 * registration. The builder stores the two callbacks. request then registers a one-shot launcher
 * under a fresh key, launches it, and unregisters it inside its own result callback. The result
 * splits the asked permissions into denied ones and, among those, ones the system no longer
 * prompts for.
 */
package com.tordarel.pyp.utils

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat

/**
 * Runtime permission request: PermissionUtils.request(perms).onAlwaysDeny(cb).onResult { granted }
 * .request(activity). onResult gets whether every permission was granted; onAlwaysDeny is told
 * first when a denied permission may no longer be asked for.
 */
class PermissionUtils private constructor(private val permissions: Array<out String>) {
    private var alwaysDenyCallback: PermissionCallback? = null
    private var resultCallback: ((Boolean) -> Unit)? = null

    fun onAlwaysDeny(callback: PermissionCallback): PermissionUtils {
        alwaysDenyCallback = callback
        return this
    }

    fun onResult(callback: (Boolean) -> Unit): PermissionUtils {
        resultCallback = callback
        return this
    }

    fun request(activity: Activity) {
        // Throws ClassCastException for an activity that is not a ComponentActivity.
        val registry = (activity as ComponentActivity).activityResultRegistry
        // lateinit lets the result callback unregister a launcher that is only created by the
        // register call itself.
        lateinit var unregister: () -> Unit
        // The keyed register overload is not tied to a lifecycle, so the manual unregister is the
        // only cleanup; the counter makes keys unique, e.g. "permissions#1" for the first request.
        val launcher = registry.register("permissions#${++requestCount}", ActivityResultContracts.RequestMultiplePermissions()) { result ->
            unregister()
            // An empty result is a request the system cancelled (another one was still open): no answer.
            if (result.isEmpty()) return@register
            // Judged against the asked list, so a permission absent from the result counts as
            // denied.
            val denied = permissions.filter { result[it] != true }
            val alwaysDenied = denied.filter { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            if (alwaysDenied.isNotEmpty()) alwaysDenyCallback?.onAlwaysDeny(alwaysDenied.toTypedArray(), activity)
            resultCallback?.invoke(denied.isEmpty())
        }
        unregister = { launcher.unregister() }
        // Copies the vararg Array<out String> into the Array<String> that launch takes.
        launcher.launch(arrayOf(*permissions))
    }

    companion object {
        private var requestCount = 0

        fun request(vararg permissions: String): PermissionUtils = PermissionUtils(permissions)
    }
}
