/*
 * Renders MainItemObj entries as item_main tiles, each with ICON_RES as its icon and a badge
 * showing NUMBER when it is non-empty. One listener is attached per view at creation. The row
 * position reaches it through the view tag written on every bind, and the listener forwards it to
 * the ItemClick set by setItemClickListener.
 */
package com.zennotix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.R
import com.zennotix.utils.model.MainItemObj

class MainAdapter(val items:  ArrayList<MainItemObj>, val context: Context) : RecyclerView.Adapter<MainViewHolder>() {

    //建立一个ItemClick 裡面就是接口方法
    var itemClick: ItemClick? = null

    //建立一个设置监听的方法
    fun setItemClickListener(itemClick: ItemClick) {
        this.itemClick = itemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_main, parent, false)
        val holder = MainViewHolder(v)
        v.setOnClickListener(onClick())
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val item = items[position]


        holder.ivIcon.setImageResource(item.ICON_RES)//項目icon

        // A null or empty NUMBER hides the badge, and hiding it explicitly keeps a recycled view
        // from showing the previous row's count.
        if(item.NUMBER.isNullOrEmpty()){
            holder.flMsg.visibility = View.GONE//右上角數字區圖示
        }
        else {
            holder.flMsg.visibility = View.VISIBLE
            //右上角數字區圖示
            holder.tvMsg.text = item.NUMBER
        }
        // The tag is rewritten on every bind, so after recycling the creation-time listener
        // reports the position this view now shows.
        holder.itemView.tag = position
    }

    inner class onClick : View.OnClickListener {
        override fun onClick(v: View?) {
            val position = v!!.tag as Int
            itemClick!!.onItemClick(position)
        }

    }

}
