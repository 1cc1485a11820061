/*
 * Shows the member's profile menu and two settings checkboxes. ck_sound is stored only on the
 * device. ck_msg is sent to the server by settingApi, and it is saved as isPush only when the
 * reply's STATUS is "0". Both boxes are restored from AppPreference before their listeners are
 * attached, so restoring them sends no request and writes no preference. When a push change is
 * rejected, isErrorChange is raised and refreshPushCheckBox resets the box.
 */
package com.zennotix.activities.profile

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.BaseActivity
import com.zennotix.R
import com.zennotix.activities.MemberDetailActivity
import com.zennotix.dialogs.NoticeDialog
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.zennotix.utils.LabelNum
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_my_profile.*
import timber.log.Timber

class MyProfileActivity : BaseActivity() {

    // Set when the push checkbox is reset after a failed request, so that change event is not sent again
    var isErrorChange: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)
        onClickInit()
        setCheckBoxDefault()
    }

    fun setCheckBoxDefault() {
        if (AppPreference(this).isChatSound()) {
            ck_sound?.apply {
                isSelected = true
                toggle()
            }
        }
        refreshPushCheckBox()
        // Every ck_msg change lands here, whether it comes from the user or from
        // refreshPushCheckBox. A user change becomes the selected state that settingApi sends; a
        // change caused by an error reset clears the flag once and sends nothing.
        ck_msg?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isErrorChange) {
                buttonView.isSelected = isChecked
                settingApi()
            } else {
                isErrorChange = false
            }
        }
        // Sound needs no server call, so the new checked state is written straight to
        // AppPreference.
        ck_sound?.setOnCheckedChangeListener { buttonView, isChecked ->
            AppPreference(this@MyProfileActivity).setIsChatSound(ck_sound.isChecked)
        }
    }

    /**
     * Copies the stored push flag into isSelected and the checked state. Once the listener is
     * attached, a change of the checked state fires the ck_msg listener.
     */
    fun refreshPushCheckBox() {
        ck_msg?.apply {
            isSelected = AppPreference(this@MyProfileActivity).isPush()
            isChecked = isSelected
        }
    }

    fun onClickInit() {
        go_back.setOnClickListener { onBackPressed() }
        go_modify.setOnClickListener {
            startActivity(MemberModifyActivity::class.java)
        }
        // Opens MemberDetailActivity for the logged-in member's own id, with the PROFILE label and
        // no transition animation.
        tv_profile_preview.setOnClickListener {
            startActivity(Intent(this@MyProfileActivity, MemberDetailActivity::class.java)
                .putExtra("TMEMID", AppPreference(this@MyProfileActivity).getStringMEMID())
                .putExtra("label", LabelNum.PROFILE.num)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            )
        }
        tv_membership_info.setOnClickListener {
            startActivity(MembershipInfoActivity::class.java)
        }
        tv_member_card.setOnClickListener {
            // The member card opens only when AppPreference reports isAuth; otherwise a notice
            // with the auth error text is shown.
            if (AppPreference(this@MyProfileActivity).isAuth()) {
                startActivity(MemberCardActivity::class.java)
            } else {
                val message = getString(R.string.dialog_auth_error_message)
                NoticeDialog.show(this@MyProfileActivity, message)
            }
        }
        tv_password_changer.setOnClickListener {
            startActivity(ChangePasswordActivity::class.java)
        }
    }

    /**
     * Shows the loading dialog and posts the device id, package name, login key, member id, the
     * stored isok and isgps values, and the push choice.
     */
    private fun settingApi() {
        LoadingDialog.show(this)
        // The push value is "1" when ck_msg.isSelected is true, else "0"; the checked state itself
        // is not what is sent.
        val observable = ApiClient.instance.service
                .setting(
                        AppUtil().deviceID(this@MyProfileActivity),
                        AppUtil().getPackageName(this@MyProfileActivity),
                        AppPreference(this).getStringLOGINKEY(),
                        AppPreference(this).getStringMEMID(),
                        AppPreference(this@MyProfileActivity).getISOK(),
                        AppPreference(this@MyProfileActivity).getISGPS(),
                        if (ck_msg.isSelected) {
                            "1"
                        } else {
                            "0"
                        })
                .compose(NetworkScheduler.compose())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        Toast.makeText(this@MyProfileActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                        // The flag must be set before refreshPushCheckBox, because the change
                        // inside it fires the listener at once. Without the flag, the reset would
                        // send another request.
                        isErrorChange = true
                        refreshPushCheckBox()
                    }

                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        Timber.e("changePwd success: " + data)

                        val message = data["MSG"].asString
                        Toast.makeText(this@MyProfileActivity, message, Toast.LENGTH_SHORT).show()
                        val status = data["STATUS"].asString
                        // STATUS "0" means the change was accepted, and the selected state becomes
                        // the stored isPush. Any other status reverts the checkbox the same way a
                        // failure does.
                        if (status == "0") {
                            AppPreference(this@MyProfileActivity).setIsPush(ck_msg.isSelected)
                        } else {
                            isErrorChange = true
                            refreshPushCheckBox()
                        }
                    }
                })
    }

}
