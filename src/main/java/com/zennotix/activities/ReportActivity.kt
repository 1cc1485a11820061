/*
 * Lets the user pick one of four report reasons and submit a report against another member. The
 * chosen reason is kept in selectNumber, which selectReport updates while swapping the row icons.
 * The send button opens a confirmation dialog, and only its OK button calls reportApi. reportApi
 * posts the device, package, stored member id, target TMEMID, reason and current date. It always
 * shows the server's message and closes the screen only when STATUS is "0".
 */
package com.zennotix.activities

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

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

import kotlinx.android.synthetic.main.activity_report.*

import timber.log.Timber

class ReportActivity : RxAppCompatActivity() {

    /**
     * Target member id, filled from the "TMEMID" intent extra in onCreate and sent as the reported
     * member by reportApi.
     */
    lateinit var TMEMID: String
    /**
     * Reason code from 1 to 4; it starts at 1, so sending without tapping any row reports reason
     * 1.
     */
    var selectNumber = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        TMEMID = intent.getStringExtra("TMEMID")
        go_back.setOnClickListener {
            onBackPressed()
        }

        ll_q1.setOnClickListener {
            selectReport(1)
        }
        ll_q2.setOnClickListener {
            selectReport(2)
        }
        ll_q3.setOnClickListener {
            selectReport(3)
        }
        ll_q4.setOnClickListener {
            selectReport(4)
        }

        // Cancel only dismisses the dialog, so nothing is sent until OK is pressed.
        tv_sent.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.dialog_remind_title)
                    .setMessage(R.string.report_check)
                    .setPositiveButton(R.string.dialog_ok) { dialog, which ->
                        reportApi()
                    }
                    .setNeutralButton(R.string.dialog_cancel) { dialog, which ->
                        dialog.dismiss()
                    }
                    .show()
        }
    }

    // 選擇報表更新
    private fun selectReport(select: Int) {
        // Tapping the already chosen row does nothing. Example: with selectNumber 1, tapping row 3
        // sets iv_q1 to not_selected, sets iv_q3 to select and stores 3.
        if (selectNumber != select) {
            // reset report
            when (selectNumber) {
                1 -> iv_q1.setImageResource(R.drawable.not_selected)
                2 -> iv_q2.setImageResource(R.drawable.not_selected)
                3 -> iv_q3.setImageResource(R.drawable.not_selected)
                4 -> iv_q4.setImageResource(R.drawable.not_selected)
            }

            // update new select
            when (select) {
                1 -> iv_q1.setImageResource(R.drawable.select)
                2 -> iv_q2.setImageResource(R.drawable.select)
                3 -> iv_q3.setImageResource(R.drawable.select)
                4 -> iv_q4.setImageResource(R.drawable.select)
            }
            // update new selectNumber
            selectNumber = select
        }
    }

    // 檢舉/檢舉回報
    fun reportApi() {
        // Both the failure and the success callbacks cancel this loading dialog, so it never stays
        // up after a response.
        LoadingDialog.show(this)
        ApiClient.instance.service.report( AppUtil().deviceID(this),
                AppUtil().getPackageName(this),
                AppPreference(this).getStringMEMID(),
                TMEMID,
                selectNumber.toString(),
                AppUtil().getCurrentDate())
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        Toast.makeText(this@ReportActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: ${apiErrorModel.message}")
                    }

                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        // MSG is shown for every response. Only STATUS "0" finishes the activity,
                        // and any other status leaves the screen open to try again.
                        Toast.makeText(this@ReportActivity, data["MSG"].asString, Toast.LENGTH_SHORT).show()
                        if (data["STATUS"].asString == "0") {
                            Timber.e("success Message: ${data["MSG"]}")
                            finish()
                        }
                    }
                })
    }
}
