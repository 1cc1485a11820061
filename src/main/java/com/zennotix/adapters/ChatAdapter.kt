/*
 * Renders chat messages, placing the ones sent by the signed-in member on the right and all others
 * on the left. Each message is either a sticker image or text. A sticker is loaded with Glide from
 * the sticker address plus the message text. In a text message, setMsg turns the emoji codes into
 * inline images. Taps and long presses both read the position stored in the view tag and go to the
 * ChatItemClick, which must be registered first.
 */
package com.zennotix.adapters

import android.content.Context
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zennotix.R
import com.zennotix.activities.chat.StickerHistoryUtil
import com.zennotix.utils.AppPreference
import com.zennotix.utils.model.ChatObj
import com.zennotix.utils.model.EmojiObj
import java.text.SimpleDateFormat

class ChatAdapter(val items : ArrayList<ChatObj>, val context: Context) : RecyclerView.Adapter<ChatViewHolder>() {

    var itemClick : ChatItemClick? = null

    fun setItemClickListener(itemClick: ChatItemClick){
        this.itemClick = itemClick
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        var v: View = LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false)
        val viewHolder = ChatViewHolder(v)

        v.setOnClickListener(onClick())
        // The long-press listener below returns true, which consumes the event so the plain click
        // does not also fire.
        v.setOnLongClickListener(onLongClick())

        return viewHolder
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val item = items.get(position)

        // A message is the user's own when its FROM equals the member id saved in AppPreference;
        // only these messages show a read or sent status.
        if (item.FROM == AppPreference(context).getStringMEMID()){
            holder.ll_chat_msg.gravity = Gravity.RIGHT
            // Every bind sets all visibilities, because a recycled holder keeps whatever the
            // previous message left on it.
            holder.tv_left_msg.visibility = View.GONE
            holder.iv_left.visibility = View.GONE

            // A PIC value of exactly "1" marks a sticker, whose MSG is appended to the sticker
            // address; any other value is treated as text.
            if (item.PIC == "1"){ // pic message
                holder.tv_right_msg.visibility = View.GONE
                holder.iv_right.visibility = View.VISIBLE

                Glide.with(context)
                    .load(StickerHistoryUtil().STICKER_API+item.MSG)
                    .into(holder.iv_right)
            }else{ // text message
                holder.tv_right_msg.visibility = View.VISIBLE
                holder.iv_right.visibility = View.GONE

                setMsg(holder.tv_right_msg, item.MSG)
            }

            holder.tv_status.visibility = View.VISIBLE
            if (item.READ){
                holder.tv_status.setText(context.getString(R.string.state_read))
            }else{
                holder.tv_status.setText(context.getString(R.string.state_sent))
            }

        }else{
            holder.ll_chat_msg.gravity = Gravity.LEFT
            holder.tv_right_msg.visibility = View.GONE
            holder.iv_right.visibility = View.GONE

            if (item.PIC == "1"){
                holder.tv_left_msg.visibility = View.GONE
                holder.iv_left.visibility = View.VISIBLE

                Glide.with(context)
                    .load(StickerHistoryUtil().STICKER_API+item.MSG)
                    .into(holder.iv_left)

            }else{
                holder.tv_left_msg.visibility = View.VISIBLE
                holder.iv_left.visibility = View.GONE

                setMsg(holder.tv_left_msg, item.MSG)
            }

            holder.tv_status.visibility = View.GONE

        }

        // The timestamp is converted with toDate and printed in the device's default time zone as
        // year-month-day with 24-hour time.
        holder.tv_timestamp.setText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.TIMESTAMP.toDate()))

        holder.itemView.setTag(position)

    }

    // Replaces every emoji code in the text with its image
    private fun setMsg(tv:TextView, str:String){

        val mSpannableString = SpannableString(str)

        for (i in 0 until EmojiObj().getEmoji().size){
            // EmojiObj's code list and image list are parallel arrays: the code at index i maps to
            // the drawable at the same index. For example, with the code ":a:" and the text
            // "x:a::a:", the matches at 1 and 4 give spans covering 1..4 and 4..7.
            var mIntStart = str.indexOf(EmojiObj().getEmoji()[i], 0, false)
            while(mIntStart > -1){
                mSpannableString.setSpan(ImageSpan(context, EmojiObj().getMIntEmoji()[i]), mIntStart, mIntStart+EmojiObj().getEmoji()[i].length, 0)
                // The search resumes one character after the last match start, so every occurrence
                // is found, not only the first.
                mIntStart = str.indexOf(EmojiObj().getEmoji()[i], mIntStart+1, false)
            }
        }

        tv.setText(mSpannableString)

    }

    inner class onClick : View.OnClickListener{
        override fun onClick(v: View?) {
            val position : Int = v!!.tag as Int
            itemClick!!.onItemClick(position)
        }
    }

    inner class onLongClick : View.OnLongClickListener{
        override fun onLongClick(v: View?): Boolean {
            val position : Int = v!!.tag as Int
            itemClick!!.onLongClick(position)
            return true
        }
    }

}
