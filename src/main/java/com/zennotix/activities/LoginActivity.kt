/*
 * Runs the login screen. On start, a saved logged-in flag makes it resend the stored account and
 * password through the same request a button tap uses; otherwise it hides rl_portal so the form
 * shows. Tapping go_login checks the phone and password with AppUtil before calling loginApi, and
 * the other two buttons open password reset and the first registration step. loginApi shows
 * LoadingDialog and sends the request, bound to the activity's destroy event. Its callbacks cancel
 * the dialog, then either save the login and open MainActivity, or clear the logged-in flag and
 * show the message, reading autoLogin to decide whether the form is still hidden.
 */
package com.zennotix.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.activities.register.Register1Activity
import com.zennotix.dialogs.NoticeDialog
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.network.response.LoginResponse
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import kotlinx.android.synthetic.main.activity_login.*

import timber.log.Timber

class LoginActivity : RxAppCompatActivity() {
    /**
     * Set only in onCreate when a saved login is replayed; the response callbacks read it to
     * decide whether rl_portal still needs hiding.
     */
    var autoLogin: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // When a saved login exists, rl_portal stays visible while the stored credentials are
        // sent.
        if (AppPreference(this@LoginActivity).isLogin()) {
            autoLogin = true
            loginApi(
                AppPreference(this@LoginActivity).getString(AppPreference.USER_ID),
                AppPreference(this@LoginActivity).getString(AppPreference.PASSWORD)
            )
        } else {
            rl_portal.visibility = View.GONE
        }

        // Fills both fields from the stored values so the user can log in again without retyping.
        if(AppPreference(this@LoginActivity).isRemember()){
            edit_phone.setText(AppPreference(this@LoginActivity).getString(AppPreference.USER_ID))
            edit_pass.setText(AppPreference(this@LoginActivity).getString(AppPreference.PASSWORD))
            remember?.isSelected=true;
            remember?.toggle();
        }

        go_login.setOnClickListener(object: View.OnClickListener {
            override fun onClick(it:View){
                // The request is sent only when both checks pass; either failing check shows a
                // notice and returns without a request.
                if(!AppUtil().regexPhone(edit_phone.text.toString())){
                    NoticeDialog.show(this@LoginActivity, getString(R.string.hint_login_username))
                    return
                }
                if(!AppUtil().regexPwd(edit_pass.text.toString())){
                    NoticeDialog.show(this@LoginActivity, getString(R.string.hint_login_username))
                    return
                }

                loginApi(
                    edit_phone.text.toString(),
                    edit_pass.text.toString()
                )
            }
        })

        go_forget.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                startActivity(Intent(this@LoginActivity, ForgotPasswordActivity::class.java))
            }
        })

        go_register.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                startActivity(Intent(this@LoginActivity, Register1Activity::class.java))
            }
        })

    }

    private fun loginApi(account: String?, password: String?) {
        // Returns with no dialog or request when either value is null or empty; after this check
        // both can be passed on as non-null.
        if(account.isNullOrEmpty() || password.isNullOrEmpty()) return;

        LoadingDialog.show(this@LoginActivity)
        ApiClient.instance.service.login(
            AppUtil().deviceID(this@LoginActivity), AppUtil().getPackageName(this@LoginActivity),
            account,password,"0","0","0",""
        )
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this@LoginActivity, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<LoginResponse>(this@LoginActivity) {
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()
                    Toast.makeText(this@LoginActivity, apiErrorModel.message, Toast.LENGTH_SHORT)
                        .show()
                    Timber.e("Error Message: " + apiErrorModel.message)
                    // As for a refused login, a failed auto login uncovers the form.
                    if (autoLogin) {
                        rl_portal.visibility = View.GONE
                    }
                    // Clearing the flag makes the next launch show the form instead of replaying
                    // the stored credentials.
                    AppPreference(this@LoginActivity).isLogin(false)
                }

                override fun success(data: LoginResponse) {
                    LoadingDialog.cancel()
                    Timber.e("login success: " + data.toString())
                    // Only STATUS "0" counts as a successful login; any other value is treated
                    // like a refusal, and MSG is shown.
                    if (data.STATUS.equals("0")) {
                        AppPreference(this@LoginActivity).setLoginData(data)
                        AppPreference(this@LoginActivity).setUserId(account)
                        AppPreference(this@LoginActivity).setPassword(password)
                        // Saves the checkbox state together with the account and password just
                        // used.
                        AppPreference(this@LoginActivity).setISOK(remember.isChecked)
                        AppPreference(this@LoginActivity).isLogin(true)
                        // All preferences are written before leaving, so the next onCreate finds
                        // isLogin true.
                        startMainPage()
                    } else {
                        if (autoLogin) {
                            rl_portal.visibility = View.GONE
                        }
                        AppPreference(this@LoginActivity).isLogin(false)
                        Toast.makeText(this@LoginActivity, data.MSG, Toast.LENGTH_SHORT).show()
                    }
                }

            })
    }

    fun startMainPage(){
        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
        // finish removes this screen, so going back from MainActivity does not return to the login
        // form.
        finish()
    }
}
