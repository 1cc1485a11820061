/*
 * Holds the views of one item_member row, found once when the holder is created so that
 * MemberAdapter can bind without repeated lookups. The adapter shows at most one of ivIsFavicon,
 * ivIsFavicon2 and ivIsBlock, and exactly one of ivDelete and ivNext.
 */
package com.zennotix.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.R

class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val ivPic = view.findViewById<ImageView>(R.id.ivPic)
    val tvName = view.findViewById<TextView>(R.id.tvName)
    val tvLine1 = view.findViewById<TextView>(R.id.tvLine1)
    val tvLine2 = view.findViewById<TextView>(R.id.tvLine2)
    val ivIsFavicon = view.findViewById<ImageView>(R.id.ivIsFavicon)
    val ivIsFavicon2 = view.findViewById<ImageView>(R.id.ivIsFavicon2)
    val ivIsBlock = view.findViewById<ImageView>(R.id.ivIsBlock)
    val ivAuth = view.findViewById<ImageView>(R.id.ivAuth)
    val ivOnline = view.findViewById<ImageView>(R.id.ivOnline)
    val ivDelete = view.findViewById<ImageView>(R.id.ivDelete)
    val ivNext = view.findViewById<ImageView>(R.id.ivNext)
}
