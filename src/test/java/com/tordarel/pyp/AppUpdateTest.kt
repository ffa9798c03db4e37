/*
 * Walks the game screen through its update offer and the APK download behind it, with the AppTest
 * server answering the update check and serving the file. Before each test, freshDownloadState
 * clears the process-wide singletons and prepares the storage that okdownload expects. updateOffer
 * brings the screen to the point where the offer dialog shows. download then taps its button and
 * runs the started service by hand, and waitForInstall picks up the installer intent that the
 * service starts. The server's settings properties choose the offer (channel, force flag) and
 * supply the expected description and APK size.
 */
package com.tordarel.pyp

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.base.channel.ChannelConfig
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.OkDownloadProvider
import com.tordarel.pyp.appupdate.AppUpdateDialog
import com.tordarel.pyp.appupdate.AppUpdateManager
import com.tordarel.pyp.appupdate.AppUpdateService
import com.tordarel.pyp.ui.activity.MainGameActivity
import com.tordarel.pyp.utils.FileUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest

/** The update offer of the game screen and the APK download behind it. */
class AppUpdateTest : AppTest() {

    /**
     * A getter rather than a stored value, so it always reads the Application of the test that is
     * running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A device runs one Application per process; here each test has its own Application and
     * folders, so the process-wide state made with an earlier one is dropped: AppUpdateManager
     * (listens on the Application it was made with), OkDownload and FileProvider's path cache.
     * Then what the system does when the app starts and Robolectric doesn't by itself: create
     * okdownload's provider (declared in the manifest), keep the public folders (Download) inside
     * the external storage, and report free space there.
     */
    @Before
    fun freshDownloadState() {
        // set(null, null) works because the field is static: the receiver argument is ignored, and
        // the next use builds a new instance on this test's Application.
        staticField(AppUpdateManager::class.java, "instance").set(null, null)
        staticField(OkDownload::class.java, "singleton").set(null, null)
        (staticField(FileProvider::class.java, "sCache").get(null) as MutableMap<*, *>).clear()
        // The authority string must match the one the manifest declares for this provider, or
        // okdownload's lookups would not reach it.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.common.game.com.liulishuo.okdownload")
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Registers the Download folder with 1000 blocks in total, 1000 free and 1000 available,
        // so a free-space check on that folder sees room instead of an unregistered path.
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 1000, 1000, 1000)
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones;
     * isAccessible lets the private static be read and written.
     */
    private fun staticField(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    /**
     * Set by updateOffer before beforeGrant runs, so a callback can reach the screen; reading it
     * before the first launch throws.
     */
    private lateinit var game: MainGameActivity

    /** Starts the game screen, lets its start sequence settle, grants its permissions and waits for the update offer. */
    private fun updateOffer(beforeGrant: () -> Unit = {}): AppUpdateDialog {
        // The channel the server reports in its device-info answer; the waitFor below treats its
        // arrival as the sign that the start sequence has answered.
        server.settings.setProperty("channel", "2940010")
        game = launch(MainGameActivity::class.java).get()
        idleFor(1000) // a first launch reports the device info after a second
        waitFor("the channel from the device info") { ChannelConfig.getChannelId() == "2940010" }
        idle()
        // The start sequence's own permission prompt; beforeGrant runs between this read and the
        // grant so a test can act while the prompt is still open.
        val prompt = shadowOf(game).lastRequestedPermission
        beforeGrant()
        // Answers both requested permissions with GRANTED, which lets the start sequence continue
        // to the update check.
        game.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        waitFor("the update offer") { ShadowDialog.getLatestDialog() is AppUpdateDialog }
        return ShadowDialog.getLatestDialog() as AppUpdateDialog
    }

    /**
     * The !! turns a missing view into an immediate failure instead of a null further along.
     */
    private fun AppUpdateDialog.view(id: Int): View = findViewById(id)!!

    private fun AppUpdateDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Taps the dialog's update button and runs the download service it starts. */
    private fun download(dialog: AppUpdateDialog): Intent {
        dialog.view(R.id.btn_update).performClick()
        // nextStartedService removes the recorded intent; Robolectric only records startService,
        // so runService must run the service itself.
        val intent = shadowOf(app).nextStartedService
        assertEquals(AppUpdateService::class.java.name, intent.component!!.className)
        runService(intent)
        return intent
    }

    private fun runService(intent: Intent) {
        // create() followed by startCommand with flags 0 and startId 1 is the lifecycle a real
        // start would give the service.
        Robolectric.buildService(AppUpdateService::class.java, intent).create().startCommand(0, 1)
    }

    private fun waitForInstall(): Intent {
        // peek leaves the intent in place until its action is VIEW; only then does
        // nextStartedActivity take it.
        waitFor("the installer") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun newerVersionIsOfferedDownloadedWithProgressAndInstalled() {
        val dialog = updateOffer()
        // Exactly one update check was posted, and its phead carries the app's own version code
        // 1290.
        assertEquals(1290, server.bodiesOf("sys/app/update").single()["phead"].asJsonObject["cversion"].asInt)
        assertEquals("1.3.0", dialog.text(R.id.tv_app_version_name))
        assertEquals(server.settings.getProperty("updateDescription"), dialog.text(R.id.tv_update_des))
        assertEquals(View.VISIBLE, dialog.view(R.id.btn_close).visibility)

        val intent = download(dialog)
        val install = waitForInstall()
        assertEquals("application/vnd.android.package-archive", install.type)
        // The service writes the APK to the path given in its intent extra, so the file size there
        // shows the whole download arrived.
        val apk = File(intent.getStringExtra(AppUpdateManager.EXTRA_FILE_PATH)!!)
        assertEquals(server.settings.getProperty("apkSize").toLong(), apk.length())
        // After the install starts, the button switches to its install label, while the progress
        // text keeps its downloading prefix.
        waitFor("the install button") { dialog.text(R.id.btn_update) == "立即安装" }
        assertTrue(dialog.text(R.id.tv_update_text).startsWith("下载中"))
    }

    @Test
    fun finishedDownloadWithItsStoredMd5IsInstalledWithoutDownloadingAgain() {
        // Builds the service intent directly, without the dialog, for the version-1.3.0 APK path.
        val url = server.url() + "/download/game-1.3.0.apk"
        val path = FileUtils.getApkFilePath("1.3.0")
        val intent = Intent(app, AppUpdateService::class.java)
            .putExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL, url)
            .putExtra(AppUpdateManager.EXTRA_FILE_PATH, path)
        runService(intent)
        waitForInstall()

        // With the server down, the second run can reach the installer only from the finished file
        // and its stored MD5, and no pause broadcast shows it never tried to download again.
        server.stop()
        runService(intent)
        waitForInstall()
        assertTrue(shadowOf(app).broadcastIntents.none { it.action == AppUpdateManager.ACTION_DOWNLOAD_PAUSE })
        // For a file that does not exist, computeMd5 returns the empty string.
        assertEquals("", AppUpdateService.computeMd5(File("$path.gone")))
    }

    @Test
    fun forcedUpdateHasNoCloseAndAFailedDownloadOffersToContinue() {
        server.settings.setProperty("forceUpdate", "1")
        val dialog = updateOffer()
        assertEquals(View.GONE, dialog.view(R.id.btn_close).visibility)

        // Stopping the server before the tap makes the download fail, which should turn the button
        // into its continue label and hide the progress view.
        server.stop()
        download(dialog)
        waitFor("the continue button") { dialog.text(R.id.btn_update) == "继续下载" }
        assertEquals(View.GONE, dialog.view(R.id.view_updating).visibility)
        assertEquals("网络繁忙，请重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun closingTheOfferRunsItsCallback() {
        // The last child of the start ad's view is its close control; closing the ad before the
        // grant lets the start sequence end once the offer is closed.
        val dialog = updateOffer(beforeGrant = {
            val ad = game.findViewById<FrameLayout>(R.id.fl_ad_container).getChildAt(0) as ViewGroup
            ad.getChildAt(ad.childCount - 1).performClick()
        })
        val startView = game.findViewById<View>(R.id.sv_main_start)
        assertEquals(View.VISIBLE, startView.visibility)

        // Closing the offer dismisses it and runs its callback, which hides the start view that
        // had stayed visible up to that point.
        dialog.view(R.id.btn_close).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(View.GONE, startView.visibility)
    }
}
