/*
 * Puts an activity into sticky immersive mode with the navigation bar hidden.
 */
package com.tordarel.pyp.utils

import android.app.Activity
import android.view.View

object SystemUiUtils {
    /** Hides the navigation bar until the user swipes it back. */
    fun hideVirtualButton(activity: Activity) {
        // LAYOUT_HIDE_NAVIGATION keeps the layout from resizing as the bar appears and disappears.
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
    }
}
