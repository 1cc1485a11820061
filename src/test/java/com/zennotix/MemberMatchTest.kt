/*
 * Checks MemberMatchActivity's grid for the signed-in member 1001. The first page holds 50 matches
 * in three columns, ordered by age gap to 1001, with online and verified marks on the cells. The
 * test then pages on: one page is refused and retried until all 65 are loaded. Finally a cell tap
 * opens MemberDetailActivity with the match label's number as BACK.
 */
package com.zennotix

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.activities.MemberDetailActivity
import com.zennotix.activities.MemberMatchActivity
import com.zennotix.utils.AppPreference
import com.zennotix.utils.LabelNum
import org.junit.Assert.assertEquals
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberMatchTest : GatewayTest() {
    @Test
    fun matchGridMarksPagesAndOpensDetail() {
        val match = signIn().openFromHub(LabelNum.MATCH, MemberMatchActivity::class.java)  // 1001: the 65 women
        val grid = match.findViewById<RecyclerView>(R.id.recycleMember)
        waitUntil { match.matchs.size == 50 }
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        // closest in age to 1001 first
        val me = ChronoUnit.YEARS.between(LocalDate.of(1990, 5, 12), LocalDate.now(ZoneId.of("Asia/Taipei")))
        val gaps = match.matchs.map { Math.abs(it.AGE.toLong() - me) }
        // Sorting the gaps must leave them unchanged, which shows the list is ordered by closeness
        // in age. Ties may come in any order.
        assertEquals(gaps.sorted(), gaps)
        // each cell marks online and verified members: check a cell of each kind
        val cells = listOf("1", "0").flatMap { v -> listOf(match.matchs.indexOfFirst { it.ISONLINE == v }, match.matchs.indexOfFirst { it.TISAUTH == v }) }
        for (i in cells) {
            val cell = grid.shownRow(i)
            assertEquals(match.matchs[i].ISONLINE == "1", cell.findViewById<View>(R.id.iv_line).visibility == View.VISIBLE)
            assertEquals(match.matchs[i].TISAUTH == "1", cell.findViewById<View>(R.id.iv_already).visibility == View.VISIBLE)
        }

        // a refused next page steps back, so the next scroll asks for it again
        val key = AppPreference(match).getStringLOGINKEY()
        // A stale key makes the page 2 request be refused.
        match.storeLoginKey("stale")
        grid.scrollToLastRow()
        waitUntil { !match.isLoading }
        // data_seek steps back to 1, so the next scroll asks for page 2 again.
        assertEquals(1, match.data_seek)
        match.storeLoginKey(key)
        // Moves back to the top so the next scrollToLastRow is a real move to the end.
        grid.shownRow(0)
        grid.scrollToLastRow()
        waitUntil { match.matchs.size == 65 && !match.isLoading }
        // A scroll after all 65 are loaded must leave data_seek at 2, with no request for page 3.
        grid.scrollToLastRow()
        waitUntil { !match.isLoading }
        assertEquals(2, match.data_seek)
        // 65 distinct IDs show the two pages did not overlap.
        assertEquals(65, match.matchs.map { it.TMEMID }.toSet().size)

        grid.shownRow(0).performClick()
        val detail = follow(match, MemberDetailActivity::class.java)
        assertEquals(match.matchs[0].TMEMID, detail.intent.getStringExtra("TMEMID"))
        // BACK carries the match label's number as a string.
        assertEquals(LabelNum.MATCH.num.toString(), detail.intent.getStringExtra("BACK"))
        waitUntil { detail.findViewById<View>(R.id.ll_detail).visibility == View.VISIBLE }
        assertEquals(match.matchs[0].CNAME, detail.findViewById<TextView>(R.id.tv_cname).text.toString())
    }
}
