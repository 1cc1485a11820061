/*
 * A single shared success callback that only logs when a Firestore update with no result
 * completes.
 */
package com.zennotix.activities.chat

import com.google.android.gms.tasks.OnSuccessListener
import timber.log.Timber

internal object AnotherChannelUpdateListener : OnSuccessListener<Void?> {
    override fun onSuccess(result: Void?) {
        Timber.e("AnotherChannel update:success"); }
}
