/*
 * Gives each launcher screen a fixed start order: beforeContentView, the layout, the binding, then
 * initView. initView either goes on at once for a user who agreed earlier or waits behind the
 * agreement dialog. On agreement the data-collecting SDKs start first, and only then do
 * agreePrivacyAfter and getChannelAfter run, so subclasses can count on the SDKs being up inside
 * those hooks.
 */
package com.base.channel

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.base.R
import com.tordarel.pyp.AppContext
import com.tordarel.pyp.ui.dialog.PrivacyAgreementDialog
import java.lang.reflect.ParameterizedType
import unnamed.ToastUtils

/**
 * Base of the launcher screen: content view and binding, then the privacy step (the agreement
 * dialog on first launch; the SDKs start only after agreement) and the channel step.
 */
abstract class ChannelActivity<VB : ViewBinding>(@LayoutRes private val layoutId: Int) : AppCompatActivity() {

    protected lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before the layout is set, for work that has to happen before inflation.
        beforeContentView()
        setContentView(layoutId)
        binding = bindContent(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        initView(savedInstanceState)
    }

    /** Binds the inflated layout through the binding class's static bind(View). */
    @Suppress("UNCHECKED_CAST")
    private fun bindContent(root: View): VB {
        // Works only when the concrete activity extends ChannelActivity directly with its binding
        // class as the type argument, as in ChannelActivity<ActivityMainGameBinding>. A further
        // subclass, or a type variable as the argument, fails these casts.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        return type.getMethod("bind", View::class.java).invoke(null, root) as VB
    }

    open fun beforeContentView() {
    }

    /**
     * A user who agreed before goes straight on; otherwise the agreement dialog stays up until the
     * user agrees.
     */
    open fun initView(savedInstanceState: Bundle?) {
        if (AppContext.isPrivacyAgreed()) {
            onPrivacyAgreed()
            return
        }
        PrivacyAgreementDialog(
            this,
            View.OnClickListener { toast("请您同意授权，否则将无法使用${getString(R.string.app_name)}") },
            View.OnClickListener {
                // Saved before going on, so the next launch skips the dialog.
                AppContext.setPrivacyAgreed(true)
                onPrivacyAgreed()
            }
        ).show()
    }

    private fun onPrivacyAgreed() {
        AppContext.instance.initDangerSDK()
        agreePrivacyAfter()
        getChannelAfter()
    }

    /** Runs once the channel is known. */
    open fun getChannelAfter() {
    }

    /** Runs once the user has agreed to the privacy policy. */
    open fun agreePrivacyAfter() {
    }

    fun toast(text: String?) {
        // Does nothing once the activity is finishing, and for null or empty text.
        if (!isFinishing && !text.isNullOrEmpty()) {
            ToastUtils.makeText(applicationContext, text, Toast.LENGTH_SHORT).show()
        }
    }

    fun toast(resId: Int) {
        toast(getString(resId))
    }
}
