/*
 * Gathers device values from the system for the request header. Each getter reads afresh, and a
 * missing build value becomes an empty string.
 */
package com.base.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.tordarel.pyp.utils.PreferenceUtils
import java.util.Locale

/**
 * Device facts sent in the request header.
 */
object DeviceUtil {
    /**
     * The id saved in the debug dialog ("phoneId") when there is one, else the Android ID.
     * Never null: an unknown Android ID is returned as "".
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String =
        PreferenceUtils.getString("phoneId").takeUnless { it.isNullOrEmpty() }
            ?: Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Only the language code, such as "en", with no country part.
     */
    fun getSystemLanguage(): String = Locale.getDefault().language

    fun getPhoneResolution(context: Context): String {
        val metrics = context.resources.displayMetrics
        // Width comes first, both in pixels for the current orientation, giving text such as
        // "1080*2340".
        return "${metrics.widthPixels}*${metrics.heightPixels}"
    }

    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getSystemModel(): String = Build.MODEL ?: ""

    fun getDeviceBrand(): String = Build.BRAND ?: ""
}
