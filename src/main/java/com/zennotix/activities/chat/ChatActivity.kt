/*
 * Runs a one-to-one chat screen backed by Firestore, plus a sticker and emoji picker fed by a REST
 * API and by local sticker history. onCreate derives a channel id that both members share, wires
 * adapters over the mutable lists chats, picCategories and pics, and loads the sticker categories.
 * onResume attaches a live listener on the newest messages and onPause removes it. Scrolling to
 * the top loads older pages through lastVisible and moreMessage, which only the first live
 * snapshot and later pages set. Sending writes a message document and then both members' history
 * entries; reading a message sent to me flips its read flag and clears my history flag.
 */
package com.zennotix.activities.chat

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentChange.Type.ADDED
import com.google.firebase.firestore.DocumentChange.Type.MODIFIED
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.activities.MemberDetailActivity
import com.zennotix.activities.ReportActivity
import com.zennotix.adapters.CategoryItemClick
import com.zennotix.adapters.ChatAdapter
import com.zennotix.adapters.ChatItemClick
import com.zennotix.adapters.EmojiAdapter
import com.zennotix.adapters.EmojiItemClick
import com.zennotix.adapters.PicItemClick
import com.zennotix.adapters.StickerAdapter
import com.zennotix.adapters.StickerListAdapter
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.zennotix.utils.LabelNum
import com.zennotix.utils.model.ChatObj
import com.zennotix.utils.model.EmojiObj
import com.zennotix.utils.model.PicCategoryObj
import com.zennotix.utils.model.PicObj
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_chat.*
import timber.log.Timber

class ChatActivity : RxAppCompatActivity() {
    val context: Context = this@ChatActivity
    /**
     * Kept in ascending TIMESTAMP order: the live listener sorts after each snapshot, and older
     * pages are inserted at index 0.
     */
    val chats = ArrayList<ChatObj>()
    lateinit var chatAdapter: ChatAdapter

    /**
     * Page size for both the live query and each older page; a page of exactly this many documents
     * is what sets moreMessage to true.
     */
    val limitNumber: Long = 30
    /**
     * Only the first snapshot this activity instance receives sets lastVisible and moreMessage;
     * the flag stays false when onResume registers the listener again.
     */
    var firstGetMessage = true

    val picCategories = ArrayList<PicCategoryObj>()
    lateinit var stickerListAdapter: StickerListAdapter
    val pics = ArrayList<PicObj>()
    lateinit var stickerAdapter: StickerAdapter
    /**
     * Index into picCategories of the selected tab; 0 is the placeholder tab that shows local
     * sticker history.
     */
    var stickerCategoryNum: Int = 0
    lateinit var emojiAdapter: EmojiAdapter

    lateinit var db: FirebaseFirestore
    lateinit var colRefMsg: CollectionReference
    lateinit var CHANNEL: String
    lateinit var MyMEMID: String
    lateinit var TMEMID: String
    lateinit var registration: ListenerRegistration
    /**
     * Oldest document loaded so far, and listenMoreChat starts after it. It is assigned before
     * moreMessage first becomes true, so paging never reads it uninitialised.
     */
    lateinit var lastVisible: DocumentSnapshot
    var moreMessage = false

    lateinit var layoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        findViewById<ImageView>(R.id.go_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.go_sent).setOnClickListener {
            val msg = et_msg.text.toString()
            // The emptiness check uses the trimmed text, but the untrimmed text is sent, so "  hi
            // " goes out with its spaces.
            if (msg.trim().isNotEmpty()) {
                send(false, et_msg.text.toString())
                et_msg.setText("")
            }
        }

        findViewById<ImageButton>(R.id.menuArrow).setOnClickListener { setChatMenu() }

        findViewById<ImageView>(R.id.ivEmoji).setOnClickListener { setStickerEmoji() }
        findViewById<ImageView>(R.id.ivCloseEmoji).setOnClickListener { setStickerEmoji() }

        // Each tab handler swaps panels only when the other panel is showing, so tapping the tab
        // that is already active does nothing.
        tv_sticker.setOnClickListener {
            if (recycleEmoji.visibility == VISIBLE) {
                recycleEmoji.visibility = GONE
                llSticker.visibility = VISIBLE
                tv_emoji.setBackgroundResource(R.drawable.selector_chat_express)
                tv_sticker.setBackgroundResource(R.drawable.chat_express_btn02)
                tv_emoji.setTextColor(resources.getColor(R.color.chat_express))
                tv_sticker.setTextColor(resources.getColor(android.R.color.white))
            }
        }

        tv_emoji.setOnClickListener {
            if (llSticker.visibility == VISIBLE) {
                llSticker.visibility = GONE
                recycleEmoji.visibility = VISIBLE
                tv_sticker.setBackgroundResource(R.drawable.selector_chat_express)
                tv_emoji.setBackgroundResource(R.drawable.chat_express_btn02)
                tv_sticker.setTextColor(resources.getColor(R.color.chat_express))
                tv_emoji.setTextColor(resources.getColor(android.R.color.white))
            }
        }

        db = FirebaseFirestore.getInstance()
        TMEMID = intent.getStringExtra("TMEMID")
        MyMEMID = AppPreference(this).getStringMEMID()

        // Ordering the two ids makes both members compute the same document: with ids "a3" and
        // "b7", either side gets "a3-b7". The comparison is on strings, so "10" sorts before "9".
        CHANNEL = if (MyMEMID > TMEMID)
            "$TMEMID-$MyMEMID"
        else
            "$MyMEMID-$TMEMID"

        Timber.e("CHANNEL:$CHANNEL")

        val colRefChannels = db.collection(FIR_COL_CHANNELs)
        colRefMsg = colRefChannels.document(CHANNEL).collection(FIR_MSGs)

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycleChat.layoutManager =layoutManager

        chatAdapter = ChatAdapter(chats, this)
        chatAdapter.setItemClickListener(chatItemClick())
        recycleChat.adapter = chatAdapter

        recycleStickerCategory.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        stickerListAdapter = StickerListAdapter(picCategories, this)
        stickerListAdapter.setItemClickListener(categoryItemClick())
        recycleStickerCategory.adapter = stickerListAdapter

        val mNoOfColumns = AppUtil().calculateNoOfColumns(this, 80f)
        recycleSticker.layoutManager = GridLayoutManager(this, mNoOfColumns)
        stickerAdapter = StickerAdapter(pics, this)
        stickerAdapter.setItemClickListener(stickerItemClick())
        recycleSticker.adapter = stickerAdapter
        // The picker opens on the history tab, which matches stickerCategoryNum 0 and the
        // placeholder category that picCategoryApi adds first.
        setStickerView(StickerHistoryUtil().getStickerHistory(context))

        val mNoOfColumnsEmoji = AppUtil().calculateNoOfColumns(this, 50f)
        recycleEmoji.layoutManager = GridLayoutManager(this, mNoOfColumnsEmoji)
        emojiAdapter = EmojiAdapter(this)
        emojiAdapter.setItemClickListener(emojiItemClick())
        recycleEmoji.adapter = emojiAdapter

        picCategoryApi()

        recycleChat.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Timber.e("onScrolled:${layoutManager.findLastVisibleItemPosition()}")
                // canScrollVertically(-1) is false only when the list is at its top, so older
                // messages are fetched once the user reaches the oldest one shown. moreMessage is
                // cleared until that page arrives, so one cursor is never queried twice.
                if (!recyclerView.canScrollVertically(-1)) {
                    if (moreMessage) {
                        Timber.e("onScrolled:T")
                        moreMessage = false
                        listenMoreChat()
                    }
                }
            }
        })

        btnMenuProfile.setOnClickListener {
            startActivity(Intent(this,MemberDetailActivity::class.java).putExtra("TMEMID",TMEMID).putExtra("label", LabelNum .CHAT.num))
        }

        btnMenuReport.setOnClickListener {
            startActivity(Intent(this,ReportActivity::class.java).putExtra("TMEMID",TMEMID))
        }
    }

    fun send(pic: Boolean, msg: String) {
        db.collection(FIR_COL_CHANNELs)
            .let {
                // The server fills in this sentinel, and the same value is passed to addHistory,
                // so the history entries also carry the server time.
                val now = FieldValue.serverTimestamp()
                Timber.e("send:$now")
                val msg = hashMapOf(
                    FIR_KEY_FROM to MyMEMID,
                    FIR_KEY_TO to TMEMID,
                    FIR_KEY_MSG to msg,
                    FIR_KEY_CREATED to now,
                    FIR_KEY_READ to false,
                    FIR_KEY_PIC to if (pic) "1" else "0"
                )
                // History is written only after the message add succeeds, so a failed add leaves
                // both history entries unchanged.
                it.document(CHANNEL).collection(FIR_MSGs)
                    .add(msg)
                    .addOnSuccessListener { addHistory(now) }
            }
    }

    private fun picCategoryApi() {
        // The request identifies the device by its ANDROID_ID and the app by its package name;
        // results arriving after the activity is destroyed are dropped.
        ApiClient.instance.service.picCategory(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID), AppUtil().getPackageName(this))
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this) {
                override fun success(data: JsonObject) {
                    Timber.e("picCategory success: $data")
                    val jArrData = data.getAsJsonArray("DATA")
                    picCategories.clear()
                    // Index 0 is a placeholder with SELECT 1 that stands for the local history
                    // tab; the server categories follow with SELECT 0.
                    picCategories.add(PicCategoryObj("", "", 1))
                    for (i in 0 until jArrData.size()) {
                        val jObj = jArrData[i].asJsonObject
                        picCategories.add(PicCategoryObj(jObj["ID"].asString, jObj["PIC"].asString, 0))
                    }
                    stickerListAdapter.notifyDataSetChanged()
                }

                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    Timber.e("Error Message: " + apiErrorModel.message)
                }
            })
    }

    private fun picApi(id: String) {
        LoadingDialog.show(this)
        ApiClient.instance.service.pic(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID), AppUtil().getPackageName(this), id)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this) {
                override fun success(data: JsonObject) {
                    Timber.e("pic success: $data")
                    // The response must hold a DATA array of objects with ID, SPIC and BPIC, the
                    // shape that setStickerView reads.
                    setStickerView(data)
                }

                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    Timber.e("Error Message: " + apiErrorModel.message)
                }
            })
    }

    fun setChatMenu() {
        val ivImg = findViewById<ImageButton>(R.id.menuArrow)
        // The button's selected state also serves as the open flag for llChatMenu, so each tap
        // toggles both.
        if (ivImg.isSelected) {
            ivImg.isSelected = false
            findViewById<LinearLayout>(R.id.llChatMenu).visibility = GONE
        } else {
            ivImg.isSelected = true
            findViewById<LinearLayout>(R.id.llChatMenu).visibility = VISIBLE
        }
    }

    fun setStickerEmoji() {
        val llStickerEmoji = findViewById<LinearLayout>(R.id.llStickerEmoji)
        if (llStickerEmoji.visibility == VISIBLE) {
            llStickerEmoji.visibility = GONE
        } else {
            llStickerEmoji.visibility = VISIBLE
        }
    }

    /**
     * Replaces the whole sticker grid from a DATA array of objects with ID, SPIC and BPIC; both
     * API responses and the stored history are passed in this shape.
     */
    fun setStickerView(data: JsonObject) {
        val jArrData = data.getAsJsonArray("DATA")
        pics.clear()
        for (i in 0 until jArrData.size()) {
            val jObj = jArrData[i].asJsonObject
            pics.add(PicObj(jObj["ID"].asString, jObj["SPIC"].asString, jObj["BPIC"].asString))
        }
        stickerAdapter.notifyDataSetChanged()
    }

    private fun setEditMsg(str: String) {
        try {
            // Looks up the drawable named emoji_0 followed by the two-digit code through
            // reflection on R.drawable and reads its static int id, so "07" maps to emoji_007. If
            // anything in the block fails, nothing is inserted.
            val mBitmap = R.drawable::class.java.getDeclaredField("emoji_0$str").getInt(null).let { BitmapFactory.decodeResource(resources, it) }
            val mImageSpan = ImageSpan(this, mBitmap)

            // Codes are one-based, so "07" selects index 6 of EmojiObj().emoji; a code that cannot
            // be parsed falls back to index 0.
            val i = try {
                str.toInt() - 1
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                0
            }
            // The EditText holds and sends the emoji's text, while the ImageSpan only draws the
            // bitmap over that same range.
            val mSpannableString = SpannableString(EmojiObj().emoji[i])
            mSpannableString.setSpan(mImageSpan, 0, EmojiObj().emoji[i].length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            et_msg.text.insert(et_msg.selectionStart, mSpannableString)
        } catch (e: Exception) {
        }
    }

    //改對方的讀取狀態
    private fun updateReadType(msgPath: String) = colRefMsg
        .document(msgPath)
        .update(FIR_KEY_READ, true)
        .addOnSuccessListener {
            // Once a received message is marked read, the new flag on my own history entry is
            // reset to "0".
            addHistory()
            Timber.e("update:success")
        }

    override fun onPause() {
        super.onPause()
        // onResume always assigns registration, and the lifecycle runs it before onPause, so the
        // listener is removed each time the screen leaves the foreground.
        registration.remove()
    }

    override fun onResume() {
        super.onResume()
        listenAddChat()
    }

    fun listenMoreChat() {
        // Ordering newest first means startAfter(lastVisible) returns the next limitNumber older
        // messages.
        colRefMsg.orderBy(FIR_KEY_CREATED, Query.Direction.DESCENDING)
            .startAfter(lastVisible).limit(limitNumber).get()
            .addOnSuccessListener { documentSnapshots ->
                val docs = documentSnapshots.documents
                if (docs.size != 0) {
                    // The last document of a newest-first page is the oldest, so it becomes the
                    // cursor for the next page; a page shorter than limitNumber ends paging.
                    lastVisible = docs[docs.size - 1]
                    moreMessage = docs.size == limitNumber.toInt()
                    // Each document is older than the one before it, so inserting each at index 0
                    // leaves chats ascending: docs t9, t8, t7 end up as t7, t8, t9 at the front.
                    docs.forEach {
                        Timber.e("listenMoreChat:${it.id}, data:${it.data}")
                        val data = it.data!!
                        if (data[FIR_KEY_CREATED] != null) {
                            val chatId = it.id
                            val creatData = data[FIR_KEY_CREATED] as com.google.firebase.Timestamp
                            val from = data[FIR_KEY_FROM].toString()
                            val to = data[FIR_KEY_TO].toString()
                            val msg = data[FIR_KEY_MSG].toString()
                            val pic = data[FIR_KEY_PIC].toString()
                            val read = data[FIR_KEY_READ] as Boolean
                            chats.add(0,
                                ChatObj(
                                    chatId,
                                    creatData,
                                    from,
                                    to,
                                    msg,
                                    pic,
                                    read,
                                    true
                                )
                            )
                        }
                        //如果聊天對象是我時，要改對方的讀取狀態
                        if (data[FIR_KEY_TO].toString() == MyMEMID) {
                            // Unread messages addressed to me are marked read even when their
                            // creation time is missing and they were not added to the list.
                            val read = data[FIR_KEY_READ] as Boolean
                            if (!read) {
                                updateReadType(it.id)
                            }
                        }
                    }
                    chatAdapter.notifyDataSetChanged()
                    // Prepending moves the previously visible rows down by docs.size: with the
                    // last visible row at 5 and 30 new rows, the scroll targets row 34, near where
                    // the user was.
                    recycleChat.scrollToPosition(layoutManager.findLastVisibleItemPosition()+docs.size-1)

                } else {
                    return@addOnSuccessListener
                }
            }
            .addOnFailureListener { moreMessage = true }
    }

    private fun listenAddChat() {
        // Watches the newest limitNumber messages. Firestore first delivers all of them as ADDED,
        // then reports new or changed messages within that window.
        registration = colRefMsg.orderBy(FIR_KEY_CREATED, Query.Direction.DESCENDING)
            .limit(limitNumber)
            .addSnapshotListener { snapshots, e ->
                if (e != null) {
                    Timber.e("listen:error", e)
                    return@addSnapshotListener
                }

                if (firstGetMessage) {
                    firstGetMessage = false
                    val docs = snapshots!!.documents
                    if (docs.size != 0) {
                        // A full first window means older messages may exist, so its oldest
                        // document seeds the paging cursor.
                        if (docs.size ==limitNumber.toInt()) {
                            lastVisible = docs[docs.size - 1]
                            moreMessage = true
                        } else {
                            moreMessage = false
                        }
                    }
                }

                // An empty window returns before the list or the adapter is touched.
                if (snapshots!!.documents.size == 0) {
                    return@addSnapshotListener
                }

                snapshots.documentChanges.forEach {
                    val doc = it.document
                    Timber.e("addSnapshotListener:${doc.data}, type:${it.type}, id:${doc.id}")

                    val to = doc.data[FIR_KEY_TO].toString()

//                        即時update => 已讀/未讀狀態
                    if (it.type == MODIFIED) {
                        var isInListChat = -1
                        for (i in chats.indices) {
                            if (chats[i].ID == doc.id) {
                                isInListChat = i
                                // Read receipts arrive as MODIFIED, and only the READ flag of the
                                // matching row changes.
                                chats[i].READ = doc.data[FIR_KEY_READ] as Boolean
                                break
                            }
                        }
//                        以防在 EVENT_TYPE = ADDED 的時候未接收到訊息，將訊息新增到聊天列表
                        if (isInListChat < 0) {
                            chats.add(
                                ChatObj(
                                    doc.id,
                                    doc.data[FIR_KEY_CREATED] as com.google.firebase.Timestamp,
                                    doc.data[FIR_KEY_FROM].toString(),
                                    doc.data[FIR_KEY_TO].toString(),
                                    doc.data[FIR_KEY_MSG].toString(),
                                    doc.data[FIR_KEY_PIC].toString(),
                                    doc.data[FIR_KEY_READ] as Boolean,
                                    true
                                )
                            )
                        }
                    } else if (it.type == ADDED) {
                        if (doc.data[FIR_KEY_CREATED] != null) {
                            var isInListChat = false
                            // Duplicates are skipped by document id, because a page load or an
                            // earlier event may already have added the message.
                            chats.forEach {
                                if (it.ID == doc.id) {
                                    isInListChat = true
                                    return@forEach
                                }
                            }

//                            尚未在列表中的訊息加入聊天列表
                            if (!isInListChat) {
                                chats.add(
                                    ChatObj(
                                        doc.id,
                                        doc.data[FIR_KEY_CREATED] as com.google.firebase.Timestamp,
                                        doc.data[FIR_KEY_FROM].toString(),
                                        doc.data[FIR_KEY_TO].toString(),
                                        doc.data[FIR_KEY_MSG].toString(),
                                        doc.data[FIR_KEY_PIC].toString(),
                                        doc.data[FIR_KEY_READ] as Boolean,
                                        true
                                    )
                                )
                            }
                        }

//                        如果聊天對象是我時，要改對方的讀取狀態
                        if (to == MyMEMID) {
                            val doRead = doc.data[FIR_KEY_READ] as Boolean
                            if (!doRead) {
                                updateReadType(doc.id)
                            }
                        }
                    }
                }

                // Sorting restores ascending time after appends from MODIFIED events or rows that
                // arrived out of order; lists of zero or one row are left as they are.
                if (chats.size > 1) {
                    chats.sortBy { it.TIMESTAMP }
                }

                chatAdapter.notifyDataSetChanged()
                // Jumps to the newest message after every snapshot, including snapshots that only
                // change read status.
                recycleChat.scrollToPosition(chats.size - 1)
            }
    }

//    聊天紀錄增加
    fun addHistory(time: FieldValue) {
        // Each member keeps one history document per chat partner under their own member document.
        val colMyHistory = db.collection(FIR_COL_MEMs).document(MyMEMID).collection(FIR_HISTORY)
        val MyChannel = colMyHistory.document(TMEMID)
        val colAnotherHistory = db.collection(FIR_COL_MEMs).document(TMEMID).collection(FIR_HISTORY)
        val AnotherChannel = colAnotherHistory.document(MyMEMID)
        Timber.e("addHistory:MyMEMID(" + MyMEMID + "), TMEMID(" + TMEMID + ")");
        // The sender's own entry gets new flag "0" and the partner's entry for the sender gets
        // "1". set replaces each document whole, and both receive the server time as c.
        val MyMsg = hashMapOf(FIR_KEY_CREATED to time, FIR_KEY_NEW to "1")
        val FriendMsg = hashMapOf(FIR_KEY_CREATED to time, FIR_KEY_NEW to "0")
        MyChannel.set(FriendMsg)
        AnotherChannel.set(MyMsg)
    }

    // 讀取後更改歷史紀錄
    fun addHistory(){
        val colMyHistory = db.collection(FIR_COL_MEMs).document(MyMEMID).collection(FIR_HISTORY)
        val MyChannel = colMyHistory.document(TMEMID)
        // This uses update, so my history document for TMEMID must already exist, as one created
        // by addHistory(time); otherwise the task fails and the success log does not run.
        MyChannel
            .update(FIR_KEY_NEW, "0")
            .addOnSuccessListener { Timber.e("MyChannel update:success"); }
    }

    companion object {
        val FIR_COL_MEMs_T = "fir_col_members_test"
        val FIR_COL_CHANNELs_T = "fir_col_channels_test"
        val FIR_COL_MEMs = "fir_col_members"
        val FIR_COL_CHANNELs = "fir_col_channels"
        val FIR_MSGs = "messages"
        val FIR_HISTORY = "history"
        /**
         * Messages are stored under these one-letter field keys: p holds "1" for stickers and "0"
         * for text, and r holds a Boolean read flag.
         */
        val FIR_KEY_FROM = "f"
        val FIR_KEY_TO = "t"
        val FIR_KEY_MSG = "m"
        val FIR_KEY_CREATED = "c"
        val FIR_KEY_READ = "r"
        val FIR_KEY_PIC = "p"
        val FIR_KEY_NEW = "n"
    }

    inner class categoryItemClick : CategoryItemClick {
        override fun onItemClick(position: Int) {
            // Tapping the tab that is already selected is ignored, so nothing reloads.
            if (stickerCategoryNum != position) {
                stickerCategoryNum = position
                if (stickerCategoryNum != 0) {
                    // Server category tabs fetch their stickers through picApi, while tab 0
                    // reloads local history instead.
                    picApi(picCategories[stickerCategoryNum].ID)
                } else {
                    setStickerView(StickerHistoryUtil().getStickerHistory(context))
                }
                // Exactly one category keeps SELECT 1, and the adapter uses it for the highlight.
                for ((i, v) in picCategories.withIndex()) {
                    v.SELECT = if (i == stickerCategoryNum) 1 else 0
                }
                stickerListAdapter.notifyDataSetChanged()
            }
        }
    }

    inner class itemClick : CategoryItemClick {
        override fun onItemClick(position: Int) {
        }
    }

    inner class stickerItemClick : PicItemClick {
        override fun onItemClick(position: Int) {
            // A sticker is sent as a pic message whose text is its BPIC value, and is then
            // recorded in local history.
            send(true, pics[position].BPIC)
            StickerHistoryUtil().addStickerHistory(context, pics[position])
            // The grid is refreshed only on the history tab, so the sticker just sent appears
            // there at once.
            if (stickerCategoryNum == 0) {
                setStickerView(StickerHistoryUtil().getStickerHistory(context))
            }
        }
    }

    inner class emojiItemClick : EmojiItemClick {
        override fun onItemClick(position: Int) {
            // Positions are zero-based while codes are one-based and padded to two digits:
            // position 0 gives "01" and position 11 gives "12".
            setEditMsg(String.format("%02d", position + 1))
        }
    }

    inner class chatItemClick : ChatItemClick {
        override fun onItemClick(position: Int) {
        }

        override fun onLongClick(position: Int) {
        }
    }
}
