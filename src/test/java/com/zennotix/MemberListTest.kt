/*
 * Drives MemberListActivity under Robolectric against the gateway prepared by GatewayTest. Each
 * test signs in, opens a list label from the hub, and checks the title, the visible controls, the
 * page sizes and the first members. Because loading is asynchronous, every test waits with
 * waitUntil for data_total to leave -1 or to reach a count before asserting. Paging is checked
 * through data_seek, isContinue and isLoading, and a stored login key is swapped to "stale" and
 * back to force a refused page. A detail screen's result is passed back with receiveResult to show
 * that the list reloads.
 */
package com.zennotix

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.activities.MainActivity
import com.zennotix.activities.MemberDetailActivity
import com.zennotix.activities.MemberListActivity
import com.zennotix.utils.AppPreference
import com.zennotix.utils.LabelNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Scrolls to the last row, which is where the screens ask for their next page. */
internal fun RecyclerView.scrollToLastRow() {
    // itemCount - 1 is the last adapter position, so with 50 members loaded this asks shownRow for
    // position 49. The !! throws if no adapter is set yet, so call this only after the first page
    // has loaded.
    shownRow(adapter!!.itemCount - 1)
}

/**
 * Reads only the most recent AlertDialog Robolectric recorded, so it must follow the action that
 * shows the dialog being checked; earlier dialogs are not consulted.
 */
internal fun latestAlertMessage(): String = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

@RunWith(RobolectricTestRunner::class)
class MemberListTest : GatewayTest() {
    // One row of the table in hubLabelsShowTheirLists. It is destructured by position, so the
    // property order must match the loop's (label, title, filter, rows, first).
    private data class Expect(val label: LabelNum, val title: String, val filter: Boolean, val rows: Int, val first: String)

    // True only for VISIBLE; INVISIBLE and GONE both count as not shown.
    private fun MemberListActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private val MemberListActivity.list get() = findViewById<RecyclerView>(R.id.recycleMember)
    /** The first row's ordinary and mutual hearts. */
    private fun MemberListActivity.hearts() = list.shownRow(0).let { row ->
        listOf(R.id.ivIsFavicon, R.id.ivIsFavicon2).map { row.findViewById<View>(it).visibility } }

    @Test
    fun hubLabelsShowTheirLists() {
        val hub = signIn()  // 1001, a man
        // label, title, filter shown, rows on the first page, first member
        for ((label, title, filter, rows, first) in listOf(
            Expect(LabelNum.MALE, "男生", true, 25, "3001"),       // the other 25 men, newest first
            Expect(LabelNum.FEMALE, "女生", true, 50, "2001"),     // 65 women, first page
            Expect(LabelNum.POPULAR, "熱門會員", false, 50, "1002"))) {  // most favoured and seen
            val list = hub.openFromHub(label, MemberListActivity::class.java)
            // data_total stays -1 until the first page answers, so any other value means the list
            // has loaded.
            waitUntil { list.data_total != -1 }
            assertEquals(title, list.text(R.id.function_title))
            // iv_prove is the verified-only toggle clicked in
            // verifiedOnlyFilterReloadsFromPageOne. The popular list expects it hidden.
            assertEquals(filter, list.shown(R.id.iv_prove))
            assertEquals(rows, list.members.size)
            assertEquals(first, list.members[0].TMEMID)
            // Ties the adapter to the loaded data by comparing the first member's CNAME with the
            // name bound into row 0.
            assertEquals(list.members[0].CNAME, list.list.shownRow(0).findViewById<TextView>(R.id.tvName).text.toString())
        }
        val newFriends = hub.openFromHub(LabelNum.NEW_FRIENDS, MemberListActivity::class.java)
        waitUntil { newFriends.data_total != -1 }
        assertEquals("新朋友", newFriends.text(R.id.function_title))
        // Checks only that the list is non-empty and every TMEMID starts with 2, the prefix of the
        // women listed above (2001).
        assertTrue(newFriends.members.isNotEmpty() && newFriends.members.all { it.TMEMID.startsWith("2") })

        val watchMe = hub.openFromHub(LabelNum.WATCH_ME, MemberListActivity::class.java)
        waitUntil { watchMe.data_total != -1 }
        assertEquals("誰看過我", watchMe.text(R.id.function_title))
        assertTrue(watchMe.shown(R.id.ll_look))
        // tv_look holds the count as text: 2, matching the two members expected in the list below.
        assertEquals("2", watchMe.text(R.id.tv_look))
        assertEquals(setOf("2001", "2002"), watchMe.members.map { it.TMEMID }.toSet())
    }

    @Test
    fun verifiedOnlyFilterReloadsFromPageOne() {
        val female = signIn().openFromHub(LabelNum.FEMALE, MemberListActivity::class.java)
        // 65 is the full women's total before filtering.
        waitUntil { female.data_total == 65 }
        female.click(R.id.iv_prove)
        // 1002 and the 43 verified generated women
        waitUntil { female.data_total == 44 && female.members.size == 44 }
        assertTrue(female.members.all { it.TISAUTH == "1" })
        assertTrue(female.shown(R.id.iv_all) && !female.shown(R.id.iv_prove))
        female.click(R.id.iv_all)
        // Turning the filter off reloads from page one: the total is back to 65 but only the 50 of
        // the first page are loaded.
        waitUntil { female.data_total == 65 && female.members.size == 50 }
        assertTrue(female.members.any { it.TISAUTH == "0" })
    }

    @Test
    fun nextPageLoadsAtTheEndOnlyWhileTotalExceedsLoaded() {
        val female = signIn().openFromHub(LabelNum.FEMALE, MemberListActivity::class.java)
        waitUntil { female.members.size == 50 }
        // isContinue is true while the total of 65 exceeds the 50 loaded.
        assertTrue(female.isContinue)
        // a refused next page steps back, so the next scroll asks for it again
        val key = AppPreference(female).getStringLOGINKEY()
        // With a stale key, the gateway refuses the next page request.
        female.storeLoginKey("stale")
        female.list.scrollToLastRow()
        waitUntil { !female.isLoading }
        // After the refusal, data_seek is back at 1, so the next scroll asks for page 2 again.
        assertEquals(1, female.data_seek)
        female.storeLoginKey(key)
        // Moves back to row 0 so the following scrollToLastRow is a real move to the end again.
        female.list.shownRow(0)
        female.list.scrollToLastRow()
        waitUntil { female.members.size == 65 && !female.isLoading }
        // Page 2 adds the remaining 15 (65 - 50), so the total is reached and isContinue turns
        // false.
        assertEquals(2, female.data_seek)
        assertFalse(female.isContinue)
        // 65 distinct IDs show that page 2 repeated no member of page 1.
        assertEquals(65, female.members.map { it.TMEMID }.toSet().size)
        // With everything loaded, reaching the end again must not ask for page 3: data_seek stays
        // 2 and the count stays 65.
        female.list.scrollToLastRow()
        waitUntil { !female.isLoading }
        assertEquals(2, female.data_seek)
        assertEquals(65, female.members.size)
    }

    @Test
    fun favouritesTabsNotesAndEditModeDelete() {
        val fav = signIn().openFromHub(LabelNum.FAVORITE, MemberListActivity::class.java)
        waitUntil { fav.data_total != -1 }
        assertEquals("我的最愛", fav.text(R.id.function_title))
        assertTrue(fav.shown(R.id.ll_favorite) && fav.shown(R.id.iv_edit) && !fav.shown(R.id.iv_prove))
        // The note counts ordinary favourites: 1 here, 0 after the delete below.
        assertEquals("我收藏了 1 位會員", fav.text(R.id.tv_fav_note))
        assertEquals(listOf("2001"), fav.members.map { it.TMEMID })

        fav.click(R.id.rl_fav2)   // both ways: 2001 favours 1001 too
        waitUntil { fav.data_total != -1 }
        assertEquals("互相收藏的會員共 1 位", fav.text(R.id.tv_fav_note))
        assertEquals(listOf("2001"), fav.members.map { it.TMEMID })
        assertTrue(fav.shown(R.id.v_fav2) && !fav.shown(R.id.v_fav))
        // hearts() lists ivIsFavicon, then ivIsFavicon2. On the mutual tab only the second heart
        // shows; the ordinary tab below shows the reverse.
        assertEquals(listOf(View.GONE, View.VISIBLE), fav.hearts())

        fav.click(R.id.rl_fav)
        waitUntil { fav.data_total == 1 && fav.members.size == 1 }
        assertEquals(listOf(View.VISIBLE, View.GONE), fav.hearts())
        // In edit mode a row tap deletes instead of opening the detail. Waiting for ivDelete
        // ensures edit mode has reached the bound row before the tap.
        fav.click(R.id.iv_edit)
        val row = fav.list.shownRow(0)
        waitUntil { row.findViewById<View>(R.id.ivDelete).visibility == View.VISIBLE }
        row.performClick()
        waitUntil { fav.members.isEmpty() && !fav.isLoading }
        assertEquals("已從我的最愛移除", latestAlertMessage())
        assertEquals("我收藏了 0 位會員", fav.text(R.id.tv_fav_note))
        // No activity was started, so the edit-mode tap did not open the detail screen.
        assertEquals(null, shadowOf(fav).nextStartedActivity)
    }

    @Test
    fun rowOpensDetailWhoseOkResultReloadsAndBlockListDeletesInEditMode() {
        val hub = signIn()
        val female = hub.openFromHub(LabelNum.FEMALE, MemberListActivity::class.java)
        waitUntil { female.members.size == 50 }
        // Row 1, not row 0, so the picked member is not simply the head of the list.
        val picked = female.members[1].TMEMID
        female.list.shownRow(1).performClick()
        val detail = follow(female, MemberDetailActivity::class.java)
        assertEquals(picked, detail.intent.getStringExtra("TMEMID"))
        waitUntil { detail.findViewById<View>(R.id.ll_detail).visibility == View.VISIBLE }
        detail.click(R.id.go_block)
        // Confirms the block through the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { detail.findViewById<View>(R.id.go_block).isSelected }
        // RESULT_OK is the result the list is then given to act on.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)

        // Robolectric does not pass results between these activities by itself, so the detail's
        // result is delivered to the list by hand.
        shadowOf(female).receiveResult(detail.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        // Blocking removed one woman: the total goes from 65 to 64, and the reload fills the first
        // page again with 50.
        waitUntil { female.data_total == 64 && female.members.size == 50 }
        assertFalse(female.members.any { it.TMEMID == picked })

        val blocks = hub.openFromHub(LabelNum.BLOCK_LIST, MemberListActivity::class.java)
        waitUntil { blocks.data_total != -1 }
        assertEquals("黑名單", blocks.text(R.id.function_title))
        assertEquals(listOf(picked), blocks.members.map { it.TMEMID })
        // ivIsBlock marks each row of the block list.
        assertEquals(View.VISIBLE, blocks.list.shownRow(0).findViewById<View>(R.id.ivIsBlock).visibility)
        blocks.click(R.id.iv_edit)
        blocks.list.shownRow(0).performClick()
        waitUntil { blocks.members.isEmpty() && !blocks.isLoading }
        assertEquals("已解除黑名單", latestAlertMessage())
        assertEquals(null, shadowOf(blocks).nextStartedActivity)
    }
}
