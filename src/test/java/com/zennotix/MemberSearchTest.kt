/*
 * Tests MemberSearchActivity. pick sets every spinner and leaves unnamed ones at position 0.
 * search submits the form and returns the query extras of the MemberListActivity intent it starts.
 * The tests cover a real search reaching the result list and its note, range checks that block a
 * submit, how each filter is encoded into the query strings and the summary, and the search
 * history rows. Most tests build the form directly with Robolectric instead of opening it from the
 * hub.
 */
package com.zennotix

import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.zennotix.activities.MemberListActivity
import com.zennotix.activities.MemberSearchActivity
import com.zennotix.utils.LabelNum
import com.zennotix.utils.SearchHistoryPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MemberSearchTest : GatewayTest() {
    // spinner positions: age i is 19 + i, height i is 139 + i; 0 is "no limit" everywhere
    private fun age(a: Int) = a - 19
    private fun height(h: Int) = h - 139

    private fun MemberSearchActivity.pick(vararg choices: Pair<Int, Int>) {
        for (id in listOf(R.id.spinner_old_from, R.id.spinner_old_to, R.id.spinner_height_from, R.id.spinner_height_to,
                R.id.spinner_edu, R.id.spinner_star, R.id.spinner_star2, R.id.spinner_star3,
                R.id.spinner_city, R.id.spinner_city2, R.id.spinner_city3))
            // All 11 spinners are set on every call, so no choice carries over from an earlier
            // search. A duplicate id in choices takes its first value.
            findViewById<Spinner>(id).setSelection(choices.firstOrNull { it.first == id }?.second ?: 0)
    }

    /** Submits the form and returns the query the result list is started with. */
    private fun MemberSearchActivity.search(vararg choices: Pair<Int, Int>): Map<String, String> {
        pick(*choices)
        click(R.id.go_next)
        // Robolectric removes the intent from its queue when it is read, so each search sees only
        // its own intent.
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(MemberListActivity::class.java.name, intent.component!!.className)
        return query(intent)
    }

    /**
     * The !! fails the test if the intent lacks any of the six extras.
     */
    private fun query(intent: Intent) = listOf("age", "height", "star", "edu", "city", "text").associateWith { intent.getStringExtra(it)!! }

    /**
     * setup() takes the form through create, start and resume.
     */
    private fun form() = Robolectric.buildActivity(MemberSearchActivity::class.java).setup()

    @Test
    fun searchOpensResultListWithCountAndSummary() {
        val form = signIn().openFromHub(LabelNum.SEARCH, MemberSearchActivity::class.java)
        form.pick(R.id.spinner_old_from to age(25), R.id.spinner_old_to to age(35), R.id.spinner_city to 1)
        form.click(R.id.go_next)
        val list = follow(form, MemberListActivity::class.java)
        assertEquals(LabelNum.SEARCH.num, list.intent.getIntExtra("label", -1))
        // age carries the ages themselves as from,to, not spinner positions.
        assertEquals("25,35", list.intent.getStringExtra("age"))
        assertEquals("1", list.intent.getStringExtra("city"))
        waitUntil { list.data_total != -1 }
        assertEquals("搜尋結果", list.findViewById<TextView>(R.id.function_title).text.toString())
        assertTrue(list.members.isNotEmpty())
        // The total equals the loaded count, so every result fits on the first page.
        assertEquals(list.data_total, list.members.size)
        // Besides city and age range, no TMEMID may start with 3.
        assertTrue(list.members.all { it.CITY == "台北市" && it.AGE.toInt() in 25..35 && !it.TMEMID.startsWith("3") })
        val note = list.findViewById<TextView>(R.id.tv_note)
        assertEquals(View.VISIBLE, note.visibility)
        assertEquals("符合條件的會員共 ${list.members.size} 位：25~35歲+身高不限+星座不限+學歷不限+台北市", note.text.toString())
    }

    @Test
    fun upsideDownRangeShowsToastAndSendsNothing() {
        val form = form().get()
        form.pick(R.id.spinner_old_from to age(30), R.id.spinner_old_to to age(25))
        form.click(R.id.go_next)
        // Age 30 to 25 is refused with age_range_error. The next pick resets the ages to no limit,
        // so only the height pair is wrong on the second submit.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.age_range_error), ShadowToast.getTextOfLatestToast())
        form.pick(R.id.spinner_height_from to height(175), R.id.spinner_height_to to height(160))
        form.click(R.id.go_next)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.height_range_error), ShadowToast.getTextOfLatestToast())
        // Neither refused submit started an activity or saved a history entry.
        assertNull(shadowOf(form).nextStartedActivity)
        assertEquals(0, SearchHistoryPreference().getSearchHistorySize(form))
    }

    @Test
    fun queryStringsAndSummaryForOpenBoundsRepeatsAndNoFilter() {
        // Star and edu positions go out one lower (stars 3 and 6 give 2,5; stars 1, 1, 2 give
        // 0,0,1; edu 2 gives 1), and the unset star2 is skipped. City positions go out unchanged
        // (1,1,3). Repeats stay in the query but appear once in the summary. An open bound leaves
        // its side empty (25, and ,170), and an equal pair gives 170,170 with a single 170公分 in
        // the summary.
        val form = form().get()
        // from-only age, to-only height, stars 雙子座 and 處女座 around an unset one, cities with a repeat
        assertEquals(mapOf("age" to "25,", "height" to ",170", "star" to "2,5", "edu" to "1", "city" to "1,1,3",
                "text" to "25歲以上+170公分以下+雙子座+處女座+高中職+台北市+桃園市"),
            form.search(R.id.spinner_old_from to age(25), R.id.spinner_height_to to height(170),
                R.id.spinner_star to 3, R.id.spinner_star3 to 6, R.id.spinner_edu to 2,
                R.id.spinner_city to 1, R.id.spinner_city2 to 1, R.id.spinner_city3 to 3))
        // to-only age, one exact height, a star repeated
        assertEquals(mapOf("age" to ",30", "height" to "170,170", "star" to "0,0,1", "edu" to "", "city" to "",
                "text" to "30歲以下+170公分+牡羊座+金牛座+學歷不限+地區不限"),
            form.search(R.id.spinner_old_to to age(30), R.id.spinner_height_from to height(170), R.id.spinner_height_to to height(170),
                R.id.spinner_star to 1, R.id.spinner_star2 to 1, R.id.spinner_star3 to 2))
        // With nothing chosen, every value is empty and each summary part reads as no limit.
        assertEquals(mapOf("age" to "", "height" to "", "star" to "", "edu" to "", "city" to "",
                "text" to "年齡不限+身高不限+星座不限+學歷不限+地區不限"),
            form.search())
    }

    @Test
    fun historyShowsThreeNewestAndARowReplaysItsSearch() {
        val controller = form()
        val form = controller.get()
        // The history is hidden before any search.
        assertEquals(View.GONE, form.findViewById<View>(R.id.ll_history).visibility)
        // Four searches, with the lower age bound set to 20, 21, 22 and 23.
        val queries = (20..23).map { form.search(R.id.spinner_old_from to age(it)) }
        // The rows are read only after a pause and resume, so the form has been shown again since
        // the searches.
        controller.pause().resume()
        val rows = listOf(R.id.tv_h1, R.id.tv_h2, R.id.tv_h3).map { form.findViewById<TextView>(it).text.toString() }
        // Newest first and only three: ages 23, 22, 21; the age 20 search does not appear.
        assertEquals(queries.reversed().take(3).map { it["text"] }, rows)

        // ll_h3 is the third row, the age 21 search (queries[1]), and tapping it must start the
        // list with the same extras.
        form.click(R.id.ll_h3)
        assertEquals(queries[1], query(shadowOf(form).nextStartedActivity))
        controller.pause().resume()
        // Replaying that search moves it to the top of the history.
        assertEquals(queries[1]["text"], form.findViewById<TextView>(R.id.tv_h1).text.toString())
    }
}
