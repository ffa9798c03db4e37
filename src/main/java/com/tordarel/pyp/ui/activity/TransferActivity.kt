/*
 * Forwards all extras from its launching intent to MainGameActivity, then finishes, so it does not
 * stay in the back stack.
 */
package com.tordarel.pyp.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class TransferActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, MainGameActivity::class.java)
        intent.putExtras(getIntent())//传递数据
        startActivity(intent)
        finish()
    }
}
