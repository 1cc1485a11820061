/*
 * Holds one member's profile, with every field a required string: identity, picture, personal
 * details, TISAUTH, ISONLINE, LO, LA, SNO, ISFAVORITE and ISBLACK.
 */
package com.zennotix.utils.model

import android.annotation.SuppressLint

@SuppressLint("ParcelCreator")
class MemberObj(
    var TMEMID: String,
    var PIC: String,
    var CNAME: String,
    var AGE: String,
    var STAR: String,
    var EDU: String,
    var JOB: String,
    var CITY: String,
    var TISAUTH: String,
    var ISONLINE: String,
    var LO: String,
    var LA: String,
    var SNO: String,
    var ISFAVORITE: String,
    var ISBLACK: String
)
