/*
 * Opens BannerDialogActivity with a "type" extra and checks the text and icon chosen for each
 * type, the click path through TransferActivity to a game screen that shows only the start, and
 * the two ways the banner closes. Each hop is launched by hand from the intent the previous screen
 * started, because Robolectric records started activities without running them. Show counts and
 * click flags are read back through BannerDialogRecord and PreferenceUtils.
 */
package com.tordarel.pyp

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tordarel.pyp.bannerdialog.BannerDialogActivity
import com.tordarel.pyp.bannerdialog.BannerDialogRecord
import com.tordarel.pyp.ui.activity.MainGameActivity
import com.tordarel.pyp.ui.activity.TransferActivity
import com.tordarel.pyp.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest

/** The out-of-app banner and the start-only game screen it leads to. */
class BannerDialogTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The "type" extra selects the banner's text, icon and the keys under which its showings and
     * clicks are stored.
     */
    private fun bannerIntent(type: Int) = Intent(app, BannerDialogActivity::class.java).putExtra("type", type)

    private fun BannerDialogActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * createdFromResId is the drawable resource the ImageView was loaded from, so the icon can be
     * compared by resource id.
     */
    private fun BannerDialogActivity.icon() = shadowOf(findViewById<ImageView>(R.id.iv_type_logo).drawable).createdFromResId

    @Test
    fun bannerClickOpensTheGameStartThroughTransfer() {
        val banner = launch(BannerDialogActivity::class.java, bannerIntent(2)).get()
        assertEquals("您的百元红包 >>还未领取！速领", banner.text(R.id.tv_content))
        assertEquals(R.drawable.ic_banner_dialog_go_red_envelope, banner.icon())

        banner.findViewById<View>(R.id.view_notify).performClick()
        assertTrue(banner.isFinishing)
        // The click is stored under a key that ends in the type, here 2.
        assertTrue(PreferenceUtils.getBoolean("banner_dialog_clicked_2", false))
        val transferIntent = shadowOf(banner).nextStartedActivity
        assertEquals(TransferActivity::class.java.name, transferIntent.component!!.className)

        val transfer = launch(TransferActivity::class.java, transferIntent).get()
        assertTrue(transfer.isFinishing)
        val gameIntent = shadowOf(transfer).nextStartedActivity
        assertEquals(MainGameActivity::class.java.name, gameIntent.component!!.className)
        // TransferActivity passes the banner type on to the game as justActivityType, together
        // with justShowStart.
        assertTrue(gameIntent.getBooleanExtra("justShowStart", false))
        assertEquals(2, gameIntent.getIntExtra("justActivityType", -1))

        val game = launch(MainGameActivity::class.java, gameIntent).get()
        // Opened this way, the game hides the start view, loads no start ad, asks for no
        // permission and stores the type under justActivityType.
        assertEquals(View.GONE, game.findViewById<View>(R.id.sv_main_start).visibility)
        assertEquals(0, game.findViewById<FrameLayout>(R.id.fl_ad_container).childCount)
        assertNull(shadowOf(game).lastRequestedPermission)
        assertEquals(2, PreferenceUtils.getInt("justActivityType", -1))
    }

    @Test
    fun eachTypeShowsItsTextAndIconAndCountsItsShowings() {
        val controller = launch(BannerDialogActivity::class.java, bannerIntent(0))
        val banner = controller.get()
        assertEquals("状元，你的体力值已满，快去闯关 >>", banner.text(R.id.tv_content))
        assertEquals(R.drawable.ic_banner_dialog_enery_full, banner.icon())

        // newIntent reuses the same activity instance, so the views read below show the new type
        // after a refresh.
        controller.newIntent(bannerIntent(1))
        assertEquals("提现红包", banner.text(R.id.tv_content))
        assertEquals("[红包]恭喜发财，大吉大利", banner.text(R.id.tv_content_second_line))
        assertEquals(View.GONE, banner.findViewById<View>(R.id.iv_type_logo).visibility)
        assertEquals(View.GONE, banner.findViewById<View>(R.id.space).visibility)
        assertEquals(View.VISIBLE, banner.findViewById<View>(R.id.tv_content_second_line).visibility)

        // Types 3 and 4 share one text and icon; type 3 comes twice so that its count reaches 2.
        for (type in listOf(3, 4, 3)) {
            controller.newIntent(bannerIntent(type))
            assertEquals("饭后答题领红包，消食还赚钱>>", banner.text(R.id.tv_content))
            assertEquals(R.drawable.ic_banner_dialog_after_meal, banner.icon())
            assertEquals(View.VISIBLE, banner.findViewById<View>(R.id.iv_type_logo).visibility)
            assertEquals(View.GONE, banner.findViewById<View>(R.id.tv_content_second_line).visibility)
        }
        // Showings of types 0 to 4: 0 once at launch, 1 once, 2 never, 3 twice, 4 once, which
        // gives [1, 1, 0, 2, 1].
        assertEquals(listOf(1, 1, 0, 2, 1), (0..4).map { BannerDialogRecord.getShowCount(it) })
    }

    @Test
    fun closeButtonAndRecentAppsCloseTheBanner() {
        val closed = launch(BannerDialogActivity::class.java, bannerIntent(0)).get()
        closed.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(closed.isFinishing)
        assertNull(shadowOf(closed).nextStartedActivity)

        val banner = launch(BannerDialogActivity::class.java, bannerIntent(1)).get()
        // A system-dialogs broadcast with reason "homekey" leaves the banner open; only
        // "recentapps" makes it finish.
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        idle()
        assertFalse(banner.isFinishing)
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"))
        idle()
        assertTrue(banner.isFinishing)
    }
}
