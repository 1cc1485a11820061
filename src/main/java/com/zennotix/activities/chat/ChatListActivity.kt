/*
 * Shows the signed-in member's chat partners as a list kept current by live Firestore listeners.
 * On resume a listener on the member's history subcollection rebuilds the list from each entry
 * that has a creation time. For each such entry, a second listener on that partner's member
 * document fills in the profile fields and re-sorts the list newest first. Both kinds of listener
 * are removed on pause, so the list only changes while the screen is in the foreground. Tapping a
 * row opens either the partner's detail screen or the chat screen, passing the partner id as
 * "TMEMID".
 */
package com.zennotix.activities.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.Timestamp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.zennotix.R
import com.zennotix.activities.MemberDetailActivity
import com.zennotix.adapters.ChatListAdapter
import com.zennotix.adapters.ChatListItemClick
import com.zennotix.utils.AppPreference
import com.zennotix.utils.model.ChatHistoryObj
import timber.log.Timber

class ChatListActivity : AppCompatActivity() {

    /**
     * Whose history is listed: the "my" intent extra when present, otherwise the id stored in
     * AppPreference.
     */
    lateinit var MyMEMID: String
    /**
     * Shared by the adapter and both listeners. History snapshots clear and refill this same list
     * object, and member snapshots edit entries in place, so the adapter never needs a new list.
     */
    val members = ArrayList<ChatHistoryObj>()
    lateinit var chatListAdapter: ChatListAdapter

    lateinit var db: FirebaseFirestore
    lateinit var colRefHistory: CollectionReference
    /**
     * Assigned only in historyListener, which runs from onResume; onPause removes it and relies on
     * onResume having run first.
     */
    lateinit var registration: ListenerRegistration
    /**
     * One member document listener per listed partner; replaced on each history change and removed
     * on pause.
     */
    val memberRegistrations = ArrayList<ListenerRegistration>()

    /**
     * Field names read from a member document; each one is copied into the ChatHistoryObj property
     * of the same name.
     */
    companion object {
        val FIR_KEY_ISONLINE = "ISONLINE"
        val FIR_KEY_PIC = "PIC"
        val FIR_KEY_CNAME = "CNAME"
        val FIR_KEY_AGE = "AGE"
        val FIR_KEY_TOKEN = "TOKEN"
        val FIR_KEY_MODAL = "MODAL"
        val FIR_KEY_CITY = "CITY"
        val FIR_KEY_STAR = "STAR"
        val FIR_KEY_JOB = "JOB"
        val FIR_KEY_EDU = "EDU"
        val FIR_KEY_MEMID = "MEMID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_list)
        findViewById<ImageView>(R.id.go_home).setOnClickListener { onBackPressed() }
        MyMEMID = if (intent.hasExtra("my")){ intent.getStringExtra("my") } else { AppPreference(this).getStringMEMID() }

        findViewById<RecyclerView>(R.id.recycleChat).layoutManager = LinearLayoutManager(this)
        chatListAdapter = ChatListAdapter(this, members)
        chatListAdapter.setItemClickListener(ListItemClick())
        findViewById<RecyclerView>(R.id.recycleChat).adapter = chatListAdapter

        db = FirebaseFirestore.getInstance()
        // Each document id in this subcollection is a partner's member id, later used as MEMID and
        // as the document looked up in getMemberInfoById.
        colRefHistory = db.collection(ChatActivity.FIR_COL_MEMs).document(MyMEMID).collection(ChatActivity.FIR_HISTORY)

        // Progress bar
        progressBarVisible(true)
    }

    /**
     * Listens to one partner's member document and copies its fields into the first members entry
     * whose MEMID matches. The callback fires once with the current data and again on every
     * change.
     */
    fun getMemberInfoById(id: String){
        progressBarVisible(true)
        memberRegistrations.add(db.collection(ChatActivity.FIR_COL_MEMs).document(id)
            .addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Timber.e("listen:error", e)
                    progressBarVisible(false)
                    return@addSnapshotListener
                }
                Timber.e("${snapshot!!.id} => ${snapshot.data}")
                // A missing document resets the row to fixed placeholder text, with ISONLINE and
                // MODAL set to "0" and PIC and TOKEN empty, so no stale profile stays visible.
                if (snapshot.data == null){
                    for (i in 0 until members.size){
                        if (id == members[i].MEMID){
                            members[i].AGE = "未知"
                            members[i].CITY = "未知"
                            members[i].CNAME = "未知"
                            members[i].EDU = "未知"
                            members[i].ISONLINE = "0"
                            members[i].JOB = "未知"
                            members[i].MODAL = "0"
                            members[i].PIC = ""
                            members[i].STAR = "未知"
                            members[i].TOKEN = ""
                            break
                        }
                    }
                } else {
                    for (i in 0 until members.size) {
                        if (id == members[i].MEMID) {
                            // A key absent from the document yields the string "null", because
                            // Kotlin's toString on a null value returns "null".
                            members[i].AGE = snapshot.data!![FIR_KEY_AGE].toString()
                            members[i].CITY = snapshot.data!![FIR_KEY_CITY].toString()
                            members[i].CNAME = snapshot.data!![FIR_KEY_CNAME].toString()
                            members[i].EDU = snapshot.data!![FIR_KEY_EDU].toString()
                            members[i].ISONLINE = snapshot.data!![FIR_KEY_ISONLINE].toString()
                            members[i].JOB = snapshot.data!![FIR_KEY_JOB].toString()
                            members[i].MODAL = snapshot.data!![FIR_KEY_MODAL].toString()
                            members[i].PIC = snapshot.data!![FIR_KEY_PIC].toString()
                            members[i].STAR = snapshot.data!![FIR_KEY_STAR].toString()
                            members[i].TOKEN = snapshot.data!![FIR_KEY_TOKEN].toString()
                            break
                        }
                    }
                }

                // Re-sorted after every member update. For example, times 10:05, 09:00 and 11:30
                // end up ordered 11:30, 10:05, 09:00.
                members.sortByDescending { it.TIMESTAMP }
                chatListAdapter.notifyDataSetChanged()
                // Hidden after each member callback, so the bar disappears as soon as the first
                // partner loads.
                progressBarVisible(false)
            })
    }

    fun progressBarVisible(visible: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (visible) View.VISIBLE else View.GONE
    }

    inner class ListItemClick : ChatListItemClick {
        override fun onItemClick(position: Int) {
            Timber.e("onItemClick:$position")
            // The position indexes members directly, so it is only correct while the adapter shows
            // members in the same order.
            startActivity(Intent(this@ChatListActivity, MemberDetailActivity::class.java).putExtra("TMEMID", members[position].MEMID))
        }

        override fun onChatClick(position: Int) {
            Timber.e("onChatClick:$position")
            startActivity(Intent(this@ChatListActivity, ChatActivity::class.java).putExtra("TMEMID", members[position].MEMID))
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with historyListener in onResume so that at most one history listener is active at
        // any time.
        registration.remove()
        memberRegistrations.forEach { it.remove() }
        memberRegistrations.clear()
        Timber.e("onPause")
    }

    override fun onResume() {
        super.onResume()
        historyListener()
        Timber.e("onResume")
    }

    fun historyListener(){
        registration = colRefHistory.addSnapshotListener(EventListener<QuerySnapshot> { snapshots, e ->
            progressBarVisible(false)
            // The progress bar has already been hidden at this point, even on error.
            if (e != null) {
                Timber.e("listen:error", e)
                return@EventListener
            }

            // Rebuilds the list from scratch: the old member listeners are removed before new ones
            // are added. This leaves one member listener per listed entry instead of accumulating
            // them across snapshots.
            members.clear()
            memberRegistrations.forEach { it.remove() }
            memberRegistrations.clear()
            for (document in snapshots!!.documents) {
                Timber.e("${document.id} => ${document.data}")
                // Only history entries with a creation time are listed
                if (document.data!![ChatActivity.FIR_KEY_CREATED] != null){
                    // A new entry holds only the partner id, the creation time and the new flag;
                    // the profile fields arrive later from the member listener.
                    members.add(
                        ChatHistoryObj(
                            document.id,
                            document.data!![ChatActivity.FIR_KEY_CREATED] as Timestamp,
                            document.data!![ChatActivity.FIR_KEY_NEW].toString()
                        )
                    )
                    // Registered after the entry is added, so the asynchronous callback finds it
                    // in members.
                    getMemberInfoById(document.id)
                }
            }
        })
    }
}
