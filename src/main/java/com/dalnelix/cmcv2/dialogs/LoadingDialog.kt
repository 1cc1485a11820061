/*
 * Keeps one shared loading dialog the user cannot dismiss, which cancel hides and lets go of. A
 * screen that ends while its dialog shows (a rotation during a request) cancels it as it is
 * destroyed, so no ended screen is kept.
 */
package com.dalnelix.cmcv2.dialogs

import android.app.Dialog
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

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
        (context as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleObserver {
            val shown = dialog
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun destroyed() {
                if (dialog === shown) cancel()
            }
        })
    }

    fun cancel() {
        dialog?.dismiss()
        dialog = null
    }
}
