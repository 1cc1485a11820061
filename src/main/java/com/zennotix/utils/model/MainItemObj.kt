/*
 * Pairs an integer ICON_RES with a NUMBER kept as text.
 */
package com.zennotix.utils.model

import android.annotation.SuppressLint

@SuppressLint("ParcelCreator")
class MainItemObj(
    var ICON_RES: Int,
    var NUMBER: String
)
