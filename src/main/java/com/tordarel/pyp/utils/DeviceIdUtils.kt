/*
 * Reads the Android ID through DeviceUtil; the result may be null.
 */
package com.tordarel.pyp.utils

import com.base.util.DeviceUtil
import com.tordarel.pyp.AppContext

object DeviceIdUtils {
    /** The id the server knows this device by (the Android ID). */
    fun getDeviceId(): String? = DeviceUtil.getAndroidId(AppContext.instance)
}
