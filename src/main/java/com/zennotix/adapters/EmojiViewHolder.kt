/*
 * Holds the single image view of an item_emoji row, looked up once.
 */
package com.zennotix.adapters

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.R

class EmojiViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val iv_emoji: ImageView = view.findViewById(R.id.iv_emoji)
}
