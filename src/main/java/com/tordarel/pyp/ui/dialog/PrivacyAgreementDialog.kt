/*
 * A modal consent dialog whose text carries two links, one to the user agreement and one to the
 * privacy policy. The HTML anchors are rebuilt as ProtocolLinkSpan instances, which open
 * CommonWebViewActivity with a URL from AnalyticsConfig and record an EventTracker event. Disagree
 * forwards to disagreeClickListener and leaves the dialog open. Agree forwards to
 * agreeClickListener and then dismisses. Back and outside touches are ignored, so only a dismiss
 * call closes it.
 */
package com.tordarel.pyp.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.tordarel.pyp.R
import com.tordarel.pyp.common.AnalyticsConfig
import com.tordarel.pyp.common.EventTracker
import com.tordarel.pyp.utils.DimenUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity
import java.lang.ref.WeakReference

/**
 * 隐私政策协议对话框
 */
open class PrivacyAgreementDialog(val activity: Activity, private val disagreeClickListener: View.OnClickListener?, private val agreeClickListener: View.OnClickListener?) : AppCompatDialog(activity), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both flags are off, so neither back nor an outside touch can close the dialog.
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)

        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_agreement, null)
        setContentView(contentView)

        val protocolTextView: TextView? = contentView.findViewById(R.id.tv_content)
        val disagree: TextView = contentView.findViewById(R.id.tv_disagree)
        val agree: TextView = contentView.findViewById(R.id.tv_agree)

        setWindowSize()

        val content = "尊敬的用户：<br>　　请您在使用前仔细阅读" +
            "<a style=\"text-decoration:none;\" href='user_protocol'><font color=\"#0E7BC2\">《用户服务协议》</font></a>和" +
            "<a style=\"text-decoration:none;\" href='privacy'><font color=\"#0E7BC2\">《隐私政策》</font></a>。" +
            "点击同意即代表您已阅读并同意。"
        // fromHtml turns each anchor into a URLSpan whose url is its href ("user_protocol" or
        // "privacy") and each font tag into a colour span.
        protocolTextView?.text = Html.fromHtml(content)
        protocolTextView?.highlightColor = Color.TRANSPARENT
        // ClickableSpan taps only arrive through LinkMovementMethod, and the transparent highlight
        // removes the pressed background behind a link.
        protocolTextView?.movementMethod = LinkMovementMethod.getInstance()

        val length = protocolTextView?.text?.length ?: 0
        // The span ranges are read from the parsed text so that each one can be reapplied to the
        // copy below.
        val spannable = protocolTextView?.text as Spannable
        val urlSpans = spannable.getSpans(0, length, URLSpan::class.java)

        // The copy keeps every character, but clearSpans drops all spans, including the font
        // colours, so link colour comes only from ProtocolLinkSpan.updateDrawState.
        val stringBuilder = SpannableStringBuilder(protocolTextView.text)
        stringBuilder.clearSpans()

        // Each URLSpan is replaced over the same range. EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge outside the link.
        for (span in urlSpans) {
            stringBuilder.setSpan(ProtocolLinkSpan(span.url, activity), spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Smart cast: protocolTextView is non-null here because the cast above succeeded.
        protocolTextView.text = stringBuilder

        disagree.setOnClickListener(this)
        agree.setOnClickListener(this)
    }

    private fun setWindowSize() {
        val window = window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = DimenUtils.dpToPx(300f)
        params?.height = DimenUtils.dpToPx(330f)
        params?.gravity = Gravity.CENTER
        window?.attributes = params
    }

    /**
     * Dispatches by view id. Disagree does not dismiss, and any other id is only tracked.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_disagree -> {
                disagreeClickListener?.onClick(v)
            }
            R.id.tv_agree -> {
                agreeClickListener?.onClick(v)
                dismiss()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private class ProtocolLinkSpan : ClickableSpan {
        /**
         * Link clicks read the context through this reference and stop early, after tracking, when
         * it yields null.
         */
        private var contextRef: WeakReference<Context>?
        private val url: String
        private val context: Context

        constructor(url: String, context: Context) : super() {
            this.url = url
            this.context = context
            this.contextRef = WeakReference<Context>(this.context)
        }

        /**
         * Removes the underline and applies the link colour itself, because the HTML font spans
         * were cleared.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = Color.parseColor("#0E7BC2")
        }

        /**
         * url holds the anchor href, so only "user_protocol" and "privacy" open a page; any other
         * value just tracks the click.
         */
        override fun onClick(widget: View) {
            if (contextRef?.get() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                return
            }
            if (url == "user_protocol") {
                val intent = Intent(contextRef?.get(), CommonWebViewActivity::class.java)
                intent.putExtra("htmlUrl", AnalyticsConfig.userAgreementUrl())
                // NEW_TASK lets startActivity succeed even when the stored context is not an
                // Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                contextRef?.get()?.startActivity(intent)
                EventTracker.trackEvent("启动页", 18, "服务协议")
            } else if (url == "privacy") {
                val intent = Intent(contextRef?.get(), CommonWebViewActivity::class.java)
                intent.putExtra("htmlUrl", AnalyticsConfig.privacyPolicyUrl())
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                contextRef?.get()?.startActivity(intent)
                EventTracker.trackEvent("启动页", 18, "隐私政策")
            }
            // Reached after either branch, or after neither when the url matches no known href.
            SensorsDataAutoTrackHelper.trackViewOnClick(widget)
        }
    }
}
