/*
 * Describes one chat-history entry: the member ID, a Firebase Timestamp and UNREAD must be given,
 * while profile details default to empty strings.
 */
package com.zennotix.utils.model

import android.annotation.SuppressLint

import com.google.firebase.Timestamp

/**
 * Even numeric-looking values such as AGE and UNREAD are kept as strings.
 */
@SuppressLint("ParcelCreator")
class ChatHistoryObj(
    var MEMID: String,
    var TIMESTAMP: Timestamp,
    var UNREAD: String,
    var AGE: String = "",
    var CITY: String = "",
    var CNAME: String = "",
    var EDU: String = "",
    var ISONLINE: String = "",
    var JOB: String = "",
    var MODAL: String = "",
    var PIC: String = "",
    var STAR: String = "",
    var TOKEN: String = ""
)
