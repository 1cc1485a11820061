/*
 * Lists benefit entries held as raw Gson JsonObjects. Each row shows the entry's "Contractor" text
 * and loads its "PIC" value into an image with Glide. Clicks work the same way as in the other
 * adapters: the bound position is stored as the row's tag and handed to the registered ItemClick.
 */
package com.zennotix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.zennotix.R

class BenefitAdapter(val items : ArrayList<JsonObject>, val context: Context) : RecyclerView.Adapter<BenefitViewHolder>() {

    var itemClick : ItemClick? = null

    fun setItemClickListener(itemClick: ItemClick){
        this.itemClick = itemClick
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenefitViewHolder {
        var v: View = LayoutInflater.from(context).inflate(R.layout.item_benefit, parent, false)
        val viewHolder = BenefitViewHolder(v)

        v.setOnClickListener(onClick())

        return viewHolder
    }

    override fun onBindViewHolder(holder: BenefitViewHolder, position: Int) {
        val item = items.get(position)
        // Each JsonObject needs non-null "Contractor" and "PIC" members, because asString is
        // called directly on what get returns.
        holder.tv_id.setText(item.get("Contractor").asString)
        Glide.with(context)
            .load(item.get("PIC").asString)
            .into(holder.iv_pic)

        holder.itemView.setTag(position)

    }

    inner class onClick : View.OnClickListener{
        override fun onClick(v: View?) {
            val position : Int = v!!.tag as Int
            itemClick!!.onItemClick(position)
        }
    }

}
