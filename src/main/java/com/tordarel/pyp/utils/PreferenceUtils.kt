package com.tordarel.pyp.utils

import android.content.Context
import android.content.SharedPreferences
import com.base.channel.ChannelInfo
import com.tordarel.pyp.AppContext

/**
 * The app's key/value preferences (also reached as SpUtils and AppPrefs, and from Java as
 * PreferenceUtils.instance). Missing keys read as the default, "" / null strings, 0 numbers.
 */
object PreferenceUtils {
    @JvmField
    val instance = this

    /**
     * Looked up through AppContext.instance on every access, so nothing is held before the
     * application exists.
     */
    private val prefs: SharedPreferences
        get() = AppContext.instance.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getString(key: String): String? = prefs.getString(key, null)

    /**
     * Falls back to defValue when the stored string is null as well, so the result is never null.
     */
    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    /**
     * A missing key reads as 0L.
     */
    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    /** The channel the server reports becomes the app's channel id. */
    fun saveChannel(channel: String) = ChannelInfo.setChannelId(channel)

    /**
     * Stored under first_open_time through the plain long accessors.
     */
    fun getFirstOpenTime(): Long = getLong("first_open_time")

    fun setFirstOpenTime(time: Long) = putLong("first_open_time", time)
}
