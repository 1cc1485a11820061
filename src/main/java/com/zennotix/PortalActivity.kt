/*
 * Entry screen that immediately opens the login screen and finishes itself.
 */
package com.zennotix

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zennotix.activities.LoginActivity

class PortalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portal)
        supportActionBar?.hide()
        startLogin()
    }

    fun startLogin() {
        Intent(this@PortalActivity, LoginActivity::class.java).let {
            startActivity(it)
            // Finishing removes this activity from the back stack, so Back from login does not
            // return here.
            finish()
        }
    }
}
