/*
 * Holds an ID with two required picture strings, SPIC and BPIC.
 */
package com.zennotix.utils.model

import android.annotation.SuppressLint

@SuppressLint("ParcelCreator")
class PicObj(
    var ID: String,
    var SPIC: String,
    var BPIC: String
)
