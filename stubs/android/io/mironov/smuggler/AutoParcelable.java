/*
 * Stand-in for smuggler's AutoParcelable (not served): a plain marker interface over Parcelable.
 * Its implementer (LoginResponse) writes its own describeContents, writeToParcel and CREATOR.
 */
package io.mironov.smuggler;

import android.os.Parcelable;

public interface AutoParcelable extends Parcelable {
}
