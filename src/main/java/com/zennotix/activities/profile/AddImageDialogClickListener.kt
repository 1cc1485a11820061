/*
 * Handles clicks in an image-choice list: item 0 opens the gallery through the activity's
 * toAlbumGetPhoto, and items 1 and 2 cancel the dialog.
 */
package com.zennotix.activities.profile

import android.content.DialogInterface

class AddImageDialogClickListener(private val activity: MemberModifyActivity, private val items: Array<String>): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {

        when (which) {
            0 -> {
                activity.toAlbumGetPhoto()
            }

            1 -> {
                dialog!!.cancel()
            }

            2 -> {
                dialog!!.cancel()
            }
        }
    }
}
