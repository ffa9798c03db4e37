/*
 * Returns fixed answers, so every caller takes the production, non-debug path; nothing switches
 * them at runtime.
 */
package com.base.util

/**
 * Build environment of this app: a release build against the production servers.
 */
object DebugSettings {
    fun isTestEnv(): Boolean = false

    fun isDebugMode(): Boolean = false

    fun isProduction(): Boolean = true
}
