/*
 * Holds a title and content pair, both defaulting to empty strings.
 */
package com.zennotix.utils.model

import android.annotation.SuppressLint

/**
 * Turns off Android lint's ParcelCreator check for this class.
 */
@SuppressLint("ParcelCreator")
class ActivityObj(
    var title: String = "",
    var content: String = "",
)
