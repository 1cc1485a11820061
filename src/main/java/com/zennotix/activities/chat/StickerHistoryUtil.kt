/*
 * Stores a most-recent-first list of up to 20 stickers as one JSON string with a "DATA" array,
 * kept in a private SharedPreferences file. addStickerHistory reads the stored object through
 * getStickerHistory, builds a new array, and writes it back through setStickerHistory.
 */
package com.zennotix.activities.chat

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zennotix.utils.model.PicObj
import org.json.JSONException
import timber.log.Timber

class StickerHistoryUtil {
    val STICKER_API = (System.getProperty("zennotix.gateway") ?: "http://gateway.example") + "/upload/sticker"

    /**
     * 設置貼圖記錄
     */
    fun setStickerHistory(ctx: Context, jsonSticker: String) {
        Timber.e("setStickerHistory:" + jsonSticker)
        val sp = ctx.getSharedPreferences("sticker_history", Context.MODE_PRIVATE)
        // commit() writes synchronously, so a getStickerHistory call right after this one reads
        // the new value.
        sp.edit().putString("sticker", jsonSticker).commit()
    }

    /**
     * 取出貼圖記錄
     */
    fun getStickerHistory(ctx: Context): JsonObject {
        val sp = ctx.getSharedPreferences("sticker_history", Context.MODE_PRIVATE)
        Timber.e("getStickerHistory:" + sp.getString("sticker", "{\"DATA\":[]}"))
        // When nothing is stored yet, the default string parses to an object with an empty DATA
        // array.
        return Gson().fromJson(sp.getString("sticker", "{\"DATA\":[]}"), JsonObject::class.java)
    }

    /**
     * 記錄貼圖
     */
    fun addStickerHistory(ctx: Context, picObj: PicObj) {
        try {
            val jObj = getStickerHistory(ctx)
            val jArr = jObj.getAsJsonArray("DATA")
            val jArrNew = JsonArray()
            val jObjItem = JsonObject()
            jObjItem.addProperty("ID", picObj.ID)
            jObjItem.addProperty("SPIC", picObj.SPIC)
            jObjItem.addProperty("BPIC", picObj.BPIC)
            // The new sticker goes in at index 0, so the list is ordered newest first.
            jArrNew.add(jObjItem)
            for (i in 0 until jArr.size()) {
                // The cap of 20 counts the new entry. For example, with 20 stored entries and a
                // new ID, the new sticker and the first 19 old ones are kept, and the oldest one
                // is dropped.
                if (jArrNew.size() < 20) {
                    // An entry with the same ID is skipped, so a sticker that is used again moves
                    // to the front instead of appearing twice.
                    if (!picObj.ID.equals(jArr.get(i).asJsonObject.get("ID").asString)) {
                        jArrNew.add(jArr.get(i).asJsonObject)
                    }
                }
            }
            val jObjHistory = JsonObject()
            jObjHistory.add("DATA", jArrNew)

            // 存起最新的圖片記錄
            setStickerHistory(ctx, jObjHistory.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
