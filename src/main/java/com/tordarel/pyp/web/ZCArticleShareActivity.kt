/*
 * Shows a share offer built from intent extras and opens the share page on tap.
 */
package com.tordarel.pyp.web

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.tordarel.pyp.R
import com.tordarel.pyp.base.BaseActivity
import com.tordarel.pyp.ui.activity.ShareActivity

/**
 * The article-share offer the game opens with the reward for sharing ("reward", "unit"); sharing
 * itself goes through the share page.
 */
class ZCArticleShareActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_zc_article_share

    override fun init(savedInstanceState: Bundle?) {
        // Missing extras show as 0 with no unit; e.g. reward 50 and no unit give a text ending in
        // 50.
        val reward = intent.getIntExtra("reward", 0)
        val unit = intent.getStringExtra("unit") ?: ""
        findViewById<TextView>(R.id.tv_article_reward).text = "分享文章可得 $reward$unit"
        findViewById<TextView>(R.id.tv_article_share).setOnClickListener {
            startActivity(Intent(this, ShareActivity::class.java))
            // Finishing here means back from the share page skips this offer.
            finish()
        }
    }
}
