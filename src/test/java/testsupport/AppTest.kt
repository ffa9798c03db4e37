/*
 * Sets up each test. A new BackendServer starts on a free loopback port and its address goes into
 * the backend.url property; the UMShareAPI settings are reset and the bridge's script record is
 * emptied. After the test the server is stopped and every activity it launched that is still alive
 * is destroyed. launch, idle and idleFor drive the main looper, while waitFor, waitForScript and
 * flushGameThread wait for work that finishes on other threads.
 */
package testsupport

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.BackendServer
import com.base.net.NetClient
import com.umeng.socialize.UMShareAPI
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Base of the app tests: the app runs from its manifest against a fresh backend stand-in per test
 * (backend.url), with the stand-ins' steering back at their defaults.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    private val launched = mutableListOf<ActivityController<*>>()

    @Before
    fun startBackend() {
        server = BackendServer.start(0)
        // Set before the test's first launch, so the app talks to this test's port.
        System.setProperty(NetClient.BACKEND_URL_PROPERTY, server.url())
        UMShareAPI.reset()
        Cocos2dxJavascriptJavaBridge.clearEvaluatedScripts()
    }

    /** A test's screens end with it, as they would when the app's process ends. */
    @After
    fun stopBackend() {
        server.stop()
        // Activities a test already destroyed are left alone; the rest are taken through the end
        // of their lifecycle.
        launched.filter { !it.get().isDestroyed }.forEach { it.destroy() }
    }

    /** Starts the activity once the application's posted start-up work ran, as on a device. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> {
        idle()
        return Robolectric.buildActivity(type, intent).setup().also { launched += it }
    }

    /** Runs what is due on the main thread now. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Moves the main thread's clock on, running what falls due. */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Keeps the main thread running, its clock keeping pace, until the condition holds (answers
     * from the backend and the game's GL thread arrive from other threads).
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Each round moves the main clock 10 ms and sleeps 10 ms, so the two clocks keep pace.
        // After 10 s of real time the assertion fails and names what was awaited.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idleFor(10)
            Thread.sleep(10)
        }
    }

    /** Waits until the game got this script call from the host. */
    fun waitForScript(call: String) = waitFor(call) { "NativeBridge.$call" in Cocos2dxJavascriptJavaBridge.getEvaluatedScripts() }

    fun scripts(): List<String> = Cocos2dxJavascriptJavaBridge.getEvaluatedScripts()

    /** Waits until the game's GL thread ran every call the host sent so far (to check that one did not come). */
    fun flushGameThread() {
        val done = CountDownLatch(1)
        // The latch falls once the GL thread runs this task; if it never does, the check fails
        // after 10 s.
        Cocos2dxHelper.runOnGLThread { done.countDown() }
        assertTrue("timed out waiting for the game thread", done.await(10, TimeUnit.SECONDS))
    }
}
