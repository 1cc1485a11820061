/*
 * Sends a password-reset request for the entered email and shows the server's reply. go_back
 * leaves the screen and go_next calls forgotPwd. forgotPwd returns silently if the email field is
 * empty; otherwise it shows a loading dialog and calls forget with the device ID, package name and
 * email. The call is tied to the activity's DESTROY event, and both callbacks cancel the dialog
 * and show a toast.
 */
package com.zennotix.activities

import android.os.Bundle
import android.provider.Settings
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.network.response.BaseResponse
import com.zennotix.utils.AppUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import timber.log.Timber

class ForgotPasswordActivity : RxAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        findViewById<ImageView>(R.id.go_back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.go_next).setOnClickListener { forgotPwd() }
    }

    /**
     * The field is read twice, once for this check and once for the request. Only emptiness is
     * tested, so a value of just spaces gets through.
     */
    fun forgotPwd(){
        if (findViewById<EditText>(R.id.edit_email).text.toString().isEmpty()){
            return
        }

        LoadingDialog.show(this)
        // Uses the platform's ANDROID_ID secure setting as the device identifier for this request.
        val deviceID: String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        ApiClient.instance.service
            .forget(deviceID, AppUtil().getPackageName(this), findViewById<EditText>(R.id.edit_email).text.toString())
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<BaseResponse>(this) {
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()
                    Toast.makeText(this@ForgotPasswordActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    Timber.e("Error Message: " + apiErrorModel.message)
                }

                override fun success(data: BaseResponse) {
                    LoadingDialog.cancel()
                    Timber.e("forget success: $data")

                    // The screen stays open after success; the only feedback is the text returned
                    // by getMSG.
                    Toast.makeText(this@ForgotPasswordActivity, data.MSG, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
