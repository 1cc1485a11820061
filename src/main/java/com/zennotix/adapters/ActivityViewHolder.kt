/*
 * Holds the title and content views of one item_activity row, looked up once.
 */
package com.zennotix.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.R

class ActivityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvTitle: TextView = view.findViewById(R.id.tv_title)
    val tvContent: TextView = view.findViewById(R.id.tv_content)
}
