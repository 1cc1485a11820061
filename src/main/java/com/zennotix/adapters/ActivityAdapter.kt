/*
 * Shows a list of ActivityObj entries as title and content rows in a RecyclerView. Each row gets
 * one click listener when it is created. Binding writes the row's adapter position into the view
 * tag, and the listener reads that tag back and passes it to the ItemClick registered through
 * setItemClickListener. That listener must be set before any row is tapped.
 */
package com.zennotix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.R
import com.zennotix.utils.model.ActivityObj

class ActivityAdapter(val items : ArrayList<ActivityObj>, val context: Context) : RecyclerView.Adapter<ActivityViewHolder>() {

    var itemClick : ItemClick? = null

    fun setItemClickListener(itemClick: ItemClick){
        this.itemClick = itemClick
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        var v: View = LayoutInflater.from(context).inflate(R.layout.item_activity, parent, false)
        val viewHolder = ActivityViewHolder(v)

        v.setOnClickListener(onClick())

        return viewHolder
    }

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val item = items.get(position)
        holder.tvTitle.setText(item.title)
        holder.tvContent.setText(item.content)

        // The tag holds the position from the last bind, so a recycled view reports the row it
        // currently shows.
        holder.itemView.setTag(position)

    }

    inner class onClick : View.OnClickListener{
        override fun onClick(v: View?) {
            val position : Int = v!!.tag as Int
            itemClick!!.onItemClick(position)
        }
    }

}
