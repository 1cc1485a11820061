/*
 * Builds a search form of spinners for age range, height range, education, up to three star signs
 * and up to three cities, then checks the ranges and turns the choices into query strings plus a
 * readable summary. On submit, those strings go to SearchHistoryPreference and are sent as extras
 * to MemberListActivity. In onResume, the history rows ll_h1 to ll_h3 are refilled from the stored
 * JSON array, and tapping a row replays that entry's saved fields with the same extras.
 * Throughout, spinner position 0 means no filter, and the index arithmetic in the submit handler
 * and in getSearchText depends on that.
 */
package com.zennotix.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zennotix.R
import com.zennotix.utils.LabelNum
import com.zennotix.utils.SearchHistoryPreference
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class MemberSearchActivity : AppCompatActivity() {
    /**
     * Age choices: a no-limit label at index 0, then "20" to "60", so index i above 0 holds age 19
     * + i.
     */
    val ageString = ArrayList<String>()
    /**
     * Height choices: a no-limit label at index 0, then "140" to "230", so index i above 0 holds
     * 139 + i.
     */
    val heightString = ArrayList<String>()
    /**
     * Filled from string arrays in init; the submit code treats position 0 of each list as no
     * filter.
     */
    var eduStrings = listOf<String>()
    var starStrings = listOf<String>()
    var cityStrings = listOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_search)
        init()
    }

    private fun init() {
        findViewById<ImageView>(R.id.go_back).setOnClickListener { onBackPressed() }
        // The three history rows map to indices 0 to 2 of the stored array; goHistory does nothing
        // for an index past its end.
        findViewById<LinearLayout>(R.id.ll_h1).setOnClickListener { goHistory(0) }
        findViewById<LinearLayout>(R.id.ll_h2).setOnClickListener { goHistory(1) }
        findViewById<LinearLayout>(R.id.ll_h3).setOnClickListener { goHistory(2) }
        eduStrings = resources.getStringArray(R.array.label_search_edu_option).toList()
        starStrings = resources.getStringArray(R.array.label_search_star_option).toList()
        cityStrings = resources.getStringArray(R.array.label_search_city_option).toList()
        // The no-limit entry must stay first, because selectedItemPosition 0 is read as an open
        // bound and the numbers after it must ascend for position comparison to work.
        ageString.add(getString(R.string.label_unlimit))
        for (i in 20..60) ageString.add(i.toString())
        heightString.add(getString(R.string.label_unlimit))
        for (i in 140..230) heightString.add(i.toString())
        val ageAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, ageString
        )
        val heightAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, heightString
        )
        val eduAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, eduStrings
        )
        val starAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, starStrings
        )
        val cityAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, cityStrings
        )
        // The from and to spinners share one adapter, so both positions index the same ascending
        // list and can be compared directly; the star and city trios share adapters the same way.
        findViewById<Spinner>(R.id.spinner_old_from).adapter = ageAdapter
        findViewById<Spinner>(R.id.spinner_old_to).adapter = ageAdapter
        findViewById<Spinner>(R.id.spinner_height_from).adapter = heightAdapter
        findViewById<Spinner>(R.id.spinner_height_to).adapter = heightAdapter
        findViewById<Spinner>(R.id.spinner_edu).adapter = eduAdapter
        findViewById<Spinner>(R.id.spinner_star).adapter = starAdapter
        findViewById<Spinner>(R.id.spinner_star2).adapter = starAdapter
        findViewById<Spinner>(R.id.spinner_star3).adapter = starAdapter
        findViewById<Spinner>(R.id.spinner_city).adapter = cityAdapter
        findViewById<Spinner>(R.id.spinner_city2).adapter = cityAdapter
        findViewById<Spinner>(R.id.spinner_city3).adapter = cityAdapter
        findViewById<TextView>(R.id.go_next).setOnClickListener {

            val age1 = findViewById<Spinner>(R.id.spinner_old_from).selectedItemPosition
            val age2 = findViewById<Spinner>(R.id.spinner_old_to).selectedItemPosition
            val height1 = findViewById<Spinner>(R.id.spinner_height_from).selectedItemPosition
            val height2 = findViewById<Spinner>(R.id.spinner_height_to).selectedItemPosition
            // The range is only checked when both ends are set, and comparing positions equals
            // comparing values. Example: from 175 (index 36) and to 160 (index 21) shows the error
            // and stops.
            if (height1 != 0 && height2 != 0) {
                if (height1 > height2) {
                    Toast.makeText(this, R.string.height_range_error, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            if (age1 != 0 && age2 != 0) {
                if (age1 > age2) {
                    Toast.makeText(this, R.string.age_range_error, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            val text = getSearchText(age1, age2, height1, height2)

            // The age query is "from,to" with an empty side for an open bound: 25 to 30 gives
            // "25,30", only 25 gives "25,", only 30 gives ",30", and neither gives "".
            val age = if (age1 > 0) {
                if (age2 > 0) "${findViewById<Spinner>(R.id.spinner_old_from).selectedItem}," +
                        "${findViewById<Spinner>(R.id.spinner_old_to).selectedItem}" else
                    "${findViewById<Spinner>(R.id.spinner_old_from).selectedItem},"
            } else {
                if (age2 > 0) "," + "${findViewById<Spinner>(R.id.spinner_old_to).selectedItem}" else ""
            }
            val height = if (height1 > 0) {
                if (height2 > 0) "${findViewById<Spinner>(R.id.spinner_height_from).selectedItem}," +
                        "${findViewById<Spinner>(R.id.spinner_height_to).selectedItem}" else
                    "${findViewById<Spinner>(R.id.spinner_height_from).selectedItem},"
            } else {
                if (height2 > 0) "," + "${findViewById<Spinner>(R.id.spinner_height_to).selectedItem}" else ""
            }
            // Star and education codes are the position minus 1, so the first real option becomes
            // "0", while cities below keep the raw position, so the first real city is "1".
            // Example: star spinners at 3, 0 and 5 give "2", "" and "4", joined as "2,4".
            var star = if (findViewById<Spinner>(R.id.spinner_star).selectedItemPosition == 0) "" else
                "${findViewById<Spinner>(R.id.spinner_star).selectedItemPosition - 1}"
            var star2 = if (findViewById<Spinner>(R.id.spinner_star2).selectedItemPosition == 0) "" else
                "${findViewById<Spinner>(R.id.spinner_star2).selectedItemPosition - 1}"
            var star3 = if (findViewById<Spinner>(R.id.spinner_star3).selectedItemPosition == 0) "" else
                "${findViewById<Spinner>(R.id.spinner_star3).selectedItemPosition - 1}"
            // addSymbol skips empty parts, so unset spinners leave no stray commas; unlike in the
            // summary, repeated codes are kept here.
            star = addSymbol(star, star2, ",")
            star = addSymbol(star, star3, ",")
            val edu = if (findViewById<Spinner>(R.id.spinner_edu).selectedItemPosition == 0) "" else
                "${findViewById<Spinner>(R.id.spinner_edu).selectedItemPosition - 1}"
            var city = if (findViewById<Spinner>(R.id.spinner_city).selectedItemPosition == 0) "" else
                "${findViewById<Spinner>(R.id.spinner_city).selectedItemPosition}"
            var city2 = if (findViewById<Spinner>(R.id.spinner_city2).selectedItemPosition == 0) "" else
                "${findViewById<Spinner>(R.id.spinner_city2).selectedItemPosition}"
            var city3 = if (findViewById<Spinner>(R.id.spinner_city3).selectedItemPosition == 0) "" else
                "${findViewById<Spinner>(R.id.spinner_city3).selectedItemPosition}"
            city = addSymbol(city, city2, ",")
            city = addSymbol(city, city3, ",")

            // History is written before the list screen starts, so the entry is already stored
            // when onResume runs refreshHistory on return.
            SearchHistoryPreference().setSearchHistory(this, city, edu, star, age, height, text)

            // MemberListActivity gets the same six strings that were stored, which lets goHistory
            // replay a search with identical extras.
            startActivity(
                Intent(this, MemberListActivity::class.java)
                    .putExtra("label", LabelNum.SEARCH.num)
                    .putExtra("city", city)
                    .putExtra("edu", edu)
                    .putExtra("star", star)
                    .putExtra("age", age)
                    .putExtra("height", height)
                    .putExtra("text", text)
            )
        }
        //重设
        findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            // Reset only moves each spinner back to position 0; stored history is left as it is.
            findViewById<Spinner>(R.id.spinner_old_from).setSelection(0)
            findViewById<Spinner>(R.id.spinner_old_to).setSelection(0)
            findViewById<Spinner>(R.id.spinner_height_from).setSelection(0)
            findViewById<Spinner>(R.id.spinner_height_to).setSelection(0)
            findViewById<Spinner>(R.id.spinner_edu).setSelection(0)
            findViewById<Spinner>(R.id.spinner_star).setSelection(0)
            findViewById<Spinner>(R.id.spinner_star2).setSelection(0)
            findViewById<Spinner>(R.id.spinner_star3).setSelection(0)
            findViewById<Spinner>(R.id.spinner_city).setSelection(0)
            findViewById<Spinner>(R.id.spinner_city2).setSelection(0)
            findViewById<Spinner>(R.id.spinner_city3).setSelection(0)
        }

    }

    /**
     * Builds the "+"-joined summary of five parts, each falling back to a placeholder string when
     * unset. It reads selected items straight from the spinners, so it must run while they still
     * hold the selections the passed positions came from.
     */
    private fun getSearchText(age1: Int, age2: Int, height1: Int, height2: Int): String {
        // Age part of the summary text
        val tAge = if (age1 == age2) {
            // Equal positions mean either both are unset, which gives the placeholder, or one
            // exact age, such as "25" plus the year suffix.
            if (age1 == 0) getString(R.string.s_age) else
                "${findViewById<Spinner>(R.id.spinner_old_from).selectedItem}" +
                        "${getString(R.string.s_year)}"
        } else {
            // Otherwise the result is a range such as "25~30", an open lower bound with the above
            // suffix, or, when age1 is 0 and age2 is set, the upper bound with the below suffix.
            if (age1 > 0) {
                if (age2 > 0) {
                    "${findViewById<Spinner>(R.id.spinner_old_from).selectedItem}" +
                            "~${findViewById<Spinner>(R.id.spinner_old_to).selectedItem}${getString(R.string.s_year)}"
                } else {
                    "${findViewById<Spinner>(R.id.spinner_old_from).selectedItem}" +
                            "${getString(R.string.s_year)}${getString(R.string.s_above)}"
                }
            } else {
                "${findViewById<Spinner>(R.id.spinner_old_to).selectedItem}${getString(R.string.s_year)}${getString(R.string.s_below)}"

            }

        }
        // Height part of the summary text
        val tHeight = if (height1 == height2) {
            // The same rules as for age, with the centimetre suffix: equal set positions such as
            // 170 and 170 give "170" plus that suffix.
            if (height1 == 0) getString(R.string.s_height) else
                "${findViewById<Spinner>(R.id.spinner_height_from).selectedItem}" +
                        "${getString(R.string.s_cm)}"
        } else {
            if (height1 > 0) {
                if (height2 > 0) {
                    "${findViewById<Spinner>(R.id.spinner_height_from).selectedItem}" +
                            "~${findViewById<Spinner>(R.id.spinner_height_to).selectedItem}${getString(R.string.s_cm)}"
                } else {
                    "${findViewById<Spinner>(R.id.spinner_height_from).selectedItem}" +
                            "${getString(R.string.s_cm)}${getString(R.string.s_above)}"
                }
            } else {
                "${findViewById<Spinner>(R.id.spinner_height_to).selectedItem}${getString(R.string.s_cm)}${getString(R.string.s_below)}"

            }
        }
        // Star signs joined with "+", duplicates dropped
        val tStar = if (findViewById<Spinner>(R.id.spinner_star).selectedItemPosition > 0 ||
            findViewById<Spinner>(R.id.spinner_star2).selectedItemPosition > 0 ||
            findViewById<Spinner>(R.id.spinner_star3).selectedItemPosition > 0
        ) {
            var tStar1 = if (findViewById<Spinner>(R.id.spinner_star).selectedItemPosition == 0) "" else
                findViewById<Spinner>(R.id.spinner_star).selectedItem.toString()
            var tStar2 = if (findViewById<Spinner>(R.id.spinner_star2).selectedItemPosition == 0) "" else
                findViewById<Spinner>(R.id.spinner_star2).selectedItem.toString()
            var tStar3 = if (findViewById<Spinner>(R.id.spinner_star3).selectedItemPosition == 0) "" else
                findViewById<Spinner>(R.id.spinner_star3).selectedItem.toString()
            // Repeats are dropped by their displayed text before joining. The third is checked
            // against the second before the second is cleared, so A, B, B gives "A+B", and A, A, B
            // also gives "A+B".
            if (tStar3 == tStar1 || tStar3 == tStar2) tStar3 = ""
            if (tStar2 == tStar1) tStar2 = ""
            addSymbol(addSymbol(tStar1, tStar2, "+"), tStar3, "+")
        } else {
            getString(R.string.s_star)
        }
        // Education part of the summary text
        val tEdu = if (findViewById<Spinner>(R.id.spinner_edu).selectedItemPosition > 0)
            "${findViewById<Spinner>(R.id.spinner_edu).selectedItem}" else getString(R.string.s_edu)
        // Cities joined with "+", duplicates dropped
        val tCity = if (findViewById<Spinner>(R.id.spinner_city).selectedItemPosition > 0 ||
            findViewById<Spinner>(R.id.spinner_city2).selectedItemPosition > 0 ||
            findViewById<Spinner>(R.id.spinner_city3).selectedItemPosition > 0
        ) {
            var tCity1 = if (findViewById<Spinner>(R.id.spinner_city).selectedItemPosition == 0) "" else
                findViewById<Spinner>(R.id.spinner_city).selectedItem.toString()
            var tCity2 = if (findViewById<Spinner>(R.id.spinner_city2).selectedItemPosition == 0) "" else
                findViewById<Spinner>(R.id.spinner_city2).selectedItem.toString()
            var tCity3 = if (findViewById<Spinner>(R.id.spinner_city3).selectedItemPosition == 0) "" else
                findViewById<Spinner>(R.id.spinner_city3).selectedItem.toString()
            // The city names are de-duplicated the same way as the star signs, so C, C, C gives
            // just "C".
            if (tCity3 == tCity1 || tCity3 == tCity2) tCity3 = ""
            if (tCity2 == tCity1) tCity2 = ""
            addSymbol(addSymbol(tCity1, tCity2, "+"), tCity3, "+")
        } else {
            getString(R.string.s_city)
        }

        // Example: age 25 to 30, height unset, stars A and B, education unset and city C give
        // "25~30<year>+<height placeholder>+A+B+<edu placeholder>+C".
        return "$tAge+$tHeight+$tStar+$tEdu+$tCity"
    }

    /**
     * Joins two parts with the separator, or returns the non-empty one alone; two empty parts give
     * "". Example: ("2", "4", ",") gives "2,4", and ("", "4", ",") gives "4".
     */
    private fun addSymbol(strOld: String, strNew: String, symbol: String): String {
        return when {
            strOld == "" -> strNew
            strNew == "" -> strOld
            else -> "$strOld$symbol$strNew"
        }
    }

    /**
     * Parses the stored history as a JSON array and replays entry num. It passes that JSONObject
     * back to setSearchHistory and starts MemberListActivity with its six string fields. Any JSON
     * parse error or missing key is caught and printed, and then no list screen opens.
     */
    private fun goHistory(num: Int) {
        try {
            val jArrH = JSONArray(SearchHistoryPreference().getSearchHistory(this))
            Timber.e("get history:${jArrH}")
            if (jArrH.length() > num) {
                val jObjH = jArrH.getJSONObject(num)
                // The entry is stored again before the launch, in the same order as a fresh
                // search.
                SearchHistoryPreference().setSearchHistory(this, jObjH)

                startActivity(
                    Intent(this, MemberListActivity::class.java)
                        .putExtra("label", LabelNum.SEARCH.num)
                        .putExtra("city", jObjH.getString("city"))
                        .putExtra("edu", jObjH.getString("edu"))
                        .putExtra("star", jObjH.getString("star"))
                        .putExtra("age", jObjH.getString("age"))
                        .putExtra("height", jObjH.getString("height"))
                        .putExtra("text", jObjH.getString("text"))
                )
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // History is refreshed on every resume, so a search saved just before leaving shows once
        // the user comes back.
        refreshHistory()
    }

    private fun refreshHistory() {
        // The whole history section is hidden when the stored size is 0.
        if (SearchHistoryPreference().getSearchHistorySize(this) > 0) {
            findViewById<LinearLayout>(R.id.ll_history).visibility = View.VISIBLE
            try {
                // All three rows are hidden first so that a shorter array than last time leaves no
                // stale row. The loop then shows one row for each index from 0 to 2 and ignores
                // entries after the third.
                findViewById<LinearLayout>(R.id.ll_h1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_h2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_h3).visibility = View.GONE
                val jArrH = JSONArray(SearchHistoryPreference().getSearchHistory(this))
                for (i in 0 until jArrH.length()) {
                    if (i == 0) {
                        findViewById<LinearLayout>(R.id.ll_h1).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_h1).text = jArrH.getJSONObject(i).getString("text")
                    }
                    if (i == 1) {
                        findViewById<LinearLayout>(R.id.ll_h2).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_h2).text = jArrH.getJSONObject(i).getString("text")
                    }
                    if (i == 2) {
                        findViewById<LinearLayout>(R.id.ll_h3).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_h3).text = jArrH.getJSONObject(i).getString("text")
                    }
                }

            } catch (e: JSONException) {
                // If parsing fails partway through the loop, rows already made visible stay
                // visible.
                e.printStackTrace()
            }

        } else {
            findViewById<LinearLayout>(R.id.ll_history).visibility = View.GONE
        }
    }

}
