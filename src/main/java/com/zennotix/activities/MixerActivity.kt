/*
 * Shows the details of one campaign item handed over as a JSON string in the "data" extra, and
 * lets the user apply for it with the "email" extra. onCreate parses the extras, wires the buttons
 * and calls getActivityDetail, which loads the picture and text from the server. Tapping btnNext
 * opens confirmDialog, and only its positive button runs submit. Both requests read "ID" from
 * dataObject, so dataObject must be parsed first. Each request shows LoadingDialog beforehand and
 * cancels it in both success and failure.
 */
package com.zennotix.activities

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.gson.Gson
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
import kotlinx.android.synthetic.main.activity_mixer.*
import timber.log.Timber

/**
 * 複利活動詳情
 */


class MixerActivity : RxAppCompatActivity() {

    /**
     * Assigned in onCreate before any request runs; because it is lateinit, reading it earlier
     * throws instead of returning null.
     */
    lateinit var dataObject: JsonObject
    var email  : String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mixer)

        // The parsed object must hold "ID" for both requests and "MESSAGE" for the confirmation
        // dialog, or the later get(...).asString calls fail.
        dataObject = Gson().fromJson(intent.getStringExtra("data"), JsonObject::class.java)
        // Kept only to be sent as the last argument of activesubmit.
        email =  intent.getStringExtra("email")

        Timber.e(dataObject.toString())

        go_back.setOnClickListener { onBackPressed() }

        // Runs after dataObject is set, since the request takes its "ID".
        getActivityDetail()

        btnNext.setOnClickListener {
            confirmDialog()
        }
    }

    /**
     * 活動詳情
     */
    fun getActivityDetail() {
        LoadingDialog.show(this)

        // bindUntilEvent ends the subscription on DESTROY, so neither callback touches the views
        // of a destroyed activity.
        ApiClient.instance.service.activedetail(
            AppUtil().deviceID(this),
            AppUtil().getPackageName(this),
            AppPreference(this).getStringLOGINKEY(),
            AppPreference(this).getStringMEMID(),
            "0", "0", "0",
            dataObject.get("ID").asString)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this@MixerActivity, ActivityEvent.DESTROY).subscribe(object : ApiResponse<JsonObject>(this) {

                override fun success(data: JsonObject) {
                    LoadingDialog.cancel()
                    Timber.e("activedetail success: ${data.toString()}")

                    Glide.with(this@MixerActivity).load(data.get("PIC").asString).into(photoView)

                    // tvMsg becomes visible only for a non-empty CONTENTS; an empty string leaves
                    // it in its layout state.
                    if (data.get("CONTENTS").asString.length>0){
                        tvMsg.setText(data.get("CONTENTS").asString)
                        tvMsg.visibility = View.VISIBLE
                    }

                }

                // The loading dialog is cancelled here too; otherwise a failed request would leave
                // it on screen.
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()
                    Toast.makeText(this@MixerActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    Timber.e("Error Message: ${apiErrorModel.message}")
                }
            })
    }

    /**
     * 申請複利
     */
    fun submit() {
        LoadingDialog.show(this)

        ApiClient.instance.service.activesubmit(
            AppUtil().deviceID(this),
            AppUtil().getPackageName(this),
            AppPreference(this).getStringLOGINKEY(),
            AppPreference(this).getStringMEMID(),
            "0", "0", "0",
            dataObject.get("ID").asString,email)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this@MixerActivity, ActivityEvent.DESTROY).subscribe(object : ApiResponse<JsonObject>(this) {

                // The server reply drives the result dialog: MSG is its text and STATUS decides
                // what OK does.
                override fun success(data: JsonObject) {
                    LoadingDialog.cancel()
                    Timber.e(data.toString())

                    val builder = AlertDialog.Builder(this@MixerActivity)
                    builder.setTitle(R.string.dialog_title)
                    builder.setMessage(data.get("MSG").asString)
                    builder.setPositiveButton(R.string.dialog_ok) { dialog, id ->
                        if (data.get("STATUS").asString.equals("0")){
                            this@MixerActivity.finish()

                        }else{
                            dialog.dismiss()
                        }

                    }
                    builder.show()
                }

                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()
                    Toast.makeText(this@MixerActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    Timber.e("Error Message: ${apiErrorModel.message}")
                }
            })
    }

    /**
     * 申請複利
     */
    fun confirmDialog(){
        // Acts as a confirmation gate: it shows the item's own MESSAGE, and cancelling only
        // dismisses the dialog without sending anything.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.dialog_title)
        builder.setMessage(dataObject.get("MESSAGE").asString)
        builder.setPositiveButton(R.string.dialog_ok) { dialog, id ->
            submit()
        }
        builder.setNegativeButton(R.string.dialog_cancel) { dialog, id ->
            dialog.dismiss()
        }
        builder.show()
    }



}
