/*
 * Checks AppUtil's phone and password rules against inputs on both sides of each limit.
 */
package com.zennotix

import com.zennotix.utils.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUtilTest {
    @Test
    fun phoneIsTenDigitsStartingWith09() {
        val ok = listOf("0912345678", "0812345678", "091234567", "09123456789", "+886912345678", "09-2345678", " 0912345678")
            .map { AppUtil().regexPhone(it) }
        // Only the exact ten-digit 09 number passes; a wrong prefix, a wrong length, a country
        // code, a dash or a leading space all fail.
        assertEquals(listOf(true, false, false, false, false, false, false), ok)
    }

    @Test
    fun passwordIsFourToTwelveCharacters() {
        val ok = listOf("", "123", "1234", "abcdefghijkl", "abcdefghijklm").map { AppUtil().regexPwd(it) }
        // Lengths 4 and 12 pass, while 0, 3 and 13 fail, so both ends of the range are inclusive.
        assertEquals(listOf(false, false, true, true, false), ok)
    }
}
