/*
 * Caches the selection marker and sticker image of one list row, so they are found once per view
 * instead of on every bind.
 */
package com.zennotix.adapters

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.R

class PicCategoryViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val iv_select = view.findViewById<ImageView>(R.id.iv_select)
    val iv_sticker = view.findViewById<ImageView>(R.id.iv_sticker)
}
