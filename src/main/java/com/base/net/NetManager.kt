/*
 * Holds one set of network settings for the process, changed through chained setters and read by
 * NetClient when it first builds its client. The defaults are 30 seconds for each timeout and no
 * base URL, in which case NetClient falls back to ApiUrls.
 */
package com.base.net

import android.content.Context

/**
 * Network settings the app sets at start: base URL and timeouts (seconds). NetClient reads them.
 */
class NetManager private constructor() {
    var context: Context? = null
        private set
    var debug = false
        private set
    var baseUrl: String? = null
        private set
    var connectTimeout = 30
        private set
    var readTimeout = 30
        private set
    var writeTimeout = 30
        private set

    fun init(context: Context, debug: Boolean): NetManager {
        this.context = context
        this.debug = debug
        return this
    }

    fun setBaseUrl(url: String): NetManager {
        baseUrl = url
        return this
    }

    /**
     * All three values are in seconds. For example, setTimeout(10, 20, 20) has to run before
     * NetClient's first use for it to have any effect.
     */
    fun setTimeout(connect: Int, read: Int, write: Int): NetManager {
        connectTimeout = connect
        readTimeout = read
        writeTimeout = write
        return this
    }

    companion object {
        private val manager = NetManager()

        fun getInstance(): NetManager = manager
    }
}
