/*
 * Shows a one-button alert with the given message; the button, labelled with the platform's yes
 * string, only dismisses it.
 */
package com.zennotix.dialogs

import android.app.AlertDialog
import android.content.Context

object NoticeDialog {
    fun show(context: Context, message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
        builder.setPositiveButton(android.R.string.yes
        ) { dialog, which -> dialog.dismiss() }
        builder.show()
    }
}
