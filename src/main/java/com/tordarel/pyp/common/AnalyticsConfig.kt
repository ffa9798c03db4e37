/*
 * Builds the page addresses on each call. The share link carries the configured channel number as
 * its prdid parameter; the other addresses come unchanged from ApiUrls.
 */
package com.tordarel.pyp.common

import com.base.channel.ChannelConfig
import unnamed.ApiUrls

/**
 * Addresses of the app's web pages.
 */
object AnalyticsConfig {
    /** The download page friends get from a shared link. */
    fun shareLink(): String = "https://h5.gamebackend.example/share/index.html?prdid=${ChannelConfig.channelNo}"

    fun userAgreementUrl(): String = ApiUrls.agreementUrl

    fun privacyPolicyUrl(): String = ApiUrls.policyUrl

    /** The withdraw rules the game links to. */
    fun helpUrl(): String = ApiUrls.withdrawRuleUrl
}
