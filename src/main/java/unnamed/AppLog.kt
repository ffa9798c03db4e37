/*
 * Writes under one tag. The enabled flag starts true and gates only i and d; log forwards to d,
 * and e ignores the flag.
 */
package unnamed

import android.util.Log

/**
 * The app's log, switched off in release builds through setEnabled(false). Errors always print.
 */
object AppLog {
    private const val TAG = "AppLog"
    private var enabled = true

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun i(msg: String) {
        if (enabled) Log.i(TAG, msg)
    }

    fun d(msg: String) {
        if (enabled) Log.d(TAG, msg)
    }

    fun log(msg: String) = d(msg)

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
