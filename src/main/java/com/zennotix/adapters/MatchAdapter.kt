/*
 * Shows MemberObj entries in a RecyclerView as photo tiles with online and authentication badges.
 * Each row view gets one click listener when it is created. Binding stores the row's position in
 * the view's tag, and the listener reads that tag back and hands it to itemClick.
 * setItemClickListener therefore has to be called before any row is tapped.
 */
package com.zennotix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zennotix.R
import com.zennotix.utils.model.MemberObj
import java.util.ArrayList

class MatchAdapter(val items: ArrayList<MemberObj>, val context: Context) : RecyclerView.Adapter<MatchViewHolder>(){

    /**
     * This must be set before the first tap, because onClick dereferences it with !!.
     */
    var itemClick: ItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        var v = LayoutInflater.from(context).inflate(R.layout.item_match, parent, false)
        var vh = MatchViewHolder(v)
        // The listener is attached once per created view, not on each bind, so it finds its row
        // through the tag written in onBindViewHolder.
        v.setOnClickListener(onClick())

        return vh
    }

    fun setItemClickListener(onClick: ItemClick){
        this.itemClick = onClick
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        val item = items[position]

        //set pic
        when {
            // An empty PIC loads the bundled placeholder instead, so a recycled row never keeps
            // the previous member's photo.
            item.PIC.isNotEmpty() -> {
                Glide.with(context).load(item.PIC).into(holder.iv_photo)
            }
            else -> Glide.with(context).load(R.drawable.photo_bg02).into(holder.iv_photo)
        }

        //set is_online
        holder.iv_line.visibility = if(item.ISONLINE == "1") View.VISIBLE else View.GONE

        //set is_auth
        holder.iv_already.visibility = if(item.TISAUTH == "1") View.VISIBLE else View.GONE

        //set position
        holder.itemView.tag = position
    }

    /**
     * The tag is rewritten on every bind, so a recycled view reports the position it currently
     * shows.
     */
    inner class onClick: View.OnClickListener{//interface
        override fun onClick(v: View?) {
            //position
            val position = v!!.tag as Int//object
            itemClick!!.onItemClick(position)//call activity or  fragment
        }
    }
}
