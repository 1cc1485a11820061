/*
 * Carries a status code and message for a failed API call to failure callbacks.
 */
package com.zennotix.network

data class ApiErrorModel(
    var status: Int,
    var message: String
)
