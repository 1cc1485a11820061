/*
 * Fills a RecyclerView with sticker category icons. Each bind stores the row position in the view
 * tag, which the click listener passes to the CategoryItemClick. Position 0 always shows the local
 * history drawable instead of its PIC image, and a selection marker shows on any item whose SELECT
 * is 1.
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
import com.zennotix.utils.model.PicCategoryObj

class StickerListAdapter(val items: ArrayList<PicCategoryObj>, val context: Context) : RecyclerView.Adapter<PicCategoryViewHolder>() {
    var itemClick: CategoryItemClick? = null
    fun setItemClickListener(itemClick: CategoryItemClick) {
        this.itemClick = itemClick
    }
    inner class onClick : View.OnClickListener {
        override fun onClick(v: View?) {
            // itemClick is read with !!, so a listener must be set before the first click.
            val position = v!!.tag as Int
            itemClick!!.onItemClick(position)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicCategoryViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_sticker_category, parent, false)
        val holder = PicCategoryViewHolder(v)
        v.setOnClickListener(onClick())
        return holder
    }
    override fun getItemCount(): Int {
        return items.size
    }
    override fun onBindViewHolder(holder: PicCategoryViewHolder, position: Int) {
        val item = items[position]
        // Index 0 still reads its list item, so the list must hold an entry there even though its
        // PIC is never loaded.
        if (position == 0){
            Glide.with(context).load(R.drawable.chat_express_history).into(holder.iv_sticker)
        }else{
            Glide.with(context).load(AppUtil().STICKER_API + item.PIC).into(holder.iv_sticker)
        }
        // INVISIBLE rather than GONE keeps the marker's space in the layout, so icons stay put
        // when the selection changes.
        holder.iv_select.visibility = if (item.SELECT == 1) View.VISIBLE else View.INVISIBLE
        holder.itemView.tag = position
    }
}
