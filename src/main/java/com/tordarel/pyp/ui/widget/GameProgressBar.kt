/*
 * Draws a stepped progress bar whose end image moves with the progress. Each updateProgress call
 * without finish adds 20 until the value reaches 80, and moves the end image by shrinking its end
 * margin. A finishing call, or any call once 80 is reached, sets 100 and re-anchors the bar and
 * image to their final places.
 */
package com.tordarel.pyp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.tordarel.pyp.R
import com.tordarel.pyp.utils.DimenUtils

/**
 * Description: 游戏进度条
 */
class GameProgressBar : RelativeLayout {

    private var progress = 0
    private val maxProgress = 80
    private var progressBar: ProgressBar? = null
    private var progressEnd: ImageView? = null

    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_game_progress, this, true)
        progressBar = findViewById(R.id.pb_progress)
        progressEnd = findViewById(R.id.iv_progress_end)
    }

    fun updateProgress(finish: Boolean = false) {
        val progressBar = progressBar ?: return
        val progressEnd = progressEnd ?: return
        // The bar becomes visible on the first update, whether or not that update finishes.
        if (progressBar.visibility != View.VISIBLE) {
            progressBar.visibility = View.VISIBLE
        }
        // Worked example with lineSpace 606: at progress 20 the margin is 606 - 23 * 606 / 100 =
        // 606 - 139 = 467 with integer division, so the margin shrinks and the image moves toward
        // the end as progress grows.
        val lineSpace = DimenUtils.dp2px(202f)
        if (!finish && progress < maxProgress) {
            progress = progress + 20
            progressBar.progress = progress
            val rlParams = progressEnd.layoutParams as LayoutParams
            rlParams.marginEnd = lineSpace - (progress + 3) * lineSpace / 100
            progressEnd.layoutParams = rlParams
            return
        }
        progress = 100
        progressBar.progress = progress
        // The bar now spans from the start image to the end image, and the end image sits at the
        // parent's end with no margin; later calls keep progress at 100.
        val rlParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        rlParams.addRule(RelativeLayout.START_OF, R.id.iv_progress_end)
        rlParams.addRule(RelativeLayout.END_OF, R.id.iv_progress_start)
        progressBar.layoutParams = rlParams
        val lpParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lpParams.marginEnd = 0
        lpParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        progressEnd.layoutParams = lpParams
    }
}
