/*
 * PermissionUtils calls this before its result whenever some denied permissions can no longer be
 * requested.
 */
package com.tordarel.pyp.utils

import android.app.Activity

/**
 * Told when the user denied permissions and asked not to be asked again.
 */
interface PermissionCallback {
    fun onAlwaysDeny(permissions: Array<String>, activity: Activity)
}
