/*
 * Maps the launcher layout's views to fields in one pass, so that ChannelActivity can create the
 * binding through the static bind(View) it finds by reflection. @JvmStatic is what gives the class
 * that static method. The root view must be a FrameLayout or the cast throws, and all five ids
 * have to exist in the layout.
 */
package com.common.game.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.common.game.R
import com.tordarel.pyp.ui.widget.GameProgressBar
import com.tordarel.pyp.ui.widget.StartView

/**
 * View binding of res/layout/activity_main_game.xml, written by hand (no build plugin generates
 * it here).
 */
class ActivityMainGameBinding private constructor(
    private val rootView: FrameLayout,
    val clMainProgress: View,
    val flBottomBanner: FrameLayout,
    val gpbMain: GameProgressBar,
    val svMainStart: StartView,
    val tvDebugMode: TextView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun bind(root: View): ActivityMainGameBinding = ActivityMainGameBinding(
            root as FrameLayout,
            root.findViewById(R.id.cl_main_progress),
            root.findViewById(R.id.fl_bottom_banner),
            root.findViewById(R.id.gpb_main),
            root.findViewById(R.id.sv_main_start),
            root.findViewById(R.id.tv_debug_mode)
        )
    }
}
