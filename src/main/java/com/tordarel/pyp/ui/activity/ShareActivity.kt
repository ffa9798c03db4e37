/*
 * Presents four share options (WeChat friend, WeChat moments, QR code and link) and carries out
 * the selected one when the confirm button is pressed. init selects WeChat by default and sends
 * every button's clicks to onClick. onClick routes option taps to clickShareOption and the confirm
 * tap to clickToShare. mCheckedId is the shared state: clickShareOption writes it, and
 * getShareText and clickToShare read it to choose the confirm label and the action. The QR code
 * path saves an image on an IO coroutine and closes the screen on the main thread, and link
 * copying closes it at once.
 */
package com.tordarel.pyp.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ImageUtils
import com.tordarel.pyp.R
import com.tordarel.pyp.base.BaseActivity
import com.tordarel.pyp.common.AnalyticsConfig
import com.tordarel.pyp.common.EventTracker
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import kotlinx.android.synthetic.main.activity_share.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the view id of the selected option. It is 0 until init selects WeChat, and any id
     * outside the four options makes clickToShare do nothing.
     */
    private var mCheckedId: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_share
    }

    override fun init(savedInstanceState: Bundle?) {
        tv_share_link?.text = AnalyticsConfig.shareLink()
        // Runs before the listeners are set, so the screen opens with WeChat highlighted, its
        // preview shown and the confirm label filled in; this default selection is also tracked
        // once.
        clickShareOption(iv_share_wechat)
        iv_share_wechat?.setOnClickListener(this)
        iv_share_pyq?.setOnClickListener(this)
        iv_share_qrcode?.setOnClickListener(this)
        iv_share_link?.setOnClickListener(this)
        tv_share_cancel?.setOnClickListener(this)
        tv_share_comfirm?.setOnClickListener(this)
        tv_copy_link?.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result with request code 1001 closes this screen, whatever resultCode is.
        if (requestCode == 1001) {
            finish()
        }
    }

    /**
     * Gives the confirm-button label. The link and QR code options each get their own label, while
     * both WeChat options and an unset selection share the fallback label.
     */
    private fun getShareText(): String {
        return when (mCheckedId) {
            R.id.iv_share_link -> {
                "复制链接"
            }
            R.id.iv_share_qrcode -> {
                "保存二维码"
            }
            else -> {
                "分享好友"
            }
        }
    }

    private fun clickShareOption(view: View) {
        mCheckedId = view.id
        // Every icon is reset to its unselected drawable first, so only the matching branch below
        // applies one selected drawable.
        iv_share_wechat?.setImageResource(R.drawable.ic_share_wechat_nor)
        iv_share_pyq?.setImageResource(R.drawable.ic_share_pyq_nor)
        iv_share_qrcode?.setImageResource(R.drawable.ic_share_qrcode_nor)
        iv_share_link?.setImageResource(R.drawable.ic_share_link_nor)
        // Reads mCheckedId, so it must come after the assignment above.
        tv_share_comfirm?.text = getShareText()
        // Each branch shows exactly one of the preview image, the QR code image or the link panel.
        // An id that matches no branch leaves visibility unchanged.
        when (mCheckedId) {
            R.id.iv_share_wechat -> {
                iv_share_img?.visibility = View.VISIBLE
                iv_share_qrcode_img?.visibility = View.GONE
                cl_share_link?.visibility = View.GONE
                iv_share_wechat?.setImageResource(R.drawable.ic_share_wechat_sel)
                EventTracker.track("分享页", "选中微信", "")
            }
            R.id.iv_share_pyq -> {
                iv_share_img?.visibility = View.VISIBLE
                iv_share_qrcode_img?.visibility = View.GONE
                cl_share_link?.visibility = View.GONE
                iv_share_pyq?.setImageResource(R.drawable.ic_share_pyq_sel)
                EventTracker.track("分享页", "选中朋友圈", "")
            }
            R.id.iv_share_qrcode -> {
                iv_share_img?.visibility = View.GONE
                iv_share_qrcode_img?.visibility = View.VISIBLE
                cl_share_link?.visibility = View.GONE
                iv_share_qrcode?.setImageResource(R.drawable.ic_share_qrcode_sel)
                EventTracker.track("分享页", "选中二维码", "")
            }
            R.id.iv_share_link -> {
                iv_share_img?.visibility = View.GONE
                iv_share_qrcode_img?.visibility = View.GONE
                cl_share_link?.visibility = View.VISIBLE
                iv_share_link?.setImageResource(R.drawable.ic_share_link_sel)
                EventTracker.track("分享页", "选中链接", "")
            }
        }
    }

    /**
     * 保存分享二维码到本地
     */
    private fun saveQrCodeToLocal() {
        // Decoding and saving run on the IO dispatcher, and the toast and finish switch to Main
        // because they touch the UI. A null result from save2Album is reported as a failure, and
        // the screen closes in both cases.
        CoroutineScope(Dispatchers.IO).launch {
            val saved = ImageUtils.save2Album(BitmapFactory.decodeResource(resources, R.mipmap.ic_share_qrcode_img), Bitmap.CompressFormat.PNG, true)
            withContext(Dispatchers.Main) {
                toast(if (saved != null) "保存成功" else "保存失败")
                finish()
            }
        }
    }

    /**
     * 分享图片
     * @param isShareToWechat 是否分享到微信 /true 分享到微信 /false 分享到朋友圈
     */
    private fun saveToShareImage(isShareToWechat: Boolean = true) {
        // Both branches send the same image and differ only in the target platform. The activity
        // is not finished after share().
        if (isShareToWechat) {
            ShareAction(this)
                .withMedia(UMImage(this, R.mipmap.ic_share_img))
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .share()
        } else {
            ShareAction(this)
                .withMedia(UMImage(this, R.mipmap.ic_share_img))
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .share()
        }
    }

    private fun clickToShare() {
        // Only the link branch finishes right away. The QR code branch finishes inside its
        // coroutine, and the two image shares leave the screen open.
        when (mCheckedId) {
            R.id.iv_share_qrcode -> {
                saveQrCodeToLocal()
                EventTracker.track("分享页", "保存二维码", "")
            }
            R.id.iv_share_wechat -> {
                saveToShareImage()
                EventTracker.track("分享页", "分享好友-微信", "")
            }
            R.id.iv_share_link -> {
                ClipboardUtils.copyText(AnalyticsConfig.shareLink())
                toast("复制成功")
                finish()
                EventTracker.track("分享页", "复制链接", "")

            }
            R.id.iv_share_pyq -> {
                saveToShareImage(false)
                EventTracker.track("分享页", "分享好友-朋友圈", "")
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // v is non-null here because its id matched one of these constants, so it can be
            // passed to clickShareOption.
            R.id.iv_share_wechat, R.id.iv_share_pyq, R.id.iv_share_qrcode, R.id.iv_share_link -> {
                clickShareOption(v)
            }
            R.id.tv_share_cancel -> {
                finish()
                EventTracker.track("分享页", "取消分享", "")
            }
            R.id.tv_share_comfirm -> {
                clickToShare()
            }
            // Repeats the link branch of clickToShare without requiring the link option to be
            // selected first.
            R.id.tv_copy_link -> {
                ClipboardUtils.copyText(AnalyticsConfig.shareLink())
                toast("复制成功")
                finish()
                EventTracker.track("分享页", "复制链接", "")
            }
        }
        // Reported for every click, including a null view and ids that match no branch above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
