/*
 * Open Gson model; message stays null when the JSON lacks it.
 */
package com.zennotix.network

import com.google.gson.annotations.SerializedName

open class DetailErrorModel {
    @SerializedName("message")
    var message: String? = null
}
