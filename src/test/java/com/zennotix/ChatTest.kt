/*
 * Exercises the one-to-one chat screen end to end. It covers sending from a member's detail,
 * reading from the partner's chat list, emoji and sticker input, the channel id both sides
 * compute, and paging in older messages when the top is reached. The screen takes its own member
 * from the stored preference and its partner from the TMEMID extra. The chat helper therefore
 * writes the preference before building, and a test changes identity by rewriting it. Bubbles are
 * read through shownRow, which brings the position into view before its views are looked up.
 */
package com.zennotix

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.zennotix.activities.MainActivity
import com.zennotix.activities.MemberDetailActivity
import com.zennotix.activities.ReportActivity
import com.zennotix.activities.chat.ChatActivity
import com.zennotix.activities.chat.ChatListActivity
import com.zennotix.utils.AppPreference
import com.zennotix.utils.LabelNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat

/** The Firestore stand-in keeps its store for the whole run, so each test chats between its own members. */
@RunWith(RobolectricTestRunner::class)
class ChatTest : GatewayTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The chat [me] opens with [partner], from the intent MemberDetailActivity and ChatListActivity build. */
    private fun chat(me: String, partner: String): ChatActivity {
        // Must run before setup, because the screen reads the sender while it is created.
        AppPreference(app).setMEMID(me)
        return Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("TMEMID", partner))
            .setup().get()
    }

    private fun ChatActivity.bubble(position: Int) = findViewById<RecyclerView>(R.id.recycleChat).shownRow(position)

    private fun ChatActivity.send(text: String) {
        type(R.id.et_msg, text)
        click(R.id.go_sent)
    }

    /**
     * Masking with HORIZONTAL_GRAVITY_MASK keeps only the left/right part of the bubble's gravity:
     * RIGHT marks the member's own message, LEFT a received one.
     */
    private fun View.side() = findViewById<LinearLayout>(R.id.ll_chat_msg).gravity and Gravity.HORIZONTAL_GRAVITY_MASK

    @Test
    fun aMessageFromTheDetailIsReadByThePartnerFromTheChatList() {
        signIn("0900030003") // 3004
        val detail = Robolectric.buildActivity(MemberDetailActivity::class.java,
            Intent(app, MemberDetailActivity::class.java).putExtra("TMEMID", "2010")).setup().get()
        // The detail's verification flag loads asynchronously, and the chat button depends on it,
        // so the tap waits for TISAUTH.
        waitUntil { detail.TISAUTH }
        detail.click(R.id.go_chat)
        val chat = follow(detail, ChatActivity::class.java)

        // A message of blanks is sent first and must add nothing: two sends give exactly one
        // bubble.
        chat.send("   ")
        chat.send("你好")
        waitUntil { chat.chats.isNotEmpty() }
        assertEquals(1, chat.chats.size)
        val mine = chat.bubble(0)
        assertEquals(Gravity.RIGHT, mine.side())
        assertEquals("你好", mine.text(R.id.tv_right_msg))
        assertEquals(View.GONE, mine.findViewById<View>(R.id.tv_left_msg).visibility)
        assertEquals(app.getString(R.string.state_sent), mine.text(R.id.tv_status))
        // The shown timestamp is parsed back and must lie within a minute of now, so it is the
        // send time in the device's zone.
        val sent = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mine.text(R.id.tv_timestamp))!!.time
        assertTrue(Math.abs(System.currentTimeMillis() - sent) < 60_000)

        // The arrow opens the menu. The profile entry starts the partner's detail carrying the
        // chat label number, and the report entry starts ReportActivity.
        chat.click(R.id.menuArrow)
        chat.click(R.id.btnMenuProfile)
        val profile = shadowOf(chat).nextStartedActivity
        assertEquals(MemberDetailActivity::class.java.name, profile.component!!.className)
        assertEquals("2010", profile.getStringExtra("TMEMID"))
        assertEquals(LabelNum.CHAT.num, profile.getIntExtra("label", -1))
        chat.click(R.id.btnMenuReport)
        assertEquals(ReportActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)

        // the partner signs in on this device (the sender's chat stays open) and opens the chat from the list
        AppPreference(app).logOut()
        // Signing in as 2010 leaves the first chat activity alive; the end of the test redraws it.
        val hub = signIn("0900020009") // 2010
        val list = hub.openFromHub(LabelNum.CHAT, ChatListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recycleChat)
        waitUntil { list.members.size == 1 }
        // 2010's list holds only the sender.
        rows.shownRow(0).findViewById<View>(R.id.rlChat).performClick()
        val theirs = follow(list, ChatActivity::class.java)
        waitUntil { theirs.chats.size == 1 }
        val received = theirs.bubble(0)
        assertEquals(Gravity.LEFT, received.side())
        assertEquals("你好", received.text(R.id.tv_left_msg))
        // Received bubbles show no status line.
        assertEquals(View.GONE, received.findViewById<View>(R.id.tv_status).visibility)

        // back to the sender's identity; its screen, redrawn, shows the bubble read
        AppPreference(app).setMEMID("3004")
        // Pause and resume make the first chat redraw with 3004 stored again, so its bubble now
        // shows the read state the partner caused.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(chat); callActivityOnResume(chat) }
        waitUntil { chat.bubble(0).text(R.id.tv_status) == app.getString(R.string.state_read) }
    }

    @Test
    fun emojiAndStickersGoIntoTheChatAndTheHistory() {
        val chat = chat("3005", "2011")
        chat.click(R.id.ivEmoji)
        // ivEmoji opens the picker and tv_emoji picks the emoji tab. Position 6, the seventh cell,
        // inserts the code [e07].
        chat.click(R.id.tv_emoji)
        chat.findViewById<RecyclerView>(R.id.recycleEmoji).shownRow(6).performClick()
        val text = chat.findViewById<EditText>(R.id.et_msg).text
        assertEquals("[e07]", text.toString())
        val typed = text.getSpans(0, text.length, ImageSpan::class.java).single()
        // One ImageSpan covers all five characters of [e07], and its bitmap matches emoji_007. The
        // field shows the image while holding the code as text.
        assertEquals(0 to 5, text.getSpanStart(typed) to text.getSpanEnd(typed))
        assertTrue((typed.drawable as BitmapDrawable).bitmap.sameAs(BitmapFactory.decodeResource(app.resources, R.drawable.emoji_007)))
        chat.click(R.id.go_sent)
        waitUntil { chat.chats.size == 1 }
        val bubbleText = chat.bubble(0).findViewById<TextView>(R.id.tv_right_msg).text as Spanned
        val shown = bubbleText.getSpans(0, bubbleText.length, ImageSpan::class.java).single()
        // The bubble turns the sent code back into an image span. Drawables are compared by
        // constantState because they are separate instances.
        assertEquals(app.getDrawable(R.drawable.emoji_007)!!.constantState, shown.drawable.constantState)

        // the sticker tab: categories from pic_category, a category's stickers from pic
        chat.click(R.id.tv_sticker)
        val categories = chat.findViewById<RecyclerView>(R.id.recycleStickerCategory)
        // Waits for the four categories from pic_category. Tapping the second loads its eight
        // stickers from pic, the first with ID 101.
        waitUntil { chat.picCategories.size == 4 }
        categories.shownRow(1).performClick()
        waitUntil { chat.pics.size == 8 }
        assertEquals("101", chat.pics[0].ID)
        chat.findViewById<RecyclerView>(R.id.recycleSticker).shownRow(0).performClick()
        // A sticker tap sends at once, as the second message.
        waitUntil { chat.chats.size == 2 }
        val sticker = chat.bubble(1)
        // A sticker bubble hides its text view and loads the picture into iv_right. The stored
        // message is the sticker's path.
        assertEquals(View.GONE, sticker.findViewById<View>(R.id.tv_right_msg).visibility)
        waitUntil { sticker.findViewById<ImageView>(R.id.iv_right).drawable != null }
        assertEquals("/1/01.png", chat.chats[1].MSG)
        // Back on the first category the list holds only 101, so each category's stickers replace
        // the previous list rather than adding to it.
        categories.shownRow(0).performClick()
        assertEquals(listOf("101"), chat.pics.map { it.ID })
    }

    @Test
    fun emojiCodesInABubbleAllBecomeImages() {
        val chat = chat("3007", "2014")
        chat.send("a[e01]b[e01][e12]")
        waitUntil { chat.chats.size == 1 }
        val text = chat.bubble(0).findViewById<TextView>(R.id.tv_right_msg).text as Spanned
        val spans = text.getSpans(0, text.length, ImageSpan::class.java).sortedBy { text.getSpanStart(it) }
        // For a[e01]b[e01][e12], the first code starts after "a" at 1 and the second after "b" at
        // 7. The third follows directly at 12, and each span covers five characters. Repeated and
        // adjacent codes each get their own image.
        assertEquals(listOf(1 to 6, 7 to 12, 12 to 17), spans.map { text.getSpanStart(it) to text.getSpanEnd(it) })
        assertEquals(listOf(R.drawable.emoji_001, R.drawable.emoji_001, R.drawable.emoji_012).map { app.getDrawable(it)!!.constantState },
            spans.map { it.drawable.constantState })
    }

    @Test
    fun bothMembersComputeOneChannel() {
        // "1000" sorts before "998" as text
        assertEquals("1000-998", chat("998", "1000").CHANNEL)
        // Swapping the members gives the same channel, so both sides read and write one
        // conversation.
        assertEquals("1000-998", chat("1000", "998").CHANNEL)
    }

    @Test
    fun reachingTheTopLoadsTheOlderMessagesInOrder() {
        val sender = chat("3006", "2013")
        // 35 messages, more than the first page of 30 holds.
        for (i in 1..35) sender.send("m$i")
        waitUntil { sender.chats.size == 35 }

        val reader = chat("2013", "3006")
        // The reader first receives only the newest 30, m6 to m35, oldest first.
        waitUntil { reader.chats.size == 30 }
        assertEquals((6..35).map { "m$it" }, reader.chats.map { it.MSG })
        // the top is reached twice before the older page arrives: it is asked for once
        val list = reader.findViewById<RecyclerView>(R.id.recycleChat)
        // Scrolling to 0, then 10, then 0 reaches the top twice. Each measure and layout pass lets
        // the list's scroll handling run.
        for (position in listOf(0, 10, 0)) {
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
        }
        // After at least 35 arrive, idling the main looper lets any second request land too.
        // Exactly m1 to m35 in order means the older page was fetched once and put in front.
        waitUntil { reader.chats.size >= 35 }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals((1..35).map { "m$it" }, reader.chats.map { it.MSG })
    }
}
