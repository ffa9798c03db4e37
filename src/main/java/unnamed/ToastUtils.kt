/*
 * Creates toasts without showing them, so callers must call show() on the result; make only
 * forwards to makeText.
 */
package unnamed

import android.content.Context
import android.widget.Toast

/**
 * Toasts in the form of Toast.makeText; make is the same under the fragment's name.
 */
object ToastUtils {
    fun makeText(context: Context?, text: CharSequence, duration: Int): Toast = Toast.makeText(context, text, duration)

    fun make(context: Context?, text: CharSequence, duration: Int): Toast = makeText(context, text, duration)
}
