/*
 * Lets the signed-in user set a new password. onCreate shows the stored user ID and wires the back
 * and next buttons. checkPwd validates the two entry fields and only then calls changePwd.
 * changePwd sends device, login and stored-password data plus the new value to the server. A
 * STATUS of "0" saves the new password locally and closes the screen; any other status only shows
 * the server's MSG.
 */
package com.zennotix.activities.profile

import android.os.Bundle
import android.widget.Toast
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_change_password.*
import timber.log.Timber

class ChangePasswordActivity : RxAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        go_back.setOnClickListener {
            onBackPressed()
        }

        // The ID shown here comes from local preferences, not from any server call.
        val id = AppPreference(this).getString(AppPreference.USER_ID)
        tv_id.setText(id)

        go_next.setOnClickListener {
            checkPwd()
        }

    }

    /**
     * Checks run in order: both fields filled, then both at least 4 characters, then equal. The
     * first failing check picks the toast, so "abc"/"abc" gets the length error and "abcd"/"abce"
     * gets the mismatch error.
     */
    private fun checkPwd(){
        val newpass = et_new.text.toString()
        val checknewpass = et_new_check.text.toString()
        if(newpass!="" && checknewpass!=""){
            if(newpass.length>=4 && checknewpass.length>=4){
                if(newpass==checknewpass){
                    changePwd(newpass)
                }else{
                    Toast.makeText(this,R.string.password_change_new_pass_error,Toast.LENGTH_SHORT).show()
                }
            }else{
                Toast.makeText(this,R.string.password_change_pass_length_error,Toast.LENGTH_SHORT).show()
            }
        }else{
            Toast.makeText(this,R.string.password_change_no_pass_error,Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Sends the currently stored password alongside the new one, with the two "0" arguments passed
     * as fixed values; the loading dialog shown here is cancelled in both callbacks.
     */
    fun changePwd(pwd: String) {
        LoadingDialog.show(this)

        val observable = ApiClient.instance.service.changePwd(
                AppUtil().deviceID(this),
                AppUtil().getPackageName(this),
                AppPreference(this).getStringLOGINKEY(),
                AppPreference(this).getStringMEMID(),
                AppPreference(this).getISOK(),
                "0",
                "0",
                AppPreference(this).getString(AppPreference.PASSWORD),
                pwd
        )
                .compose(NetworkScheduler.compose())
        // bindUntilEvent ends the subscription when the activity is destroyed, so the callbacks no
        // longer run on a finished screen.
        observable
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()

                        Timber.e("changePwd success: " + data)

                        // The reply carries STATUS and MSG, and MSG is shown to the user whatever
                        // the status is.
                        val STATUS = data["STATUS"]
                        val MSG = data["MSG"]
                        Toast.makeText(this@ChangePasswordActivity,MSG.asString, Toast.LENGTH_SHORT).show()

                        // Only status "0" updates the stored password and closes the screen; any
                        // other status leaves the fields in place for another try.
                        if (STATUS.asString == "0") {
                            AppPreference(this@ChangePasswordActivity).setPassword(pwd)
                            finish()
                            return
                        }
                    }

                    // On failure the stored password stays unchanged and the dialog is dismissed
                    // before the error is shown.
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        Toast.makeText(this@ChangePasswordActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                    }
                })
    }
}
