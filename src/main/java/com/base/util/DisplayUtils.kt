/*
 * Converts dp to pixels by multiplying by the density and adding 0.5 before truncating, which
 * rounds positive values half up. For example, 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, which
 * truncates to 8.
 */
package com.base.util

import android.content.Context
import android.content.res.Resources

/**
 * Size conversions. The context-free forms use the system display metrics.
 */
object DisplayUtils {
    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dpToPx(dp: Float): Int = dp2px(dp)

    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
