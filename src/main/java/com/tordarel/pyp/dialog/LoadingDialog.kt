/*
 * Shows a small loading dialog that wraps its content on both axes. The spinner animation starts
 * in init and stops when the dialog is dismissed.
 */
package com.tordarel.pyp.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.tordarel.pyp.R

class LoadingDialog(activity: Activity) : BaseDialog(activity) {
    private var mLoadingView: LoadingView? = null
    override fun getLayout() = R.layout.dialog_loading

    override fun getDialogWidth() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getDialogHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun init(view: View) {
        // Makes the backdrop only lightly dark, at 20 percent dim.
        window!!.setDimAmount(0.2f)
        mLoadingView = view.findViewById(R.id.loading_view)
        mLoadingView?.startAnimation()
    }

    /**
     * The animation stops after the dismissal, so a hidden spinner does not keep animating.
     */
    override fun dismiss() {
        super.dismiss()
        mLoadingView?.stopAnimation()
    }

}
