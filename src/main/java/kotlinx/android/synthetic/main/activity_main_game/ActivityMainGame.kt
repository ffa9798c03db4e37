// The views of res/layout/activity_main_game.xml by id, in the form the removed Kotlin
// synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.activity_main_game

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tordarel.pyp.R
import com.tordarel.pyp.ui.widget.GameProgressBar
import com.tordarel.pyp.ui.widget.StartView

/**
 * Every getter here calls findViewById on each read and keeps no cache, so it works only after the
 * content view holds this layout; keep a view used repeatedly in a local.
 */
val Activity.gpb_main: GameProgressBar get() = findViewById(R.id.gpb_main)
/**
 * Typed as plain View, so callers get only View members.
 */
val Activity.cl_main_progress: View get() = findViewById(R.id.cl_main_progress)
val Activity.sv_main_start: StartView get() = findViewById(R.id.sv_main_start)
val Activity.fl_bottom_banner: FrameLayout get() = findViewById(R.id.fl_bottom_banner)
val Activity.tv_debug_mode: TextView get() = findViewById(R.id.tv_debug_mode)
