/*
 * Second registration step. It downloads the personal-data notice and shows the first entry's Note
 * as HTML in tv_reg. Only then does it show go_next, which opens Register3Activity for a result
 * under CODE_REGISTER. A failed request, or a response without the expected shape, closes the
 * screen, so the user cannot continue without the notice.
 */
package com.zennotix.activities.register

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Toast
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_register2.*
import timber.log.Timber

class Register2Activity : RegisterBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register2)
        go_back.setOnClickListener { onBackPressed() }
        // The request is sent on every creation of the activity, including recreation.
        personalApi()
    }

    private fun personalApi() {
        LoadingDialog.show(this)
        val observable = ApiClient.instance.service.personal().compose(NetworkScheduler.compose())
        // Bound to DESTROY so the callbacks stop once the activity is destroyed; the loading
        // dialog is cancelled in both callbacks.
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        Toast.makeText(this@Register2Activity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                        finish()
                    }

                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        Timber.e("personal success: " + data.toString())

                        try {
                            // FROM_HTML_MODE_LEGACY needs API 24 (N), so older devices use the
                            // single-argument fromHtml.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Reads Personal[0].Note. A missing key, an empty array or a value
                                // that is not a string throws, and the catch below handles it.
                                tv_reg?.text = Html.fromHtml(data.getAsJsonArray("Personal").get(0).asJsonObject.get("Note").asString, Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                tv_reg?.text = Html.fromHtml(data.getAsJsonArray("Personal").get(0).asJsonObject.get("Note").asString)
                            }
                            // go_next becomes visible and clickable only here, after the notice
                            // text is set.
                            go_next.visibility = View.VISIBLE
                            go_next.setOnClickListener {
                                startActivityForResult(Intent(this@Register2Activity, Register3Activity::class.java), CODE_REGISTER)
                            }
                        } catch (e: Exception) {
                            finish()
                        }

                    }
                })
    }
}
