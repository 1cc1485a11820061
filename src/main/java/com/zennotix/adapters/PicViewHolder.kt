/*
 * Holds the single sticker image view of a picture row, found once when the holder is created.
 */
package com.zennotix.adapters

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.R

class PicViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val iv_sticker = view.findViewById<ImageView>(R.id.iv_sticker)
}
