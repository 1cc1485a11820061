/*
 * Glide request listener tied to one marker, which may be null. Both callbacks return false, so
 * Glide still delivers the bitmap or the failure to its target as usual. A load failure is only
 * printed.
 */
package com.zennotix.activities.map

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.google.android.gms.maps.model.Marker
import timber.log.Timber

// Reopens the marker's info window once the image was loaded from outside the memory cache.
class MarkerImageRequestListener internal constructor(private val marker: Marker?) :
    RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: com.bumptech.glide.request.target.Target<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        e?.printStackTrace()
        return false
    }

    override fun onResourceReady(
        resource: Bitmap?,
        model: Any?,
        target: com.bumptech.glide.request.target.Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        Timber.e("onResourceReady:isFirstResource:" + isFirstResource)
        if (dataSource == null) {
            throw NullPointerException()
        } else {
            // An image served from the memory cache does not trigger showInfoWindow. A missing
            // data source throws instead.
            if (!dataSource.equals(DataSource.MEMORY_CACHE)) {
                marker?.showInfoWindow()
            }
        }
        return false
    }
}
