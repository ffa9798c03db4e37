/*
 * Holds one global image config and a debug flag, set through chained calls at start. config stays
 * null until init runs, and a later call replaces the earlier value.
 */
package com.base.imageloader

import com.base.imageloader.core.ImageConfig

/**
 * Holds the image loader settings the app starts with.
 */
object ImageLoaderManager {
    var config: ImageConfig? = null
        private set
    var debug = false
        private set

    fun init(imageConfig: ImageConfig): ImageLoaderManager {
        config = imageConfig
        return this
    }

    fun setDebug(value: Boolean): ImageLoaderManager {
        debug = value
        return this
    }
}
