/*
 * Holds one chat message with sender, recipient, text, picture, a Firebase Timestamp and read and
 * sent flags.
 */
package com.zennotix.utils.model

import android.annotation.SuppressLint

import com.google.firebase.Timestamp

@SuppressLint("ParcelCreator")
class ChatObj(
    var ID: String,
    var TIMESTAMP: Timestamp,
    var FROM: String,
    var TO: String,
    var MSG: String,
    var PIC: String,
    var READ: Boolean,
    var SENT: Boolean
)
