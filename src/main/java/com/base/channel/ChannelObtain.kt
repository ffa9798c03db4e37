package com.base.channel

/**
 * Values the request header reads from the channel configuration.
 */
object ChannelObtain {
    fun getLogLevel(): Int = ChannelConfig.logLevel

    fun getCustomUserId(): String = ChannelConfig.customUserId

    fun getChannelNo(): String = ChannelConfig.channelNo
}
