/*
 * Click handler that starts the profile save by calling the activity's mydatasave.
 */
package com.zennotix.activities.profile

import android.view.View

class SaveClickListener(private val activity: MemberModifyActivity): View.OnClickListener {

    override fun onClick(view: View?) {
        activity.mydatasave()
    }
}
