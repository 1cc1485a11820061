/*
 * First registration step. It checks the phone and password fields with AppUtil's regex helpers,
 * saves both to RegisterPreference, and opens Register2Activity for a result under
 * CODE_REGISTER_1.
 */
package com.zennotix.activities.register

import android.content.Intent
import android.os.Bundle
import com.zennotix.R
import com.zennotix.dialogs.NoticeDialog
import com.zennotix.utils.AppUtil
import com.zennotix.utils.RegisterPreference
import kotlinx.android.synthetic.main.activity_register1.*

class Register1Activity : RegisterBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register1)
        go_back.setOnClickListener { onBackPressed() }
        go_next.setOnClickListener {
            // Each failed check shows a notice and returns from the click handler, so nothing is
            // saved and no screen opens.
            if (AppUtil().regexPhone(edit_phone.text.toString()).not()) {
                val message = getString(R.string.hint_login_username)
                NoticeDialog.show(this@Register1Activity, message)
                return@setOnClickListener
            }

            if (AppUtil().regexPwd(edit_pass.text.toString()).not()) {
                val message = getString(R.string.hint_login_username)
                NoticeDialog.show(this@Register1Activity, message)
                return@setOnClickListener
            }

            // The pair is stored only after both checks pass.
            RegisterPreference(this).setUserIdPwd(edit_phone.text.toString(), edit_pass.text.toString())

            startActivityForResult(Intent(this@Register1Activity, Register2Activity::class.java), CODE_REGISTER_1)
        }
    }
}
