/*
 * Keeps at most three recent search entries as one JSON array string, with the newest first. Each
 * setSearchHistory overload puts the new entry at the front. It then copies older entries in
 * stored order and drops any whose "text" equals the new one, until three are held. JSON errors
 * are printed and the stored value stays as it was. getSearchHistory returns the raw string, and
 * getSearchHistorySize counts its entries.
 */
package com.zennotix.utils

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SearchHistoryPreference {
    val PREFS_NAME: String = "SearchHistoryPreference"

    fun setSearchHistory(ctx: Context, city: String, edu: String, star: String, age: String, height: String, text: String) {
        val sp: SharedPreferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        try {
            val jArrH: JSONArray = JSONArray(sp.getString("search_history", "[]"))

            val jObjNew: JSONObject = JSONObject()
            jObjNew.put("city", city)
            jObjNew.put("edu", edu)
            jObjNew.put("star", star)
            jObjNew.put("age", age)
            jObjNew.put("height", height)
            jObjNew.put("text", text)

            val jArrNew: JSONArray = JSONArray()
            jArrNew.put(jObjNew)

            val size: Int = jArrH.length()

            for (i in 0 until size) {
                // Example: stored [A,B,C] plus a new D with distinct texts gives [D,A,B], so C
                // falls off. If D's text equals B's, the result is [D,A,C].
                if (jArrNew.length() >= 3) break

                val jObjH: JSONObject = jArrH.getJSONObject(i)

                // Duplicates are judged by "text" alone, so an older entry with the same text but
                // other filters is dropped.
                if (jObjNew.getString("text") != jObjH.getString("text")) {
                    jArrNew.put(jObjH)
                }
            }

            // commit writes synchronously, before the method returns.
            sp.edit().putString("search_history", jArrNew.toString()).commit()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * If history is not empty, jObjNew needs a "text" key. Otherwise getString throws, and the
     * catch block leaves the history unsaved.
     */
    fun setSearchHistory(ctx: Context, jObjNew: JSONObject) {
        val sp: SharedPreferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        try {
            val jArrH: JSONArray = JSONArray(sp.getString("search_history", "[]"))

            val jArrNew: JSONArray = JSONArray()
            jArrNew.put(jObjNew)

            val size: Int = jArrH.length()

            for (i in 0 until size) {
                if (jArrNew.length() >= 3) break

                val jObjH: JSONObject = jArrH.getJSONObject(i)

                if (jObjNew.getString("text") != jObjH.getString("text")) {
                    jArrNew.put(jObjH)
                }
            }

            sp.edit().putString("search_history", jArrNew.toString()).commit()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getSearchHistory(ctx: Context): String? {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("search_history", "[]")
    }

    fun getSearchHistorySize(ctx: Context): Int {
        val sp: SharedPreferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var jArrH: JSONArray? = null

        try {
            jArrH = JSONArray(sp.getString("search_history", "[]"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Gives 0 when nothing is stored, since the default "[]" parses to an empty array.
        return jArrH!!.length()
    }
}
