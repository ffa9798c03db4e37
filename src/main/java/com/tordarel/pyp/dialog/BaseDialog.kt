/*
 * Provides the base dialog that subclasses fill with a layout and an init step. Callers chain the
 * setter methods, each of which returns this, to register listeners before showing the dialog.
 * onCreate inflates the layout, applies the window settings and then hands the view to init. The
 * window's width, height, gravity, vertical offset and animation come from open getters that
 * subclasses override.
 */
package com.tordarel.pyp.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog

abstract class BaseDialog(activity: Activity) : AppCompatDialog(activity) {
    private var mConfirmClickListener: View.OnClickListener? = null
    private var mCancelClickListener: View.OnClickListener? = null
    private var mCloseClickListener: View.OnClickListener? = null
    private var mDismissListener: DialogInterface.OnDismissListener? = null
    private var isAutoDismiss = true

    /**
     * Each setter returns the same dialog, so calls can be chained.
     */
    fun confirmClickCallback(clickListener: View.OnClickListener?): BaseDialog {
        mConfirmClickListener = clickListener
        return this
    }

    fun cancelClickCallback(clickListener: View.OnClickListener?): BaseDialog {
        mCancelClickListener = clickListener
        return this
    }

    fun setAutoDismiss(value: Boolean): BaseDialog {
        isAutoDismiss = value
        return this
    }

    fun closeBtnCallback(clickListener: View.OnClickListener?): BaseDialog {
        mCloseClickListener = clickListener
        return this
    }

    fun dismissCallback(listener: DialogInterface.OnDismissListener?): BaseDialog {
        mDismissListener = listener
        return this
    }

    @LayoutRes
    abstract fun getLayout(): Int
    abstract fun init(view: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A subclass that returns 0 gets no content, no window sizing and no init call.
        if (getLayout() != 0) {
            // The view is inflated without a parent, so the root's layout params are ignored and
            // the window attributes set the size.
            val view = LayoutInflater.from(context)
                .inflate(getLayout(), null)
            setContentView(view)
            setWindowSize()
            init(view)
        }
    }

    open fun setWindowSize() {
        val window = window
        // The animation style applies only when it is positive; the default of 0 keeps the
        // platform animation.
        if (getDialogAnimation() > 0 && window != null) window.setWindowAnimations(getDialogAnimation())
        // A transparent background lets the layout's own shape show, without the default dialog
        // frame.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val attributes = window?.attributes
        attributes?.width = getDialogWidth()
        attributes?.height = getDialogHeight()
        attributes?.gravity = getDialogGravity()
        attributes?.y = getDistanceY()
        // The attributes are assigned back because editing the copied object alone does not update
        // the window.
        window?.attributes = attributes
    }

    /**
     * The isShowing check makes repeat calls do nothing, and hideDialog uses the same guard.
     */
    fun showDialog() {
        if (!isShowing) {
            show()
        }
    }

    fun hideDialog() {
        if (isShowing) {
            dismiss()
        }
    }

    open fun getConfirmClick() = mConfirmClickListener
    open fun getDialogAnimation(): Int {
        return 0
    }

    /**
     * By default the dialog fills the width, wraps its content in height and is centered with no
     * vertical offset.
     */
    open fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    open fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    open fun getDialogGravity(): Int {
        return Gravity.CENTER
    }

    open fun getDistanceY(): Int {
        return 0
    }
}
