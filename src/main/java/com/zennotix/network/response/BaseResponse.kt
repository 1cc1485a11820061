/*
 * Holds the MSG and STATUS strings Gson maps from response JSON.
 */
package com.zennotix.network.response

import com.google.gson.annotations.SerializedName

open class BaseResponse {
    @SerializedName("MSG")
    var MSG: String? = null

    @SerializedName("STATUS")
    var STATUS: String? = null
}
