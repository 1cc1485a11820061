/*
 * A single stateless button handler that only dismisses its dialog; dialogImage uses it for the
 * cancel button.
 */
package com.zennotix.activities.profile

import android.content.DialogInterface

object DialogImageCancelListener: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }


}
