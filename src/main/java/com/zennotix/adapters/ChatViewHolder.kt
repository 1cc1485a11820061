/*
 * Caches by id the views of one chat message row. They form a date line, a left-hand text and
 * image, a status block with text, timestamp and btn_fail, and a right-hand text and image. Each
 * lookup runs once per holder and throws if the layout lacks that id.
 */
package com.zennotix.adapters

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.R

class ChatViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val tv_message_date: TextView = view.findViewById(R.id.tv_message_date)

    val ll_chat_msg: LinearLayout = view.findViewById(R.id.ll_chat_msg)
    val tv_left_msg: TextView = view.findViewById(R.id.tv_left_msg)
    val iv_left: ImageView = view.findViewById(R.id.iv_left)

    /**
     * The status views sit in their own container, so they can be shown or hidden together.
     */
    val ll_status_msg: LinearLayout = view.findViewById(R.id.ll_status_msg)
    val tv_status: TextView = view.findViewById(R.id.tv_status)
    val tv_timestamp: TextView = view.findViewById(R.id.tv_timestamp)
    val btn_fail: Button = view.findViewById(R.id.btn_fail)

    val tv_right_msg: TextView = view.findViewById(R.id.tv_right_msg)
    val iv_right: ImageView = view.findViewById(R.id.iv_right)
}
