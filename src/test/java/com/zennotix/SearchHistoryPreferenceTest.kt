/*
 * Checks SearchHistoryPreference's stored list, read back as a JSON array string and reduced by
 * history to "text:city" pairs. The test fills it past its size, repeats a text, then replays a
 * stored entry passed in as a JSONObject.
 */
package com.zennotix

import com.zennotix.utils.SearchHistoryPreference
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchHistoryPreferenceTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The stored entries as "text:city", newest first. */
    private fun history() = JSONArray(SearchHistoryPreference().getSearchHistory(app)).let { a ->
        (0 until a.length()).map { a.getJSONObject(it).getString("text") + ":" + a.getJSONObject(it).getString("city") }
    }

    @Test
    fun keepsThreeNewestAndReplacesARepeatedText() {
        val pref = SearchHistoryPreference()
        // The first argument becomes the city and the last the text; four saves leave three, with
        // A, the oldest, dropped.
        for (t in listOf("A", "B", "C", "D")) pref.setSearchHistory(app, "1", "", "", "", "", t)
        assertEquals(listOf("D:1", "C:1", "B:1"), history())
        assertEquals(3, pref.getSearchHistorySize(app))

        // Saving B again with city 2 replaces the old B in place of adding a duplicate, and puts
        // it first.
        pref.setSearchHistory(app, "2", "", "", "", "", "B")
        assertEquals(listOf("B:2", "D:1", "C:1"), history())

        // a replayed entry goes back in front the same way
        pref.setSearchHistory(app, JSONObject(JSONArray(pref.getSearchHistory(app)).getJSONObject(2).toString()))
        assertEquals(listOf("C:1", "B:2", "D:1"), history())
    }
}
