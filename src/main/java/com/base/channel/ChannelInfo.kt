/*
 * Reads and stores the install's channel facts. The channel id lives in its own preferences file,
 * with the configured channel number as the fallback. The enable switch lives in ChannelConfig,
 * and the audit, install and guide flags are held in memory only. Preferences are reached through
 * DeviceIdStore's context, so DeviceIdStore must be attached first.
 */
package com.base.channel

import android.content.Context
import com.base.DeviceIdStore

/**
 * The channel this install belongs to. The channel id starts as the configured channel number and
 * is replaced by the one the server reports (setChannelId).
 */
object ChannelInfo {
    var isMarketAudit: Boolean = false
    var newInstall: Boolean = true
    var showGuide: Boolean = false

    /** Whether the channel's SDK services are switched on; the same flag as ChannelConfig.enabled. */
    val isEnable: Boolean
        get() = ChannelConfig.enabled

    private val prefs
        get() = DeviceIdStore.getContext().getSharedPreferences("channel_info", Context.MODE_PRIVATE)

    fun getChannelId(): String = prefs.getString("channel_id", null) ?: ChannelConfig.channelNo

    fun setChannelId(id: String) = prefs.edit().putString("channel_id", id).apply()

    fun getChannel(): String = getChannelId()

    fun getAppChannel(): String = getChannelId()

    /**
     * Reads as an empty string when nothing was stored.
     */
    fun getConversionId(): String = prefs.getString("conversion_id", "") ?: ""

    fun getProductId(): String = ChannelConfig.channelNo

    fun isChannelEnabled(): Boolean = ChannelConfig.enabled

    fun setChannelEnabled(enabled: Boolean) {
        ChannelConfig.enabled = enabled
    }
}
