/*
 * Hands the build's version and channel number from ChannelConfig through unchanged, reading them
 * on every call.
 */
package com.base.channel

/**
 * Values the request header reads from the channel configuration.
 */
object ChannelObtain {
    fun getVersionCode(): Int = ChannelConfig.versionCode

    fun getVersionName(): String = ChannelConfig.versionName

    fun getChannelNo(): String = ChannelConfig.channelNo
}
