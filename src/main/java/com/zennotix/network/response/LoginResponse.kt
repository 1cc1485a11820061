/*
 * Carries login result fields parsed from JSON and lets them pass between Android components as a
 * Parcel. writeToParcel flattens the constructor properties in a fixed order, and CREATOR rebuilds
 * an instance by reading them back in that same order. The position and kind of each field must
 * therefore match on both sides.
 */
package com.zennotix.network.response

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import io.mironov.smuggler.AutoParcelable
import java.io.Serializable

@SuppressLint("ParcelCreator")
data class LoginResponse(
    var TITLE: String,
    var LOGINKEY: String,
    var BOY: Number,
    var GIRL: Number,
    var NEWFRIEND: Number,
    var FAVORITE: Number,
    var BENEFIT: Number,
    var ACTIVITIES: Number,
    var WATCHME: Number,
    var CHECKTIME: String,
    var MEMID: String,
    var ISAUTH: String,
    var SEX: String,
    var CHECK: String,
    var MSGMEMBER: String,
    var IsMember: String,
    var AUTHENDDATES: String,
    var SEXMSG: String
) : BaseResponse(), AutoParcelable {
    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * Inherited MSG and STATUS are not written, so a rebuilt instance has them null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(TITLE)
        parcel.writeString(LOGINKEY)
        // Number fields go through writeSerializable so their concrete class survives and can be
        // read back as Number.
        parcel.writeSerializable(BOY as Serializable)
        parcel.writeSerializable(GIRL as Serializable)
        parcel.writeSerializable(NEWFRIEND as Serializable)
        parcel.writeSerializable(FAVORITE as Serializable)
        parcel.writeSerializable(BENEFIT as Serializable)
        parcel.writeSerializable(ACTIVITIES as Serializable)
        parcel.writeSerializable(WATCHME as Serializable)
        parcel.writeString(CHECKTIME)
        parcel.writeString(MEMID)
        parcel.writeString(ISAUTH)
        parcel.writeString(SEX)
        parcel.writeString(CHECK)
        parcel.writeString(MSGMEMBER)
        parcel.writeString(IsMember)
        parcel.writeString(AUTHENDDATES)
        parcel.writeString(SEXMSG)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginResponse> = `LoginResponse$$AutoCreator`()
    }
}
