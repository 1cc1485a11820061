/*
 * Info window click listener whose handler returns at once, so a click on an info window does
 * nothing.
 */
package com.zennotix.activities.map

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

// Info window click listener that does nothing.
internal object NoOpInfoWindowClickListener : GoogleMap.OnInfoWindowClickListener {
    override fun onInfoWindowClick(it: Marker) {
        return
    }
}
