/*
 * Checks StickerHistoryUtil's history, read as a JSON object whose DATA array holds entries with
 * ID, SPIC and BPIC fields. Each call builds a new StickerHistoryUtil, so the test passes only if
 * the list persists in app storage between instances.
 */
package com.zennotix

import com.zennotix.activities.chat.StickerHistoryUtil
import com.zennotix.utils.model.PicObj
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StickerHistoryUtilTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun ids() = StickerHistoryUtil().getStickerHistory(app).getAsJsonArray("DATA").map { it.asJsonObject["ID"].asString }

    @Test
    fun newestFirstAtMostTwentyTheSameIdMovedToTheFront() {
        assertEquals(emptyList<String>(), ids())
        // Twenty-two additions keep twenty, newest first: s1 and s2, the oldest, are dropped.
        for (i in 1..22) StickerHistoryUtil().addStickerHistory(app, PicObj("s$i", "/1/${i}_s.png", "/1/$i.png"))
        assertEquals((22 downTo 3).map { "s$it" }, ids())

        // Re-adding s10 moves it to the front without growing the list, and its SPIC and BPIC come
        // from the new PicObj.
        StickerHistoryUtil().addStickerHistory(app, PicObj("s10", "/1/10_s.png", "/1/10.png"))
        assertEquals(listOf("s10") + (22 downTo 3).filter { it != 10 }.map { "s$it" }, ids())
        val first = StickerHistoryUtil().getStickerHistory(app).getAsJsonArray("DATA")[0].asJsonObject
        assertEquals("/1/10_s.png", first["SPIC"].asString)
        assertEquals("/1/10.png", first["BPIC"].asString)
    }
}
