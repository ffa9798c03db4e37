/*
 * Keeps the base module's process-wide values in two places: the token and foreground flag in
 * memory, and a copy of the token, the report flags, the background time and the SDK uuid in a
 * private preferences file. attach or init must run first, because application is lateinit and
 * every preferences read and context getter goes through it. Only init reads the token back from
 * the file, so saveAccessToken is the call that keeps one across process restarts.
 */
package com.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.telephony.TelephonyManager

/**
 * Device and session values of the base module: the application context, the access token, the
 * ids the SDKs hand back and the report flags. Kept in its own preferences file.
 */
object DeviceIdStore {
    private lateinit var application: Application
    private var accessToken: String? = null
    /**
     * Held in memory only, so it reads false in every new process until setForeground runs.
     */
    private var foreground = false

    /**
     * Looked up on each access instead of being cached; the system hands back one instance per
     * file name, so all edits land in the same file.
     */
    private val prefs: SharedPreferences
        get() = application.getSharedPreferences("device_id_store", Context.MODE_PRIVATE)

    fun attach(app: Application) {
        application = app
    }

    /**
     * Loads the saved token when none was handed over at attach time.
     */
    fun init(app: Application) {
        application = app
        // An empty string counts as no token, so a saved token replaces it.
        if (accessToken.isNullOrEmpty()) accessToken = prefs.getString(KEY_ACCESS_TOKEN, null)
    }

    fun setAccessToken(token: String?) {
        // Changes memory only; after a restart, init falls back to the saved token or to none.
        accessToken = token
    }

    fun saveAccessToken(token: String) {
        accessToken = token
        prefs.edit().putString(KEY_ACCESS_TOKEN, token).apply()
    }

    /**
     * Callers get an empty string, never null, when no token is known.
     */
    fun getAccessToken(): String = accessToken ?: ""

    fun isJiguangReported(): Boolean = prefs.getBoolean("jiguang_reported", false)

    fun setJiguangReported(value: Boolean) = prefs.edit().putBoolean("jiguang_reported", value).apply()

    fun isStartReported(): Boolean = prefs.getBoolean("start_reported", false)

    fun setStartReported(value: Boolean) = prefs.edit().putBoolean("start_reported", value).apply()

    fun setForeground(value: Boolean) {
        foreground = value
    }

    fun isForeground(): Boolean = foreground

    /**
     * The time the app last went to the background.
     */
    fun onBackground() {
        prefs.edit().putLong("background_time", System.currentTimeMillis()).apply()
    }

    fun saveUuid(uuid: String) = prefs.edit().putString("scene_sdk_uuid", uuid).apply()

    fun getSceneSdkUuid(): String = prefs.getString("scene_sdk_uuid", "") ?: ""

    fun getContext(): Context = application

    fun getAppContext(): Context = application

    /** Push client id and type; no push client id is registered in this app, so both stay empty. */
    fun getGtCid(): String = prefs.getString("gt_cid", "") ?: ""

    fun getGtType(): Int = prefs.getInt("gt_type", 0)

    /**
     * Null when the phone-state permission is missing or the system hides the IMEI.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImei(): String? = try {
        (application.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId
    } catch (e: Exception) {
        null
    }

    private const val KEY_ACCESS_TOKEN = "access_token"
}
