/*
 * Binds MemberObj entries into item_member rows: photo, name, two slash-joined summary lines,
 * status icons, and either a delete icon or a next arrow. The favourite and block icons depend on
 * the list kind held in intClassNum. Edit mode decides which end icon is shown. Clicks follow the
 * tag pattern: the bound position is stored on the row view and handed to itemClick, which must be
 * set before a tap.
 */
package com.zennotix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zennotix.R
import com.zennotix.activities.MemberListActivity
import com.zennotix.utils.model.MemberObj
import java.util.ArrayList

class MemberAdapter(
    val context: Context,
    val items: ArrayList<MemberObj>,
    val intClass1: Int
) :RecyclerView.Adapter<MemberViewHolder>() {

    var itemClick: ItemClick? = null

    /**
     * This flag is read only in onBindViewHolder, so after setEditMode the rows on screen keep
     * their old icons until they are bound again.
     */
    var isEdit = false
    /**
     * It starts as the constructor's list kind and is replaced by setClassNum.
     */
    var intClassNum = intClass1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_member,parent,false)
        val vh = MemberViewHolder(v)
        
        v.setOnClickListener(onClick())
        
        return vh
    }
    
    fun setEditMode(is_edit: Boolean){
        this.isEdit = is_edit
    }

    fun setClassNum(num: Int){
        this.intClassNum = num
    }

    fun setItemClickListener(onClick: ItemClick){
        this.itemClick = onClick
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val item = items[position]

        //set pic
        when {
            item.PIC.isNotEmpty() -> {
                Glide.with(context).load(item.PIC)
                    .into(holder.ivPic)
            }
            else -> Glide.with(context).load(R.drawable.photo_bg02)
                .into(holder.ivPic)
        }

        //set name
        holder.tvName.text = item.CNAME

        //set age/star/city
        holder.tvLine1.text = "${item.AGE}/${item.STAR}/${item.CITY}"

        //set school/job
        holder.tvLine2.text = "${item.EDU}/${item.JOB}"

        //set authentication
        Glide.with(context).load(if(item.TISAUTH == "1") R.drawable.icon_already else R.drawable.icon_not_already).into(holder.ivAuth)

        //set online
        Glide.with(context).load(if(item.ISONLINE == "1") R.drawable.icon_on_line else R.drawable.icon_not_on_line).into(holder.ivOnline)

        //set isfavorite, 雙向最愛 shows ivIsFavicon2
        when {
            // The both-favourite list always shows the second heart and hides the block icon,
            // whatever the item's own flags are.
            intClassNum == MemberListActivity.BOTH_FAV -> {
                holder.ivIsFavicon.visibility = View.GONE
                holder.ivIsFavicon2.visibility = View.VISIBLE
                holder.ivIsBlock.visibility = View.GONE
            }
            else -> {
                holder.ivIsFavicon2.visibility = View.GONE
                // Favourite wins over block: an item with both ISFAVORITE and ISBLACK set to "1"
                // shows only the heart.
                when {
                    item.ISFAVORITE == "1" -> {
                        holder.ivIsFavicon.visibility = View.VISIBLE
                        holder.ivIsBlock.visibility = View.GONE
                    }
                    else -> {
                        holder.ivIsFavicon.visibility = View.GONE
                        holder.ivIsBlock.visibility = if(item.ISBLACK == "1") View.VISIBLE else View.GONE
                    }
                }
            }
        }

        //set del icon visible
        when {
            // Every branch sets the visibility of both icons, because a recycled row otherwise
            // keeps whatever its previous binding left.
            isEdit -> {
                holder.ivDelete.visibility = View.VISIBLE
                holder.ivNext.visibility = View.GONE
            }
            else -> {
                holder.ivDelete.visibility = View.GONE
                holder.ivNext.visibility = View.VISIBLE
            }
        }

        //set position
        holder.itemView.tag = position
    }

    inner class onClick: View.OnClickListener{//interface
        override fun onClick(v: View?) {
            //position
            val position = v!!.tag as Int//object
            // The position comes from the tag written in onBindViewHolder, and itemClick must be
            // set or this throws.
            itemClick!!.onItemClick(position)//call activity or  fragment
        }
    }
}
