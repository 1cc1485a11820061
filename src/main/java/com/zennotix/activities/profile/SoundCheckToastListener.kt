/*
 * Listener that shows a toast saying whether the activity's ck_sound box is checked, reading the
 * view rather than the callback argument.
 */
package com.zennotix.activities.profile

import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Toast
import com.zennotix.R

internal class SoundCheckToastListener(private val activity: MyProfileActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
        // Requires ck_sound in the current layout; a null lookup throws.
        val msg = "You have " + (if (activity.findViewById<CheckBox>(R.id.ck_sound)!!.isChecked) "checked" else "unchecked") + " this Check it Checkbox."
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
