/*
 * Fills a membership summary using only values stored in AppPreference, with no network request.
 * It reformats the creation, authorisation and last-login dates through changeDateFormat. It maps
 * the auth flag to a yes/no string.
 */
package com.zennotix.activities.profile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zennotix.R
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import kotlinx.android.synthetic.main.activity_membership_info.*

class MembershipInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_membership_info)

        go_back.setOnClickListener {
            onBackPressed()
        }

        val id = AppPreference(this).getString(AppPreference.USER_ID)
        tv_id.setText(id)

        val credate = AppPreference(this).getString(AppPreference.CREDATE)
        tv_credate.setText(AppUtil().changeDateFormat(credate, "yyyy/MM/dd"))

        val authdate = AppPreference(this).getString(AppPreference.AUTHDATE)
        tv_authdate.setText(AppUtil().changeDateFormat(authdate, "yyyy/MM/dd"))

        val isauth = AppPreference(this).getString(AppPreference.ISAUTH)
        // Only the value "1" counts as authorised; an empty or any other value shows the "no"
        // text.
        tv_auth.setText(if (isauth == "1") R.string.bar_button_auth_yes else R.string.bar_button_auth_no)

        val authenddate = AppPreference(this).getString(AppPreference.AUTHENDDATE)
        // The end-date line is filled only when a value is stored. It appends a remaining-days
        // text built from getCountDay into membership_lastdate. An empty value leaves the view
        // untouched.
        if (authenddate.length > 0) {
            tv_authenddate.setText(AppUtil().changeDateFormat(authenddate, "yyyy/MM/dd") + getString(R.string.membership_lastdate, AppUtil().getCountDay(authenddate)))
        }

        val lslogindate = AppPreference(this).getString(AppPreference.LSLOGINDATE)
        // This pattern puts the time on a second line, with a 12-hour clock and the am/pm marker
        // before it.
        tv_lslogindate.setText(AppUtil().changeDateFormat(lslogindate, "yyyy/MM/dd \na hh:mm:ss"))
    }
}
