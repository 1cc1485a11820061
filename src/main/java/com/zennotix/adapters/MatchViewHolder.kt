/*
 * Caches the three image views of an item_match row, so MatchAdapter looks them up once per view
 * instead of on every bind.
 */
package com.zennotix.adapters

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.R

class MatchViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val iv_photo = view.findViewById<ImageView>(R.id.iv_photo)
    val iv_line = view.findViewById<ImageView>(R.id.iv_line)
    val iv_already = view.findViewById<ImageView>(R.id.iv_already)
}
