/*
 * Error kinds ApiResponse reports: the HTTP statuses it maps by code, and three non-HTTP codes for
 * failures without a response. The message is the server's when given, otherwise the kind's own
 * string resource.
 */
package com.zennotix.network

import android.content.Context
import com.zennotix.R

enum class ApiErrorType(val code: Int, private val messageId: Int) {
    CREATED(201, R.string.api_error_created),
    BAD_REQUEST(400, R.string.api_error_bad_request),
    NOT_FOUND(404, R.string.api_error_not_found),
    INTERNAL_SERVER_ERROR(500, R.string.api_error_internal_server_error),
    BAD_GATEWAY(502, R.string.api_error_bad_gateway),
    NETWORK_NOT_CONNECT(1001, R.string.api_error_network_not_connect),
    CONNECTION_TIMEOUT(1002, R.string.api_error_connection_timeout),
    UNEXPECTED_ERROR(1003, R.string.api_error_unexpected_error);

    fun getApiErrorModel(context: Context, message: String? = null): ApiErrorModel {
        return ApiErrorModel(code, message ?: context.getString(messageId))
    }
}
