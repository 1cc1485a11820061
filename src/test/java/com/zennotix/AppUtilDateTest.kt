/*
 * Checks AppUtil's date helpers on yyyyMMddHHmmss stamps, building stamps relative to the current
 * time so the results do not depend on the day the tests run.
 */
package com.zennotix

import com.zennotix.utils.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date

/** The gateway's yyyyMMddHHmmss stamps as the membership screen shows them. */
class AppUtilDateTest {
    private val hour = 3_600_000L
    private fun stampIn(ms: Long) = SimpleDateFormat("yyyyMMddHHmmss").format(Date(System.currentTimeMillis() + ms))

    @Test
    fun changeDateFormatReformatsAStampAndGivesEmptyOtherwise() {
        // A valid stamp is re-rendered in the requested pattern; an empty or differently shaped
        // input gives an empty string.
        assertEquals("2024/03/05", AppUtil().changeDateFormat("20240305134501", "yyyy/MM/dd"))
        assertEquals("13:45:01", AppUtil().changeDateFormat("20240305134501", "HH:mm:ss"))
        assertEquals("", AppUtil().changeDateFormat("", "yyyy/MM/dd"))
        assertEquals("", AppUtil().changeDateFormat("2024/03/05", "yyyy/MM/dd"))
    }

    @Test
    fun getCountDayCountsWholeDaysLeft() {
        // 49 hours gives 2, 23 hours gives 0 and -25 hours gives -1, so part days are dropped
        // toward zero.
        assertEquals("2", AppUtil().getCountDay(stampIn(49 * hour)))
        assertEquals("0", AppUtil().getCountDay(stampIn(23 * hour)))
        assertEquals("-1", AppUtil().getCountDay(stampIn(-25 * hour)))
        assertEquals("", AppUtil().getCountDay(""))
    }
}
