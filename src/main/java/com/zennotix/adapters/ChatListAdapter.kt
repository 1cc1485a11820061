/*
 * Binds a shared list of ChatHistoryObj rows into item_chat_list views and reports clicks by
 * position to a ChatListItemClick. Glide loads the picture, or a fallback drawable when PIC is
 * empty, and the online icon; text fields are joined into the name and two detail lines. The
 * unread marker is hidden only when UNREAD is "0". Click listeners are replaced on every bind.
 * They do nothing until a listener is set through setItemClickListener.
 */
package com.zennotix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zennotix.R
import com.zennotix.utils.model.ChatHistoryObj

/**
 * The adapter reads items directly on every count and bind, so it sees the same list the caller
 * holds.
 */
class ChatListAdapter(val context: Context, val items: ArrayList<ChatHistoryObj>) : RecyclerView.Adapter<ChatListViewHolder>() {
    var itemClick: ChatListItemClick? = null
    var isEdit:Boolean = false//是否為編輯模式


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatListViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_chat_list, parent, false)
        val holder = ChatListViewHolder(v)
        return holder
    }
    fun setEditMode(is_edit: Boolean) {
        isEdit = is_edit
    }
    fun setItemClickListener(itemClick: ChatListItemClick) {
        this.itemClick = itemClick
    }
    override fun getItemCount(): Int {
        return items.size
    }
    override fun onBindViewHolder(holder: ChatListViewHolder, position: Int) {
        //  單身表
        val item = items[position]

        // A zero-length PIC falls back to photo_bg02, so a recycled view never keeps the previous
        // row's picture.
        if(item.PIC.length>0) {
            Glide.with(context).load(item.PIC).into(holder.ivPic)
        }
        else {
            Glide.with(context).load(R.drawable.photo_bg02).into(holder.ivPic)
        }
        // For example, CNAME "A" and MEMID "7" give "A(7)".
        holder.tvName.text =  item.CNAME+"("+item.MEMID+")"

        // Fields are joined with slashes in this order, e.g. AGE "30", STAR "x", CITY "y" give
        // "30/x/y".
        holder.tvLine1.text =  item.AGE+"/"+item.STAR+"/"+item.CITY
        holder.tvLine2.text =  item.EDU+"/"+item.JOB

        // Only exactly "1" counts as online; any other value, including empty, loads the offline
        // icon, and both branches reset a recycled view.
        if(item.ISONLINE == "1"){
            Glide.with(context).load(R.drawable.icon_on_line).into(holder.ivOnline)
        }
        else {
            Glide.with(context).load(R.drawable.icon_not_on_line).into(holder.ivOnline)
        }
        // Only "0" hides the marker; any other value, even empty, shows it.
        if(item.UNREAD== "0"){
            holder.tvChat.visibility = View.GONE
        }
        else {
            holder.tvChat.visibility = View.VISIBLE
        }
        holder.itemView.tag = position


        // Each bind captures its own position; rlChat reports onChatClick and llChatList reports
        // onItemClick, and the safe call skips both while no listener is set.
        holder.rlChat.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                itemClick?.onChatClick(position)
            }
        })

        holder.llChatList.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                itemClick?.onItemClick(position)
            }
        })
    }
    inner class onClick : View.OnClickListener {
        override fun onClick(v: View?) {
            val position = v!!.tag as Int
            itemClick!!.onItemClick(position)
            itemClick!!.onChatClick(position)
        }

    }

}
