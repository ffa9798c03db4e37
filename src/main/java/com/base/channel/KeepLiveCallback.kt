/*
 * Receives keep-alive notification callbacks from the ad SDK and reports an event only when if__3
 * fires.
 */
package com.base.channel

import com.xmiles.sceneadsdk.keeplive.int_
import unnamed.EventReporter

class KeepLiveCallback : int_.do_ {

    override fun if__3(title: String, content: String) {
        EventReporter.reportKeepLiveNotification()
    }

    override fun do__4(jumpUrl: String) {

    }

    override fun do__3(title: String, content: String) {

    }
}
