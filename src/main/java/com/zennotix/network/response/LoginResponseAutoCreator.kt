/*
 * Rebuilds LoginResponse from a Parcel for the CREATOR field, reading values in exactly the order
 * writeToParcel wrote them.
 */
package com.zennotix.network.response

import android.os.Parcel
import android.os.Parcelable

class `LoginResponse$$AutoCreator`: Parcelable.Creator<LoginResponse> {
  /**
   * Lets Android allocate typed arrays; the slots stay null until filled.
   */
  override fun newArray(size: Int): Array<LoginResponse?> {
    return arrayOfNulls(size)
  }

  override fun createFromParcel(parcel: Parcel): LoginResponse {
    // The non-null assertion matches the non-null String properties; a null read throws
    // NullPointerException.
    val TITLE = parcel.readString()!!
    val LOGINKEY = parcel.readString()!!
    // readSerializable returns the object written for BOY; the cast fails with ClassCastException
    // if the reads are out of step with the writes.
    val BOY = parcel.readSerializable() as Number
    val GIRL = parcel.readSerializable() as Number
    val NEWFRIEND = parcel.readSerializable() as Number
    val FAVORITE = parcel.readSerializable() as Number
    val BENEFIT = parcel.readSerializable() as Number
    val ACTIVITIES = parcel.readSerializable() as Number
    val WATCHME = parcel.readSerializable() as Number
    val CHECKTIME = parcel.readString()!!
    val MEMID = parcel.readString()!!
    val ISAUTH = parcel.readString()!!
    val SEX = parcel.readString()!!
    val CHECK = parcel.readString()!!
    val MSGMEMBER = parcel.readString()!!
    val IsMember = parcel.readString()!!
    val AUTHENDDATES = parcel.readString()!!
    val SEXMSG = parcel.readString()!!
    return LoginResponse(TITLE, LOGINKEY, BOY, GIRL, NEWFRIEND, FAVORITE, BENEFIT, ACTIVITIES, WATCHME, CHECKTIME, MEMID, ISAUTH, SEX, CHECK, MSGMEMBER, IsMember, AUTHENDDATES, SEXMSG)
  }
}
