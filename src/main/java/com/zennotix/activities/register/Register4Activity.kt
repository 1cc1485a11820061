/*
 * Verification-code step reached from the phone-number screen. Next sends the typed code to
 * joinMobileCode, along with the ANDROID_ID, the package name, and the USER_ID and PASSWORD stored
 * in RegisterPreference. Retry asks for confirmation, then returns RESULT_OK with a "retry" extra,
 * which the caller's inherited onActivityResult passes up before finishing itself. Resend and back
 * leave without setting a result, so the caller's base handler ignores the return and the phone
 * screen stays open.
 */
package com.zennotix.activities.register

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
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
import kotlinx.android.synthetic.main.activity_register4.*
import timber.log.Timber

class Register4Activity : RegisterBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register4)

        go_back.setOnClickListener {
            onBackPressed()
        }

        go_next.setOnClickListener {
            joinMobileCode()
        }

        go_retry.setOnClickListener {
            dialogRetry()
        }

        // Same as back: no result is set, so the caller's onActivityResult skips this return and
        // the phone-number screen remains for resending.
        go_resend.setOnClickListener {
            onBackPressed()
        }
    }

    fun dialogRetry() {
        val build = AlertDialog.Builder(this)
        build.setMessage(R.string.dialog_register_back_resend)
        build.setPositiveButton(R.string.dialog_ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                // RegisterBaseActivity checks only the extra's presence with hasExtra, not its
                // value.
                setResult(RESULT_OK, Intent().putExtra("retry", true))
                finish()
            }
        })
        build.setNegativeButton(R.string.dialog_cancel) { dialogInterface: DialogInterface, i: Int ->
            dialogInterface.dismiss()
        }
        build.show()
    }

    private fun joinMobileCode() {
        val code = edit_code.text.toString()

        // An empty field sends nothing and shows no message.
        if (code.isEmpty()) return

        LoadingDialog.show(this)

        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // USER_ID is the number Register3Activity saved when joinMobile returned STATUS "0".
        ApiClient.instance.service.joinMobileCode(android_id, AppUtil().getPackageName(this), RegisterPreference(this).getString(RegisterPreference.USER_ID), RegisterPreference(this).getString(RegisterPreference.PASSWORD), code)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        Toast.makeText(this@Register4Activity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                        // Finishing without setResult returns no OK result, so the phone step
                        // stays on screen.
                        finish()
                    }

                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        Timber.e("joinMobile success: " + data)
                        val status = data.get("STATUS").asString
                        if (status == "0") {
                            // STATUS "0" only shows the under-construction toast; this screen
                            // stays open and no result is set.
                            AppUtil().toastUnderConstruction(this@Register4Activity)
                        } else {
                            Toast.makeText(this@Register4Activity, data.get("MSG").asString, Toast.LENGTH_SHORT).show()
                        }

                    }
                })
    }
}
