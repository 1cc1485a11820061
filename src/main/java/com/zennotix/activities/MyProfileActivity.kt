/*
 * Profile menu screen with two entries. The preview opens MemberDetailActivity for the logged-in
 * member, passing that member's id as "TMEMID" and the PROFILE label number. Membership info opens
 * MembershipInfoActivity with no extras.
 */
package com.zennotix.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zennotix.R
import com.zennotix.utils.AppPreference
import com.zennotix.utils.LabelNum
import kotlinx.android.synthetic.main.activity_my_profile.*

class MyProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)
        onClickInit()
    }

    // Must run after setContentView, because the synthetic view references resolve against that
    // layout.
    fun onClickInit(){
        go_back.setOnClickListener { onBackPressed() }
        tv_profile_preview.setOnClickListener {
            startActivity(Intent(this,MemberDetailActivity::class.java)
                .putExtra("TMEMID", AppPreference(this).getStringMEMID())
                .putExtra("label", LabelNum.PROFILE.num))
        }
        tv_membership_info.setOnClickListener { startActivity(Intent(this,MembershipInfoActivity::class.java)) }
    }
}
