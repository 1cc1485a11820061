/*
 * Keeps one shared loading dialog the user cannot dismiss, which cancel hides.
 */
package com.dalnelix.cmcv2.dialogs

import android.app.Dialog
import android.content.Context

import com.zennotix.R

object LoadingDialog {
    private var dialog: Dialog? = null

    fun show(context: Context) {
        // Dismisses any earlier dialog so it is not left showing once the field is overwritten.
        cancel()
        dialog = Dialog(context, R.style.loadingDialog).apply {
            setContentView(R.layout.dialog_loading)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    fun cancel() {
        dialog?.dismiss()
    }
}
