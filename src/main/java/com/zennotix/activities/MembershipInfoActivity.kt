/*
 * Shows the signed-in member's stored account details, all read from AppPreference once in
 * onCreate, with each date reformatted through AppUtil.changeDateFormat. Nothing is fetched or
 * refreshed after creation.
 */
package com.zennotix.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zennotix.R
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil

class MembershipInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_membership_info)
        findViewById<ImageView>(R.id.go_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_id).text = AppPreference(this).getString(AppPreference.USER_ID)
        findViewById<TextView>(R.id.tv_credate).text = AppUtil().changeDateFormat(AppPreference(this).getString(AppPreference.CREDATE), "yyyy/MM/dd")
        findViewById<TextView>(R.id.tv_authdate).text = AppUtil().changeDateFormat(AppPreference(this).getString(AppPreference.AUTHDATE), "yyyy/MM/dd")
        findViewById<TextView>(R.id.tv_auth).text = getString(
            if (AppPreference(this).getString(AppPreference.ISAUTH) == "1") {
                R.string.bar_button_auth_no
            } else {
                R.string.bar_block
            }
        )

        val authenddate = AppPreference(this).getString(AppPreference.AUTHENDDATE)
        // This row is filled only when an end date is stored. Otherwise it keeps the layout's own
        // text. The day count from getCountDay is formatted into label_mydata_opensound and
        // appended after the date.
        if (authenddate.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_authenddate).text = AppUtil().changeDateFormat(authenddate, "yyyy/MM/dd") + getString(
                R.string.label_mydata_opensound, AppUtil().getCountDay(authenddate)
            )
        }

        // The pattern puts the time on a second line, using a 12-hour clock with the AM/PM marker.
        findViewById<TextView>(R.id.tv_lslogindate).text =
            AppUtil().changeDateFormat(AppPreference(this).getString(AppPreference.LSLOGINDATE), "yyyy/MM/dd \na hh:mm:ss")
    }
}
