/*
 * Holds three required string values: PIC, TISAUTH and ISONLINE.
 */
package com.zennotix.utils.model

import android.annotation.SuppressLint

@SuppressLint("ParcelCreator")
class MatchObj(
    var PIC: String,
    var TISAUTH: String,
    var ISONLINE: String
)
