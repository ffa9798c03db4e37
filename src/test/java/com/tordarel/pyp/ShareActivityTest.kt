/*
 * Launches ShareActivity and drives it by clicking its views. The tests check which option's icon
 * is selected, what the confirm button says, which preview shows and what confirm does for each
 * option. ShareAction.SHARES records the shares the page fires and is emptied before each test.
 * Saving the QR code is checked against AlbumProvider, which is registered under MediaStore's
 * authority and keeps the inserted rows and the bytes written, so the saved image can be decoded
 * back.
 */
package com.tordarel.pyp

import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tordarel.pyp.common.AnalyticsConfig
import com.tordarel.pyp.ui.activity.ShareActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest

/** The share page: pick how to share, then confirm. */
class ShareActivityTest : AppTest() {

    /**
     * SHARES is held by the class rather than by a test, so it is emptied first or a share from an
     * earlier test would count.
     */
    @Before
    fun noShares() = ShareAction.SHARES.clear()

    private fun ShareActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun ShareActivity.confirmLabel() = findViewById<TextView>(R.id.tv_share_comfirm).text.toString()

    /**
     * Robolectric keeps the resource a drawable was made from, so selected and plain icon states
     * are compared by resource id.
     */
    private fun ShareActivity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    private fun ShareActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun wechatIsPreselectedAndSharesTheImage() {
        val share = launch(ShareActivity::class.java).get()
        // With no click, WeChat is selected: its icon is the selected one and the image preview
        // shows.
        assertEquals("分享好友", share.confirmLabel())
        assertEquals(R.drawable.ic_share_wechat_sel, share.icon(R.id.iv_share_wechat))
        assertTrue(share.visible(R.id.iv_share_img))

        // Confirm shares the ic_share_img resource to WeChat and leaves the page open.
        share.click(R.id.tv_share_comfirm)
        val shared = ShareAction.SHARES.single()
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform)
        assertEquals(R.mipmap.ic_share_img, shared.imageResId)
        assertFalse(share.isFinishing)
    }

    @Test
    fun eachOptionSelectsItselfAndRelabelsConfirm() {
        val share = launch(ShareActivity::class.java).get()
        // The pyq option keeps the same confirm label, swaps which icon is selected and shares to
        // WEIXIN_CIRCLE.
        share.click(R.id.iv_share_pyq)
        assertEquals("分享好友", share.confirmLabel())
        assertEquals(R.drawable.ic_share_pyq_sel, share.icon(R.id.iv_share_pyq))
        assertEquals(R.drawable.ic_share_wechat_nor, share.icon(R.id.iv_share_wechat))
        share.click(R.id.tv_share_comfirm)
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.SHARES.single().platform)

        // Only one preview shows at a time: qrcode swaps the image for the QR image and relabels
        // confirm.
        share.click(R.id.iv_share_qrcode)
        assertEquals("保存二维码", share.confirmLabel())
        assertEquals(R.drawable.ic_share_qrcode_sel, share.icon(R.id.iv_share_qrcode))
        assertEquals(R.drawable.ic_share_pyq_nor, share.icon(R.id.iv_share_pyq))
        assertTrue(share.visible(R.id.iv_share_qrcode_img))
        assertFalse(share.visible(R.id.iv_share_img))

        // The link option shows the link block, with AnalyticsConfig.shareLink() as its text.
        share.click(R.id.iv_share_link)
        assertEquals("复制链接", share.confirmLabel())
        assertEquals(R.drawable.ic_share_link_sel, share.icon(R.id.iv_share_link))
        assertTrue(share.visible(R.id.cl_share_link))
        assertFalse(share.visible(R.id.iv_share_qrcode_img))
        assertEquals(AnalyticsConfig.shareLink(), share.findViewById<TextView>(R.id.tv_share_link).text.toString())

        share.click(R.id.iv_share_wechat)
        assertEquals("分享好友", share.confirmLabel())
        assertTrue(share.visible(R.id.iv_share_img))
        assertFalse(share.visible(R.id.cl_share_link))
    }

    @Test
    fun qrCodeIsSavedToTheAlbumAndThePageCloses() {
        // Registered before launch so the page's album save lands in this provider.
        val album = Robolectric.setupContentProvider(AlbumProvider::class.java, MediaStore.AUTHORITY)
        val share = launch(ShareActivity::class.java).get()
        share.click(R.id.iv_share_qrcode)
        share.click(R.id.tv_share_comfirm)
        waitFor("the page to close") { share.isFinishing }

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // One row was inserted, with a DCIM/ relative path, and the bytes written to its stream
        // decode as an image.
        val image = album.images.single()
        assertTrue(image.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).startsWith("DCIM/"))
        assertNotNull(BitmapFactory.decodeByteArray(album.written.toByteArray(), 0, album.written.size()))
    }

    @Test
    fun linkIsCopiedFromEitherButtonAndCancelCloses() {
        fun clipboard(share: ShareActivity) = share.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        fun copied(share: ShareActivity) = clipboard(share).primaryClip!!.getItemAt(0).text.toString()
        // On the link option, confirm copies AnalyticsConfig.shareLink() to the clipboard, toasts
        // and closes the page.
        val byConfirm = launch(ShareActivity::class.java).get()
        byConfirm.click(R.id.iv_share_link)
        byConfirm.click(R.id.tv_share_comfirm)
        assertEquals(AnalyticsConfig.shareLink(), copied(byConfirm))
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertTrue(byConfirm.isFinishing)

        val byCopy = launch(ShareActivity::class.java).get()
        // All activities share this clipboard, so it is emptied first; the check below can then
        // pass only through this page's own copy.
        clipboard(byCopy).clearPrimaryClip()
        byCopy.click(R.id.tv_copy_link)
        assertEquals(AnalyticsConfig.shareLink(), copied(byCopy))
        assertTrue(byCopy.isFinishing)

        val cancelled = launch(ShareActivity::class.java).get()
        // Cancel closes the page without firing any share.
        cancelled.click(R.id.tv_share_cancel)
        assertTrue(cancelled.isFinishing)
        assertTrue(ShareAction.SHARES.isEmpty())
    }

    /**
     * The device's media store as far as saving to the album goes. A device takes an image's type
     * from its file name when the type given names no format (any image, as utilcodex gives it);
     * Robolectric's fake media store refuses such a type instead.
     */
    class AlbumProvider : ContentProvider() {
        /**
         * Copies of each inserted row's values in insertion order; a row's id in the returned URI
         * is its 1-based place here.
         */
        val images = mutableListOf<ContentValues>()
        /** What was written to the saved image, read back as it (Robolectric can't hand out a file descriptor here). */
        val written = ByteArrayOutputStream()

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            images += ContentValues(values)
            // The first insert gets id 1. Both a sink for the image and a reader over the bytes
            // written so far are registered for that URI, so the app can write the image and read
            // it back.
            return ContentUris.withAppendedId(uri, images.size.toLong()).also {
                shadowOf(context!!.contentResolver).registerOutputStream(it, written)
                shadowOf(context!!.contentResolver).registerInputStreamSupplier(it) { ByteArrayInputStream(written.toByteArray()) }
            }
        }

        /**
         * Any update reports one row changed and stores nothing.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor? = null

        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

        override fun getType(uri: Uri): String? = null
    }
}
