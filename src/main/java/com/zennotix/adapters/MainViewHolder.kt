/*
 * Holds an item_main tile's badge frame, badge text and icon, looked up once when MainAdapter
 * creates the holder.
 */
package com.zennotix.adapters

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.R

class MainViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val flMsg: FrameLayout = view.findViewById(R.id.fl_msg)
    val tvMsg: TextView = view.findViewById(R.id.tv_msg)
    val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
}
