/*
 * Shows the member card by calling the member API as soon as the screen is created. It fills the
 * ID, name and creation date once the reply arrives. The loading dialog is opened before the
 * request and cancelled in both the success and failure callbacks. The subscription is bound to
 * the activity's DESTROY event.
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
import kotlinx.android.synthetic.main.activity_member_card.*
import timber.log.Timber

class MemberCardActivity : RxAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_card)

        go_back.setOnClickListener {
            onBackPressed()
        }
        // Runs right after the layout is set, because the success callback writes into its views.
        icMemberApi()
    }

    /**
     * Sends only device, package and login identifiers plus two fixed "0" values; no user input is
     * involved.
     */
    fun icMemberApi() {
        LoadingDialog.show(this)

        val observable = ApiClient.instance.service.icMemberApi(
                AppUtil().deviceID(this),
                AppUtil().getPackageName(this),
                AppPreference(this).getStringLOGINKEY(),
                AppPreference(this).getStringMEMID(),
                AppPreference(this).getISOK(),
                "0",
                "0"
        )
                .compose(NetworkScheduler.compose())
        observable
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()

                        Timber.e("icMemberApi success: " + data)


                        // The ID still comes from local preferences; only the name and date come
                        // from the response.
                        val id = AppPreference(this@MemberCardActivity).getString(AppPreference.USER_ID)
                        tv_id.setText(id)
                        // FIRSTNAME and CNAME are joined with no separator, so "Lee" and "Ann"
                        // would show as "LeeAnn".
                        tv_name.setText(data["FIRSTNAME"].asString+data["CNAME"].asString)
                        tv_date.setText(data["CreateDate"].asString)
                    }

                    // On failure the card fields keep whatever the layout shows by default.
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        Toast.makeText(this@MemberCardActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                    }
                })
    }

}
