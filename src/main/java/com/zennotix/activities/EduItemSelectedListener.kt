/*
 * Shows a toast with the education option text at the selected position, read from the given
 * MemberSearchActivity's eduStrings list.
 */
package com.zennotix.activities

import android.view.View
import android.widget.AdapterView
import android.widget.Toast

class EduItemSelectedListener(private val activity: MemberSearchActivity) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Toast.makeText(activity, activity.eduStrings[position], Toast.LENGTH_SHORT).show()
    }
}
