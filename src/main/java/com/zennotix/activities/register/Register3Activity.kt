/*
 * Phone-number step of registration: it prefills the stored user ID and checks the number when
 * next is tapped. It then sends the number to the joinMobile endpoint, along with the device's
 * ANDROID_ID, the app package name and the stored password. A STATUS of "0" saves the number as
 * the user ID and opens Register4Activity for a result under CODE_REGISTER. The inherited
 * onActivityResult then finishes this screen when that step returns RESULT_OK.
 */
package com.zennotix.activities.register

import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.utils.AppUtil
import com.zennotix.utils.RegisterPreference
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_register3.*
import timber.log.Timber
import android.content.Intent

class Register3Activity : RegisterBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register3)

        // USER_ID is also written by a successful joinMobile below, so coming back to this step
        // shows the last accepted number.
        edit_phone.setText(RegisterPreference(this).getString(RegisterPreference.USER_ID))

        go_back.setOnClickListener {
            onBackPressed()
        }

        go_next.setOnClickListener {
            // When regexPhone rejects the text, the tap does nothing and no request is sent.
            if (AppUtil().regexPhone(edit_phone.text.toString())) {
                joinMobile()
            }
        }
    }

    private fun joinMobile() {
        LoadingDialog.show(this)

        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        // Binding to DESTROY stops a response that arrives after the activity is destroyed from
        // reaching the callbacks below.
        ApiClient.instance.service.joinMobile(android_id, AppUtil().getPackageName(this), edit_phone.text.toString(), RegisterPreference(this).getString(RegisterPreference.PASSWORD))
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        Toast.makeText(this@Register3Activity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                        // Any transport or server error closes this step rather than leaving the
                        // user here to edit and retry.
                        finish()
                    }

                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        Timber.e("joinMobile success: " + data)
                        val status = data.get("STATUS").asString
                        // Only the string "0" counts as success; any other STATUS keeps the user
                        // here and shows the server's MSG text.
                        if (status == "0") {
                            RegisterPreference(this@Register3Activity).setUserId(edit_phone.text.toString())

                            startActivityForResult(Intent(this@Register3Activity, Register4Activity::class.java), CODE_REGISTER)
                        } else {
                            Toast.makeText(this@Register3Activity, data.get("MSG").asString, Toast.LENGTH_SHORT).show()
                        }

                    }
                })
    }
}
