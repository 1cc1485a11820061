/*
 * Handles a sticker category API response by closing the shared LoadingDialog and logging the
 * outcome. Both callbacks cancel the dialog before logging, so it closes whether the request
 * succeeded or failed.
 */
package com.zennotix.activities.chat

import android.content.Context
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import timber.log.Timber

class PicCategoryResponse(private val activity: ChatActivity, context: Context) : ApiResponse<JsonObject>(context) {
    override fun success(data: JsonObject) {
        LoadingDialog.cancel()
        Timber.e("picCategory success: $data")
    }

    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
        LoadingDialog.cancel()
        Timber.e("Error Message: " + apiErrorModel.message)
    }
}
