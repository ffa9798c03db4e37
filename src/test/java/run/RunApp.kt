/*
 * run does the app's start-up by hand. It creates the content providers from the package info,
 * then builds a chain of activities, each with the intent the previous one started, until one
 * starts nothing inside the app's package. The last activity built is the screen that gets
 * reported. settle lets the main clock and other threads move on between steps, and thirty more
 * rounds give late replies and dialogs time to land before the texts and the picture are taken.
 */
package run

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import com.base.net.NetClient
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * README's run command: starts the backend stand-in, points the app at it (backend.url), then
 * starts the app as the system would: the manifest's Application, then the launcher activity, or
 * the activity named by -Drun.activity with the extras of -Drun.extras ("key=value,..."; whole
 * numbers and true/false go in as int and boolean extras). Activities the app starts on the way
 * are started in turn. Prints the visible texts of the screen and writes target/run-screen.png.
 * Not a test: surefire runs it only when asked for with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun run() {
        val server = BackendServer.start(0)
        System.setProperty(NetClient.BACKEND_URL_PROPERTY, server.url())
        val app = RuntimeEnvironment.getApplication()
        // the system creates the manifest's content providers before the first activity
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        val name = System.getProperty("run.activity").orEmpty()
        var intent: Intent? = if (name.isEmpty()) {
            app.packageManager.getLaunchIntentForPackage(app.packageName)
        } else {
            Intent().setClassName(app, name)
        }
        // Entries without '=' are skipped, and only the first '=' splits, so "url=a=b" gives key
        // url and value "a=b". "12" becomes an int extra and "true" a boolean, while "1.5" or a
        // number too large for an int stays a string.
        System.getProperty("run.extras").orEmpty().split(',').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            when {
                value.toIntOrNull() != null -> intent!!.putExtra(key, value.toInt())
                value == "true" || value == "false" -> intent!!.putExtra(key, value.toBoolean())
                else -> intent!!.putExtra(key, value)
            }
        }
        var screen: Activity? = null
        // An intent that leaves the app's package, or no intent at all, ends the chain; screen
        // then holds the last activity built.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            screen = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            intent = shadowOf(screen).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
        }
        // Thirty rounds give 3 s of main-thread clock and about 1.5 s of real time.
        repeat(30) { settle() }
        // Only dialogs still showing are printed and drawn, over the activity's own window.
        val windows = listOf(screen!!.window.decorView) +
            ShadowDialog.getShownDialogs().filter(Dialog::isShowing).map { it.window!!.decorView }
        println("== ${screen.javaClass.name}")
        windows.forEach { printTexts(it) }
        writeScreen(windows)
        server.stop()
    }

    private fun settle() {
        // Moves the main clock 100 ms, then sleeps 50 ms of real time so other threads can post
        // their results before the next round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(50)
    }

    private fun printTexts(view: View) {
        // A hidden view and everything under it is skipped; blank texts print nothing.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    /** The activity's window with each dialog window drawn over it, centred. */
    private fun writeScreen(windows: List<View>) {
        val base = windows.first()
        // At least 1×1, because createBitmap rejects a zero size from a window that was never laid
        // out.
        val bitmap = Bitmap.createBitmap(base.width.coerceAtLeast(1), base.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEach {
            canvas.save()
            // Centres each window: a 600-wide dialog over a 1080-wide screen is shifted right by
            // 240.
            canvas.translate((base.width - it.width) / 2f, (base.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        // A relative path, so the file lands under the directory the run was started from.
        val file = File("target/run-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
    }
}
