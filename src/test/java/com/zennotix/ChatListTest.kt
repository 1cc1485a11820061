/*
 * Drives the chat list screen under Robolectric against the gateway the base class provides. The
 * send helper makes one member message another through a real chat screen. Tests then open the
 * recipient's list and check row order, profile text, unread markers and where each tap leads. The
 * chat screen takes its sender from the stored member id, so every send and sign-in overwrites who
 * "me" is, and the order of those calls decides each step's results. A second test pauses the list
 * and checks that it takes no member changes until it is resumed.
 */
package com.zennotix

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.activities.MainActivity
import com.zennotix.activities.MemberDetailActivity
import com.zennotix.activities.chat.ChatActivity
import com.zennotix.activities.chat.ChatListActivity
import com.zennotix.network.ApiClient
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.zennotix.utils.LabelNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatListTest : GatewayTest() {
    /**
     * A getter, not a stored value, so each use asks Robolectric for the current test's
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** [from] sends [text] to [to] in its chat screen, then leaves it. */
    private fun send(from: String, to: String, text: String) {
        // The chat screen reads its sender from preferences while it is created, so this must come
        // before the build; the id stays set after return.
        AppPreference(app).setMEMID(from)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("TMEMID", to)).setup()
        chat.get().type(R.id.et_msg, text)
        chat.get().click(R.id.go_sent)
        // Sending is asynchronous. Waiting for exactly one bubble makes sure the message is stored
        // before the next send or sign-in. It also assumes the pair has no earlier history.
        waitUntil { chat.get().chats.size == 1 }
        // Pausing stops the screen while leaving the activity built.
        chat.pause()
    }

    /**
     * Visibility of the row's tvChat view, read as the unread marker: VISIBLE while unread, GONE
     * once read.
     */
    private fun View.unread() = findViewById<View>(R.id.tvChat).visibility

    @Test
    fun chattedMembersNewestFirstUnreadUntilReadOpenDetailOrChat() {
        // Sent in this order so 3999's message is the newer one, which the list is expected to put
        // at position 0.
        send("3010", "2020", "早安")
        send("3999", "2020", "晚安")
        // the gateway keeps 3010's profile in Firestore; it holds no member 3999

        val hub = signIn("0900020019") // 2020
        val list = hub.openFromHub(LabelNum.CHAT, ChatListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recycleChat)
        // Waits for both rows and for every name to be filled in, since each member's profile
        // arrives after the list itself.
        waitUntil { list.members.size == 2 && list.members.all { it.CNAME.isNotEmpty() } }
        val newest = rows.shownRow(0)
        // 3999 has no profile, so its row shows fixed fallback text with the id in brackets, while
        // 3010's row shows the stored name.
        assertEquals("未知(3999)", newest.text(R.id.tvName))
        assertEquals("未知/未知/未知", newest.text(R.id.tvLine1))
        assertEquals("未知/未知", newest.text(R.id.tvLine2))
        val older = rows.shownRow(1)
        assertEquals("俊宏(3010)", older.text(R.id.tvName))
        // The age part is matched as any number because it changes with the current date.
        assertTrue(older.text(R.id.tvLine1).matches(Regex("\\d+/天秤座/新北市")))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(newest.unread(), older.unread()))

        // Tapping rlChat opens the chat, while tapping llChatList (further down) opens the
        // member's detail.
        older.findViewById<View>(R.id.rlChat).performClick()
        val chat = follow(list, ChatActivity::class.java)
        assertEquals("3010", chat.TMEMID)
        waitUntil { chat.chats.size == 1 }
        // Opening 3010's chat marks it read, so that row's marker goes to GONE. 3999 is still
        // unread and keeps position 0.
        waitUntil { rows.shownRow(1).unread() == View.GONE }
        assertEquals("俊宏(3010)", rows.shownRow(1).text(R.id.tvName))
        assertEquals(View.VISIBLE, rows.shownRow(0).unread())

        rows.shownRow(0).findViewById<View>(R.id.llChatList).performClick()
        assertEquals("3999", follow(list, MemberDetailActivity::class.java).TMEMID)
    }

    @Test
    fun aPausedListStopsFollowingItsMembersUntilResumed() {
        send("3011", "2021", "午安")
        // Built with the member id in the my extra, not reached through the hub.
        val list = Robolectric.buildActivity(ChatListActivity::class.java, Intent(app, ChatListActivity::class.java).putExtra("my", "2021")).setup()
        // singleOrNull keeps the wait going until exactly one member is listed, and that member is
        // marked offline with "0".
        waitUntil { list.get().members.singleOrNull()?.ISONLINE == "0" }
        list.pause()
        // 3011 signs in while the list is paused: the gateway marks its document online
        ApiClient.instance.service.login(AppUtil().deviceID(app), AppUtil().getPackageName(app), "0900030010", "1234", "0", "0", "0", "").blockingFirst()
        // Runs every posted main-thread task, so any update the list would still get has arrived
        // before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // Still "0": the paused list did not take the change.
        assertEquals("0", list.get().members[0].ISONLINE)
        list.resume()
        // Once resumed, the list picks up the online flag "1".
        waitUntil { list.get().members.singleOrNull()?.ISONLINE == "1" }
    }
}
