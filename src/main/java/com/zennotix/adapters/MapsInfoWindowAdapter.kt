/*
 * Builds the inside of a Google Maps marker info window from a JSON object stored in the marker's
 * snippet. The text fields and status icons are filled in straight away. The profile picture is
 * loaded by Glide in the background. The map draws the returned view only once, so the Glide
 * listener asks the marker to show its window again when a newly fetched picture arrives.
 */
package com.zennotix.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zennotix.R
import timber.log.Timber

class MapsInfoWindowAdapter(val context: Context): GoogleMap.InfoWindowAdapter {

    override fun getInfoContents(marker: Marker?): View {

        // A new view is inflated with no parent on every call, because the map draws the returned
        // view itself rather than attaching it to a layout.
        var v = LayoutInflater.from(context).inflate(R.layout.item_marker, null)
        // The snippet must hold a JSON object with the keys PIC, CNAME, JOB, AGE, TISAUTH and
        // ISONLINE, and each value is read below as a string.
        var data = Gson().fromJson(marker?.snippet, JsonObject::class.java)

        // The picture is fit inside a 50 by 50 pixel box before it is set on the balloon image
        // view.
        Glide.with(v).asBitmap()
            .load(data["PIC"].asString)
            .apply(RequestOptions().fitCenter().override(50,50))
            .listener(object: RequestListener<Bitmap>{
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {

                    e?.printStackTrace()
                    // Returning false lets Glide carry on with its normal failure handling for the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Timber.e("onResourceReady:isFirstResource:$isFirstResource")

                    // redraw the info window once the image arrives from a source other than memory cache
                    if(dataSource == null){ throw NullPointerException()}
                    else{
                        // Re-showing the window calls getInfoContents again, which starts a new
                        // load. That second load is served from the memory cache and skips this
                        // branch, so the window refreshes only once instead of looping.
                        if(!dataSource.equals(DataSource.MEMORY_CACHE))
                            marker?.showInfoWindow()
                    }

                    // Returning false leaves Glide to put the bitmap into the image view as usual.
                    return false
                }

            })
            .into(v.findViewById<ImageView>(R.id.balloon_item_image))

        var tv_title = v.findViewById<TextView>(R.id.balloon_item_title)
        tv_title.text = data["CNAME"].asString

        var tv_snippet = v.findViewById<TextView>(R.id.balloon_item_snippet)
        tv_snippet.text = data["JOB"].asString

        var tv_snippet2 = v.findViewById<TextView>(R.id.balloon_item_snippet2)
        tv_snippet2.text = data["AGE"].asString

        var iv_auth = v.findViewById<ImageView>(R.id.iv_auth)
        // Flags are compared with the string "1", so any other value, such as "0", picks the
        // not-authenticated icon. The online icon below follows the same rule.
        iv_auth.setImageResource(if(data["TISAUTH"].asString == "1")R.drawable.icon_already else R.drawable.icon_not_already)

        var iv_online = v.findViewById<ImageView>(R.id.iv_online)
        iv_online.setImageResource(if(data["ISONLINE"].asString == "1")R.drawable.icon_on_line else R.drawable.icon_not_on_line)

        return v
    }

    override fun getInfoWindow(marker: Marker?): View? {
        // Returning null keeps the map's default window frame, so the map then calls
        // getInfoContents for what goes inside it.
        return null
    }
}
