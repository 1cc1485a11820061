/*
 * Base RxJava observer for API calls: each emitted value goes to success, while completion or
 * error closes the loading dialog. Errors become a status code plus ApiErrorModel sent to failure:
 * HTTP errors keep the response status and take their message from the JSON error body, and other
 * exceptions map to fixed ApiErrorType entries. Subclasses supply success and failure.
 */
package com.zennotix.network

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.EOFException
import java.io.Reader
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import timber.log.Timber

abstract class ApiResponse<T : Any>(private val context: Context) : Observer<T> {

    /**
     * The Disposable is not kept, so this observer never cancels its call.
     */
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        success(t)
    }

    override fun onComplete() {
        LoadingDialog.cancel()
    }

    override fun onError(e: Throwable) {
        LoadingDialog.cancel()
        Timber.e("Error Code: " + e.message)
        Timber.e("Error e: " + e)
        val apiErrorModel: ApiErrorModel
        if (e is HttpException) {
            Timber.e("Error Code22: " + e.message())
            Timber.e("Error Code33: " + e.response()?.errorBody()?.charStream())
            val errorBody:Reader? = e.response()?.errorBody()?.charStream()
            // For the listed statuses the body is parsed as DetailErrorModel and its message goes
            // to the matching ApiErrorType, which falls back to its own text when there is none;
            // any other status, such as 401, is parsed directly into ApiErrorModel, or is an
            // unexpected error when the body is empty or not JSON.
            apiErrorModel = when (e.code()) {
                ApiErrorType.CREATED.code -> ApiErrorType.CREATED.getApiErrorModel(
                    context,
                    detailMessage(errorBody)
                )
                ApiErrorType.BAD_REQUEST.code -> ApiErrorType.BAD_REQUEST.getApiErrorModel(
                    context,
                    detailMessage(errorBody)
                )
                ApiErrorType.INTERNAL_SERVER_ERROR.code -> ApiErrorType.INTERNAL_SERVER_ERROR.getApiErrorModel(
                    context,
                    detailMessage(errorBody)
                )
                ApiErrorType.BAD_GATEWAY.code -> ApiErrorType.BAD_GATEWAY.getApiErrorModel(
                    context,
                    detailMessage(errorBody)
                )
                ApiErrorType.NOT_FOUND.code -> ApiErrorType.NOT_FOUND.getApiErrorModel(
                    context,
                    detailMessage(errorBody)
                )
                else -> otherError(errorBody) ?: ApiErrorType.UNEXPECTED_ERROR.getApiErrorModel(context)
            }
            // The HTTP status is reported, and returning skips the exception mapping below.
            failure(e.code(), apiErrorModel)
            return
        }
        // Unknown host and refused connection both become NETWORK_NOT_CONNECT; an EOFException
        // maps to CREATED.
        val apiErrorType: ApiErrorType = when (e) {
            is UnknownHostException -> ApiErrorType.NETWORK_NOT_CONNECT
            is ConnectException -> ApiErrorType.NETWORK_NOT_CONNECT
            is SocketTimeoutException -> ApiErrorType.CONNECTION_TIMEOUT
            is EOFException -> ApiErrorType.CREATED
            else -> ApiErrorType.UNEXPECTED_ERROR
        }
        failure(apiErrorType.code, apiErrorType.getApiErrorModel(context))
    }

    abstract fun success(data: T)
    abstract fun failure(statusCode: Int, apiErrorModel: ApiErrorModel)

    /**
     * The error body's own status and message fields fill the model; null when the body is empty
     * or not JSON.
     */
    private fun otherError(errorBody: Reader?): ApiErrorModel? =
        try { Gson().fromJson(errorBody, ApiErrorModel::class.java) } catch (e: JsonParseException) { null }

    /** The error body's message, or null when the body is empty, not JSON or has none. */
    private fun detailMessage(errorBody: Reader?): String? =
        try { Gson().fromJson(errorBody, DetailErrorModel::class.java)?.message } catch (e: JsonParseException) { null }

}
