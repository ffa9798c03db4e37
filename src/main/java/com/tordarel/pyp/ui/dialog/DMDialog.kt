/*
 * A dialog for overriding the stored device identifier. On create it sizes its window, fills an
 * edit field with the "phoneId" preference (or, when that is empty, the DeviceIdUtils id) and sets
 * a checkbox from SceneAdSdk.isTest(). Confirming a non-empty id stores it, calls
 * AppRestartUtils.restart(), notifies onConfirmListener and dismisses; an empty id only shows a
 * toast. A second button just forwards its click to outsideDebugListener, and every handler
 * reports its view to SensorsDataAutoTrackHelper.
 */
package com.tordarel.pyp.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import com.tordarel.pyp.R
import com.tordarel.pyp.utils.AppRestartUtils
import com.tordarel.pyp.utils.DeviceIdUtils
import com.tordarel.pyp.utils.DimenUtils
import com.tordarel.pyp.utils.PreferenceUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import unnamed.ToastUtils

open class DMDialog(val activity: Activity, val outsideDebugListener: View.OnClickListener?, val onConfirmListener: View.OnClickListener?) :
    AppCompatDialog(activity) {


    /**
     * Set from SceneAdSdk.isTest() in onCreate, then follows the checkbox's checked state through
     * its change listener.
     */
    private var mIsDebugMode: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike the privacy dialog, this one closes on back or an outside touch.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_dm, null)
        setContentView(contentView)
        // Nullable lookup, so later reads use safe calls; without this field the confirm button
        // reads null and takes the empty-id toast branch.
        val etDeviceId: EditText? = contentView.findViewById(R.id.et_device_id)
        val cbDebugMode: CheckBox = contentView.findViewById(R.id.cb_debug_mode)
        val btnConfirm: Button = contentView.findViewById(R.id.btn_confirm)
        val btnDebugOutside: Button = contentView.findViewById(R.id.btn_outside_debug)

        setWindowSize()

        var phoneId: String? = PreferenceUtils.getString("phoneId")
        // isEmpty is true for both null and "", so a missing or blank preference falls back to the
        // device id.
        if (TextUtils.isEmpty(phoneId)) {
            phoneId = DeviceIdUtils.getDeviceId()
        }
        etDeviceId?.setText(phoneId)
        mIsDebugMode = SceneAdSdk.isTest()
        // The checkbox shows the inverse of isTest(): when isTest() returns true the box starts
        // unchecked.
        cbDebugMode.isChecked = !mIsDebugMode
        btnDebugOutside.setOnClickListener {
            outsideDebugListener?.onClick(it)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        btnConfirm.setOnClickListener {
            val inputPhoneId = etDeviceId?.text?.toString()
            if (TextUtils.isEmpty(inputPhoneId)) {
                ToastUtils.makeText(activity, "设备ID不能为空", Toast.LENGTH_SHORT).show()
            } else {
                // inputPhoneId is non-empty here, so the empty-string fallback is never used.
                PreferenceUtils.putString("phoneId", inputPhoneId ?: "")
                // The id is written before restart() runs, and then the toast, listener and
                // dismiss follow in that order.
                AppRestartUtils.restart()
                ToastUtils.makeText(activity, "切换成功，请重启游戏", Toast.LENGTH_SHORT).show()
                onConfirmListener?.onClick(it)
                dismiss()
            }
            // Tracked for both branches, including the rejected empty input.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        cbDebugMode.setOnCheckedChangeListener { buttonView, isChecked ->
            mIsDebugMode = isChecked
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }
    }

    /**
     * Called after setContentView. It gives a transparent window background, a fixed width of
     * 306dp converted by DimenUtils, a content-wrapping height and centre gravity.
     */
    private fun setWindowSize() {
        val window = window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = DimenUtils.dpToPx(306f)
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
    }
}
