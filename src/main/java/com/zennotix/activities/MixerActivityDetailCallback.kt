/*
 * Handles the campaign-detail response as a standalone ApiResponse, with the same steps as the
 * inline callback in MixerActivity.getActivityDetail. It writes the picture and CONTENTS text
 * straight into the given activity's photoView and tvMsg. It also cancels a LoadingDialog that the
 * caller is expected to have shown. On failure it shows the error message as a toast.
 */
package com.zennotix.activities

import android.content.Context
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import kotlinx.android.synthetic.main.activity_mixer.*
import timber.log.Timber

/**
 * 複利活動詳情
 */


class MixerActivityDetailCallback(private val activity: MixerActivity,context: Context) : ApiResponse<JsonObject>(context) {

    override fun success(data: JsonObject) {
        LoadingDialog.cancel()
        Timber.e("activedetail success: ${data.toString()}")

        Glide.with(activity).load(data.get("PIC").asString).into(activity.photoView)

        // An empty CONTENTS leaves tvMsg untouched, so its layout visibility stays as it was.
        if (data.get("CONTENTS").asString.length>0){
            activity.tvMsg.setText(data.get("CONTENTS").asString)
            activity.tvMsg.visibility = View.VISIBLE
        }

    }

    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
        LoadingDialog.cancel()
        Toast.makeText(activity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
        Timber.e("Error Message: ${apiErrorModel.message}")
    }
}
