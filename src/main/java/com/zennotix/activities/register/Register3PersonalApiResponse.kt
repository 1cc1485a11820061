/*
 * Standalone subscriber with the same outcome logic as the inline one in Register3Activity. On
 * failure it closes the dialog and finishes the given activity; on STATUS "0" it saves the
 * edit_phone text as the user ID and starts Register4Activity under CODE_REGISTER.
 */
package com.zennotix.activities.register

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.utils.RegisterPreference
import timber.log.Timber
import android.content.Intent

/**
 * The activity is used for UI calls and starting the next step, while cx is only passed to
 * ApiResponse.
 */
class Register3PersonalApiResponse(private val activity: Register3Activity, cx: Context) : ApiResponse<JsonObject>(cx) {
    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
        LoadingDialog.cancel()
        Toast.makeText(activity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
        Timber.e("Error Message: " + apiErrorModel.message)
        activity.finish()
    }

    override fun success(data: JsonObject) {
        LoadingDialog.cancel()
        Timber.e("joinMobile success: " + data)
        val status = data.get("STATUS").asString
        if (status == "0") {
            // The number is read from the view when the response arrives, so an edit made during
            // the request is what gets saved.
            RegisterPreference(activity).setUserId(activity.findViewById<EditText>(R.id.edit_phone).text.toString())

            activity.startActivityForResult(Intent(activity, Register4Activity::class.java), activity.CODE_REGISTER)
        } else {
            Toast.makeText(activity, data.get("MSG").asString, Toast.LENGTH_SHORT).show()
        }
    }
}
