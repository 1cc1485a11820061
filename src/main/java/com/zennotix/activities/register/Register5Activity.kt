/*
 * Shows the activity_register5 layout only; as a plain AppCompatActivity it skips
 * RegisterBaseActivity's result handling.
 */
package com.zennotix.activities.register

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zennotix.R

class Register5Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register5)
    }
}
