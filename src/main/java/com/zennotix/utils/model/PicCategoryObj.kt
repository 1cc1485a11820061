/*
 * Holds a picture ID and PIC string with an integer SELECT.
 */
package com.zennotix.utils.model

import android.annotation.SuppressLint

@SuppressLint("ParcelCreator")
class PicCategoryObj(
    var ID: String,
    var PIC: String,
    var SELECT: Int
)
