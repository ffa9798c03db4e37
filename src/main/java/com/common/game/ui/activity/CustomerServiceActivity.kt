/*
 * Only sets the layout. The navigation host inside it creates and restores the fragment, so this
 * class holds no state and needs no extra steps when it is recreated.
 */
package com.common.game.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.common.game.R

/**
 * Hosts the customer-service screen: a NavHostFragment whose only destination is
 * CustomerServiceFragment (res/navigation/nav_customer_service.xml).
 */
class CustomerServiceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
    }
}
