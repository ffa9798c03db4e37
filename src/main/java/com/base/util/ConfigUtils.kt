package com.base.util

/**
 * Feature switches of the app.
 */
object ConfigUtils {
    /** Ads are preloaded once the game is ready. */
    fun isAdPreloadEnabled(): Boolean = true
}
