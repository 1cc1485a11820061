/*
 * Pages through the member's photo URLs, one ImageView per page loaded with Glide.
 */
package com.zennotix.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide

/**
 * items is read on every call, so a change to the list only reaches the pager after
 * notifyDataSetChanged.
 */
class PhotoAdapter(val context: Context, val items: ArrayList<String>) : PagerAdapter() {

    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The key instantiateItem returns is the ImageView itself, so a page matches only its own
        // view.
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        // Glide fills the view once the URL has loaded, so the page may show empty at first.
        Glide.with(context).load(items[position]).into(imageView)
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the ImageView instantiateItem added, so the cast holds.
        container.removeView(obj as View)
    }
}
