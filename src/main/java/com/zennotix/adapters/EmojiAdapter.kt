/*
 * Shows every entry of EmojiObj().mIntEmoji as a Glide-loaded image and reports taps by position
 * to an EmojiItemClick. Each row view gets one listener when it is created. onBindViewHolder
 * writes the current position into the view's tag, and the listener reads that tag at click time,
 * so a recycled view reports the position it shows now.
 */
package com.zennotix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zennotix.R
import com.zennotix.utils.model.EmojiObj

class EmojiAdapter (val context: Context): RecyclerView.Adapter<EmojiViewHolder>() {
    var itemClick: EmojiItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_emoji, parent, false)
        val holder = EmojiViewHolder(v)
        v.setOnClickListener(onClick())
        return holder
    }
    fun setItemClickListener(itemClick: EmojiItemClick) {
        this.itemClick = itemClick
    }
    override fun getItemCount(): Int {
        // A new EmojiObj is built for each count and each bind, and both read its mIntEmoji.
        return EmojiObj().mIntEmoji.size
    }
    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        val item = EmojiObj().mIntEmoji[position]

        Glide.with(context).load(item).into(holder.iv_emoji)

        holder.itemView.tag = position
    }
    inner class onClick : View.OnClickListener {
        override fun onClick(v: View?) {
            val position = v!!.tag as Int
            itemClick!!.onItemClick(position)
        }

    }

}
