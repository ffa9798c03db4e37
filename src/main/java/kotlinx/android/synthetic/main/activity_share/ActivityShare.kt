// The views of res/layout/activity_share.xml by id, in the form the removed Kotlin synthetic-view
// plugin gave them.
package kotlinx.android.synthetic.main.activity_share

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tordarel.pyp.R

/**
 * Each getter looks the view up again on every read, so it needs the activity_share layout to be
 * set first, and repeated uses are best kept in a local.
 */
val Activity.tv_share_link: TextView get() = findViewById(R.id.tv_share_link)
val Activity.iv_share_wechat: ImageView get() = findViewById(R.id.iv_share_wechat)
val Activity.iv_share_pyq: ImageView get() = findViewById(R.id.iv_share_pyq)
val Activity.iv_share_qrcode: ImageView get() = findViewById(R.id.iv_share_qrcode)
val Activity.iv_share_link: ImageView get() = findViewById(R.id.iv_share_link)
/**
 * iv_share_img, iv_share_qrcode_img, cl_share_link and tv_share_cancel are exposed as plain View,
 * so ImageView or TextView calls need a cast.
 */
val Activity.iv_share_img: View get() = findViewById(R.id.iv_share_img)
val Activity.iv_share_qrcode_img: View get() = findViewById(R.id.iv_share_qrcode_img)
val Activity.cl_share_link: View get() = findViewById(R.id.cl_share_link)
val Activity.tv_share_cancel: View get() = findViewById(R.id.tv_share_cancel)
/**
 * The id is spelled tv_share_comfirm and must match the layout id exactly.
 */
val Activity.tv_share_comfirm: TextView get() = findViewById(R.id.tv_share_comfirm)
val Activity.tv_copy_link: View get() = findViewById(R.id.tv_copy_link)
