/*
 * Passes the today check on to the utility library's TimeUtils and adds nothing of its own.
 */
package com.base.util

import com.blankj.utilcode.util.TimeUtils

object DateTimeUtils {
    /**
     * True when the time falls on the current calendar day; 0 (never stored) is not today.
     */
    fun isToday(millis: Long): Boolean = TimeUtils.isToday(millis)
}
