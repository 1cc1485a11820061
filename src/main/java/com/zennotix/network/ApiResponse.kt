/*
 * Base RxJava observer for API calls: each emitted value goes to success, while completion or
 * error closes the loading dialog. Errors become a status code plus ApiErrorModel sent to failure:
 * HTTP errors keep the response status and take their message from the JSON error body, and other
 * exceptions map to fixed ApiErrorType entries. Subclasses supply success and failure.
 */
package com.zennotix.network

import android.content.Context
import com.google.gson.Gson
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
            val aaa:Reader? = e.response()?.errorBody()?.charStream()
            // For the listed statuses the body is parsed as DetailErrorModel and its message,
            // which must be non-null, goes to the matching ApiErrorType; any other status, such as
            // 401, is parsed directly into ApiErrorModel.
            apiErrorModel = when (e.code()) {
                ApiErrorType.CREATED.code -> ApiErrorType.CREATED.getApiErrorModel(
                    context,
                    Gson().fromJson(aaa, DetailErrorModel::class.java).message!!
                )
                ApiErrorType.BAD_REQUEST.code -> ApiErrorType.BAD_REQUEST.getApiErrorModel(
                    context,
                    Gson().fromJson(aaa, DetailErrorModel::class.java).message!!
                )
                ApiErrorType.INTERNAL_SERVER_ERROR.code -> ApiErrorType.INTERNAL_SERVER_ERROR.getApiErrorModel(
                    context,
                    Gson().fromJson(aaa, DetailErrorModel::class.java).message!!
                )
                ApiErrorType.BAD_GATEWAY.code -> ApiErrorType.BAD_GATEWAY.getApiErrorModel(
                    context,
                    Gson().fromJson(aaa, DetailErrorModel::class.java).message!!
                )
                ApiErrorType.NOT_FOUND.code -> ApiErrorType.NOT_FOUND.getApiErrorModel(
                    context,
                    Gson().fromJson(aaa, DetailErrorModel::class.java).message!!
                )
                else -> otherError(aaa)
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
     * The error body's own status and message fields fill the model.
     */
    private fun otherError(aaa: Reader?) = Gson().fromJson(aaa, ApiErrorModel::class.java)

}
