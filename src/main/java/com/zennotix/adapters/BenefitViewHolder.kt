/*
 * Holds the image and text views of one benefit row, looked up once when the holder is created.
 */
package com.zennotix.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.R

class BenefitViewHolder(view: View) : RecyclerView.ViewHolder(view){
    val iv_pic = view.findViewById<ImageView>(R.id.iv_pic)
    val tv_id = view.findViewById<TextView>(R.id.tv_id)
}
