/*
 * Holds the views of one item_chat_list row, looked up by id once when ChatListAdapter creates the
 * holder, so binding does no lookups. Every field is non-null, so a layout lacking any of these
 * ids throws when the holder is built. ChatListAdapter's bind sets only some of these views.
 */
package com.zennotix.adapters

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.R

class ChatListViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val ivPic: ImageView = view.findViewById(R.id.ivPic)
    val tvName: TextView = view.findViewById(R.id.tvName)
    val tvLine1: TextView= view.findViewById(R.id.tvLine1)
    val tvLine2: TextView= view.findViewById(R.id.tvLine2)
    val ivIsFavicon: ImageView= view.findViewById(R.id.ivIsFavicon)

    val ivIsFavicon2: ImageView= view.findViewById(R.id.ivIsFavicon2)

    val ivIsBlock: ImageView= view.findViewById(R.id.ivIsBlock)

    val ivOnline: ImageView= view.findViewById(R.id.ivOnline)
    val ivDelete: ImageView= view.findViewById(R.id.ivDelete)
    val ivNext: ImageView= view.findViewById(R.id.ivNext)
    /**
     * These two are the click targets that ChatListAdapter wires to onChatClick and onItemClick.
     */
    val rlChat: RelativeLayout = view.findViewById(R.id.rlChat)
    val llChatList: LinearLayout = view.findViewById(R.id.llChatList)
    val tvChat: TextView= view.findViewById(R.id.tvChat)
}
