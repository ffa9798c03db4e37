/*
 * Serves as the base activity that the app's screens subclass. onCreate calls beforeContentView,
 * then inflates the layout from getLayoutId, styles the status bar, and finally calls init. Rx
 * requests registered through addRequest and coroutines launched in this activity's scope are
 * shared state that onDestroy tears down together. Analytics page tracking follows onResume and
 * onPause. The class also offers helpers for finding NavHost child fragments, showing toasts,
 * opening the app's settings page and writing framed error logs.
 */
package com.tordarel.pyp.base

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.tordarel.pyp.AppContext
import com.gyf.barlibrary.ImmersionBar
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import unnamed.LogUtils
import unnamed.ToastUtils
import kotlin.coroutines.CoroutineContext

abstract class BaseActivity: AppCompatActivity(), CoroutineScope {

    /**
     * MainScope runs on the main dispatcher with a SupervisorJob, so one failed child does not
     * cancel its sibling coroutines.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Holds the permissions a subclass can request at startup; this class never requests them
     * itself.
     */
    protected val PERMISSION_ARRAY_INIT = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Collects every Disposable passed to addRequest so all of them end with the activity.
     */
    private val mRequestDisposable = CompositeDisposable()

    /**
     * The order matters: beforeContentView runs before setContentView so a subclass can act before
     * the view exists, and init runs last, when the views and status bar are ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeContentView()
        setContentView(getLayoutId())
        initStatusBar()
        init(savedInstanceState)
    }

    /**
     * MobclickAgent needs matching onResume and onPause calls with the same activity to measure
     * page time.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int
    abstract fun init(savedInstanceState: Bundle?)

    /**
     * Does nothing by default; override it for work that must happen before the layout is
     * inflated.
     */
    open fun beforeContentView() {
    }

    /**
     * Disposes every request added through addRequest and cancels the coroutines launched through
     * the activity, so no callback reaches a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Once disposed, the CompositeDisposable also disposes any Disposable that is added to it
        // later.
        mRequestDisposable.dispose()
        scope.cancel()
        ImmersionBar.with(this).destroy() // 必须调用方法
    }

    /**
     * Clears any earlier ImmersionBar settings, then sets a transparent status bar with dark
     * icons; 0.2f is the alpha of the dark fallback on devices that cannot draw dark icons.
     */
    open fun initStatusBar() {
        ImmersionBar.with(this)
            .reset()
            .flymeOSStatusBarFontColor(android.R.color.black)
            .statusBarDarkFont(true, 0.2f)
            .transparentStatusBar()
            .init() //沉浸式
    }

    /**
     * A null disposable is skipped.
     */
    protected fun addRequest(disposable: Disposable?) {
        if (disposable != null) {
            mRequestDisposable.add(disposable)
        }
    }


    // Finds a child fragment of the given class inside the first NavHostFragment
    fun <F: Fragment> AppCompatActivity.getFragment(fragmentClass: Class<F>) =
        supportFragmentManager.run {
            // first() throws when the activity has no fragments, and the cast below throws when
            // the first fragment is not a NavHostFragment.
            fragments.first()
        }.run {
            (this as NavHostFragment).childFragmentManager
        }.run {
            // Returns the first child that is the class or a subclass of it, or null when none
            // matches.
            fragments.find { fragmentClass.isAssignableFrom(it.javaClass) } as? F
        }

    /**
     * The member extension above compiles to the same JVM signature (activity, class), so this
     * overload needs a distinct JVM name.
     */
    @JvmName("findFragment")
    fun <F: Fragment> getFragment(activity: AppCompatActivity, fragmentClass: Class<F>): F? = activity.getFragment(fragmentClass)

    /**
     * Shows nothing if the activity is finishing or destroyed, or if the text is null or empty;
     * the toast uses the application context.
     */
    fun toast(text: String) {
        if (!isFinishing && !isDestroyed) {
            if (!TextUtils.isEmpty(text)) {
                ToastUtils.makeText(AppContext.instance, text, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun toast(resId: Int) {
        toast(getString(resId))
    }

    /**
     * Opens the system details page for this app's own package, where the user can grant
     * permissions manually.
     */
    protected fun startAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + this.packageName)
        startActivity(intent)
    }

    /**
     * Resolves at runtime, so it gives the concrete subclass name.
     */
    protected val activityName: String
        get() =  this::class.java.name

    protected fun logError(log: String){
        LogUtils.log("\n******************************"
                + "\n\t\tTag -> " + activityName
                + "\n\t\tLog -> " + log
                + "\n******************************\n")
    }

}
