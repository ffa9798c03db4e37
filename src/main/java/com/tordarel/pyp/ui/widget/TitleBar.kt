/*
 * Shows a title bar inflated from layout_titlebar, with its title taken from the titleBarTitle
 * attribute or from setTitle. Back-arrow clicks go to at most one OnBackClickListener.
 */
package com.tordarel.pyp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tordarel.pyp.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * Description: 标题栏
 */
class TitleBar : FrameLayout {

    private var backButton: ImageView? = null
    private var titleView: TextView? = null
    private var backClickListener: OnBackClickListener? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // A null attrs from the code-only constructors still yields a usable array; it is recycled
        // right after the read and must not be touched after that.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        // The title is null when unset, which leaves the title empty.
        val title = typedArray.getString(R.styleable.TitleBar_titleBarTitle)
        typedArray.recycle()
        // Inflating with a null parent drops the layout root's own layout_ params, so addView
        // gives the view this FrameLayout's default params.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_titlebar, null)
        addView(view)
        backButton = view.findViewById(R.id.iv_titlebar_back)
        titleView = view.findViewById(R.id.tv_titlebar_title)
        titleView?.text = title
        backButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no listener set, or after setOnBackClickListener(null), a click does
                // nothing but is still tracked.
                backClickListener?.onBackClick()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    /**
     * Replaces any title from XML; nothing happens if the title view was not found.
     */
    fun setTitle(title: String) {
        titleView?.text = title
    }

    fun setOnBackClickListener(clickListener: OnBackClickListener?) {
        this.backClickListener = clickListener
    }

    interface OnBackClickListener {
        fun onBackClick()
    }
}
