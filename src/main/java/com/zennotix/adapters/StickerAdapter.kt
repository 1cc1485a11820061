/*
 * Fills a RecyclerView with sticker images, each loaded by Glide from the sticker base address
 * joined with the item's SPIC. Binding writes the row's position into its view tag, and each
 * view's click listener reads that tag back and reports the position to the PicItemClick passed to
 * setItemClickListener.
 */
package com.zennotix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zennotix.R
import com.zennotix.utils.AppUtil
import com.zennotix.utils.model.PicObj

class StickerAdapter(val items: ArrayList<PicObj>, val context: Context) : RecyclerView.Adapter<PicViewHolder>() {
    var itemClick: PicItemClick? = null
    fun setItemClickListener(itemClick: PicItemClick) {
        this.itemClick = itemClick
    }
    inner class onClick : View.OnClickListener {
        override fun onClick(v: View?) {
            // The tag holds the position from the latest bind, so the click reports that position;
            // setItemClickListener must run before any click, since itemClick is read with !!.
            val position = v!!.tag as Int
            itemClick!!.onItemClick(position)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false)
        val holder = PicViewHolder(v)
        v.setOnClickListener(onClick())
        return holder
    }
    override fun getItemCount(): Int {
        return items.size
    }
    override fun onBindViewHolder(holder: PicViewHolder, position: Int) {
        val item = items[position]
        Glide.with(context).load(AppUtil().STICKER_API + item.SPIC).into(holder.iv_sticker)
        holder.itemView.tag = position
    }
}
