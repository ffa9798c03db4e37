package com.tordarel.pyp.utils

/** Size conversions under the older screens' name. */
typealias DimenUtils = com.base.util.DisplayUtils
