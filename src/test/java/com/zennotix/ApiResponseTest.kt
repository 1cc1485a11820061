/*
 * Tests how ApiResponse turns a Retrofit HttpException into the failure callback's status and
 * ApiErrorModel, by calling onError directly with a built error response. A second test checks
 * that a LoadingDialog shown on a screen is no longer showing once that screen is destroyed.
 */
package com.zennotix

import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.google.gson.JsonObject
import com.zennotix.activities.LoginActivity
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ApiResponseTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** What failure is handed for an HTTP error with [code] and [body]. */
    private fun failureFor(code: Int, body: String): Pair<Int, ApiErrorModel> {
        var reported: Pair<Int, ApiErrorModel>? = null
        // The anonymous subscriber only records what failure receives, and onError runs
        // synchronously, so reported is set before the return.
        object : ApiResponse<JsonObject>(app) {
            override fun success(data: JsonObject) {}
            override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) { reported = statusCode to apiErrorModel }
        }.onError(HttpException(Response.error<JsonObject>(code, ResponseBody.create(MediaType.parse("application/json"), body))))
        // The !! fails the test if onError never reached failure.
        return reported!!
    }

    @Test
    fun httpErrorsReportTheServerMessageOrTheirOwn() {
        // For a listed status, the server's message is kept along with the same code.
        assertEquals(400 to ApiErrorModel(400, "格式錯誤"), failureFor(400, """{"message":"格式錯誤"}"""))
        // an empty, non-JSON or message-less body: the status's own text
        for (body in listOf("", "<html>", "{}"))
            assertEquals(500 to ApiErrorModel(500, app.getString(R.string.api_error_internal_server_error)), failureFor(500, body))
        // an unlisted status reads the body's own fields, or is unexpected without them
        assertEquals(401 to ApiErrorModel(7, "請重新登入"), failureFor(401, """{"status":7,"message":"請重新登入"}"""))
        for (body in listOf("", "<html>"))
            // Without readable fields, the model falls back to UNEXPECTED_ERROR, code 1003.
            assertEquals(401 to ApiErrorModel(1003, app.getString(R.string.api_error_unexpected_error)), failureFor(401, body))
    }

    @Test
    fun aScreenEndedWhileLoadingTakesItsDialogAlong() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        LoadingDialog.show(screen.get())
        val loading = ShadowDialog.getLatestDialog()
        screen.destroy()
        // The dialog was never dismissed by hand; destroying the screen alone must close it.
        assertFalse(loading.isShowing)
    }
}
