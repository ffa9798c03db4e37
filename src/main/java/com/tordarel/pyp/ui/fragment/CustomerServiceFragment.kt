/*
 * Shows a feedback form driven by its title bar's back arrow and a submit button. Submitting
 * checks the question field and then the contact field, and posts both in a FeedbackRequest. A
 * successful response shows a toast and leaves through the same path as the back arrow. The
 * lifecycle overrides pass each event to SensorsDataAutoTrackHelper for analytics.
 */
package com.tordarel.pyp.ui.fragment

import android.text.TextUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.KeyboardUtils
import com.tordarel.pyp.R
import com.tordarel.pyp.http.HttpClient
import com.tordarel.pyp.http.bean.FeedbackRequest
import com.tordarel.pyp.http.bean.HttpResult
import com.tordarel.pyp.ui.widget.StrokeTextView
import com.tordarel.pyp.ui.widget.TitleBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import unnamed.HttpCallback
import unnamed.ToastUtils

/**
 * Description: 客服界面
 */
class CustomerServiceFragment : Fragment(), TitleBar.OnBackClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_customer_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is its own back listener, so the title bar's back arrow runs onBackClick.
        requireView().findViewById<TitleBar>(R.id.tb_title).setOnBackClickListener(this)
        requireView().findViewById<StrokeTextView>(R.id.tv_commit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                commitFeedback()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * Hides the keyboard first, then pops this fragment off the navigation stack; when
     * popBackStack returns false because nothing was popped, the hosting activity is finished
     * instead.
     */
    override fun onBackClick() {
        KeyboardUtils.hideSoftInput(requireActivity())
        if (!findNavController().popBackStack()) {
            requireActivity().finish()
        }
    }

    /**
     * Validation stops at the first empty field: TextUtils.isEmpty treats null and zero-length
     * text alike, so a missing EditText and blank text both show a toast and send nothing.
     */
    private fun commitFeedback() {
        val etContent = requireView().findViewById<EditText?>(R.id.et_content)
        val content = etContent?.text?.toString()
        if (TextUtils.isEmpty(content)) {
            ToastUtils.make(activity, "请先填写您的问题", Toast.LENGTH_SHORT).show()
            return
        }
        // This is checked only after the question passed, so with both fields empty only the
        // question prompt is shown.
        val etContact = requireView().findViewById<EditText?>(R.id.et_contact)
        val contact = etContact?.text?.toString()
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.make(activity, "请填写您的联系方式", Toast.LENGTH_SHORT).show()
            return
        }
        val feedbackRequest = FeedbackRequest(content, contact)
        HttpClient.post("/callshow-account/api/user/feedback", feedbackRequest,
            object : HttpCallback<HttpResult<*>>() {
                // On success the form closes through onBackClick, exactly as a tap on the back
                // arrow would.
                override fun onSuccess(data: HttpResult<*>) {
                    // A screen the user already left has nothing to show or close.
                    if (!isAdded) return
                    ToastUtils.make(activity, "提交成功，谢谢您的反馈", Toast.LENGTH_SHORT).show()
                    onBackClick()
                }
            })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
