/*
 * Keeps running counters per category in a shared preferences file, together with the last check
 * time received in a JSON object. addCheckAll saves the time string and adds each category's value
 * to its stored total through addCheckNumber. getCheckNumber reads a total by key.
 * cleanCheckNumber resets a total to zero, after getType turns a LabelNum value into that
 * category's key. The file is shared under AppPreference.PREFERENCE_NAME.
 */
package com.zennotix.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.JsonObject

class CheckPreference(context: Context) {
    private val preference: SharedPreferences

    init {
        preference = context.getSharedPreferences(AppPreference.PREFERENCE_NAME, Context.MODE_PRIVATE)
    }

    fun addCheckAll(jObj: JsonObject) {
        preference.edit().apply {
            // The time string replaces the stored one, while the counts below are added to it. A
            // missing field makes get return null, and the asString or asInt call then throws.
            putString(
                CHECK_TIME, jObj.get("CHECKTIME").asString)
        }.apply()
        // Each call reads, adds and applies on its own. For example, a stored 3 plus BOY 2 becomes
        // 5.
        addCheckNumber(CHECK_BOY, jObj.get("BOY").asInt)
        addCheckNumber(CHECK_GIRL, jObj.get("GIRL").asInt)
        addCheckNumber(CHECK_WATCH, jObj.get("WATCHME").asInt)
        addCheckNumber(CHECK_BENEFIT, jObj.get("BENEFIT").asInt)
        addCheckNumber(CHECK_FAV, jObj.get("FAVORITE").asInt)
        addCheckNumber(CHECK_FRIEND, jObj.get("NEWFRIEND").asInt)
        addCheckNumber(CHECK_ACT, jObj.get("ACTIVITIES").asInt)
    }

    private fun addCheckNumber(type: String, number: Int) {
        val sum = preference.getInt(type, 0) + number
        preference.edit().apply {
            putInt(type, sum)
        }.apply()
    }

    /**
     * Returns "" when no time has been stored yet.
     */
    val checkTime: String
        get() = preference.getString(CHECK_TIME, "")!!

    fun getCheckNumber(type: String): Int {
        return preference.getInt(type, 0)
    }

    fun cleanCheckNumber(label: Int) {
        val type = getType(label)
        // A label with no key, such as POPULAR, leaves every counter unchanged.
        if (type.isEmpty()) return
        preference.edit().apply {
            putInt(type, 0)
        }.apply()
    }

    /**
     * Only seven LabelNum values have a key; any other value gives "". HIGHLIGHT maps to the
     * activities counter.
     */
    fun getType(label: Int): String {
        return when {
            label == LabelNum.MALE.num -> CHECK_BOY
            label == LabelNum.FEMALE.num -> CHECK_GIRL
            label == LabelNum.WATCH_ME.num -> CHECK_WATCH
            label == LabelNum.BENEFIT.num -> CHECK_BENEFIT
            label == LabelNum.FAVORITE.num -> CHECK_FAV
            label == LabelNum.NEW_FRIENDS.num -> CHECK_FRIEND
            label == LabelNum.HIGHLIGHT.num -> CHECK_ACT
            else -> ""
        }
    }

    companion object {
        val CHECK_TIME = "CHECKTIME_NUMBER"
        val CHECK_BOY = "int_check_boy"
        val CHECK_GIRL = "int_check_girl"
        val CHECK_WATCH = "int_check_watch"
        val CHECK_BENEFIT = "int_check_benefit"
        val CHECK_FAV = "int_check_favorite"
        val CHECK_FRIEND = "int_check_friend"
        val CHECK_ACT = "int_check_activities"
    }
}
