/*
 * Stateless helpers for input checks, the device id, date strings, toasts and grid column counts.
 * Both date parsers expect the "yyyyMMddHHmmss" form in the device's default time zone and return
 * "" on any failure instead of throwing. The block and favorite constants encode state as "0" or
 * "1" strings.
 */
package com.zennotix.utils

import android.content.Context
import android.provider.Settings
import android.text.format.DateUtils
import android.widget.Toast

import com.zennotix.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import timber.log.Timber

class AppUtil {
    val BLOCK = "0"
    val UNBLOCK = "1"
    val FAVORITE = "0"
    val UNFAVORITE = "1"

    val STICKER_API = (System.getProperty("zennotix.gateway") ?: "http://gateway.example") + "/upload/sticker"

    fun getPackageName(context: Context): String {
        // Returns the first 14 characters and throws StringIndexOutOfBoundsException if the
        // package name is shorter.
        val APPID = context.packageName.substring(0, 14)
        Timber.e("APPID:$APPID")
        return APPID
    }


    fun regexPhone(phone: String): Boolean {
        // With the ^ and $ anchors the whole input must match, so "0912345678" passes while
        // "912345678" or "09123456789" fails.
        val regex = Regex("^09[0-9]{8}$")
        return regex.containsMatchIn(phone)

    }

    /**
     * Any characters are accepted, and only the length counts: "abc" fails, "abcd" passes, and 13
     * characters fail.
     */
    fun regexPwd(pwd: String): Boolean {
        if (pwd.isEmpty())
            return false

        return (pwd.length >= 4 && pwd.length <= 12)
    }

    fun deviceID(context: Context): String {
        val UDID = Settings.Secure.getString(context.contentResolver,
                Settings.Secure.ANDROID_ID)
        Timber.e("UDID:$UDID")

        return UDID
    }

    /**
     * Any parse error or invalid target pattern is caught and gives "".
     */
    fun changeDateFormat(date: String, format: String): String {
        try {
            val targetFormat = SimpleDateFormat(format)
            val sourceFormat = SimpleDateFormat("yyyyMMddHHmmss")

            val parsed = sourceFormat.parse(date)
            return targetFormat.format(parsed)
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Long division truncates toward zero, so 36 hours ahead gives "1", 12 hours ago gives "0",
     * and dates further in the past give negative counts.
     */
    fun getCountDay(mdate: String): String {
        try {
            val sourceFormat = SimpleDateFormat("yyyyMMddHHmmss")
            val date = sourceFormat.parse(mdate)

            val time = date.time - Date().time
            return  (time / DateUtils.DAY_IN_MILLIS).toString()

        } catch (e: Exception) {
            return ""
        }
    }



    fun toastUnderConstruction(context: Context) {
        Toast.makeText(context, R.string.under_construction, Toast.LENGTH_SHORT).show()
    }

    fun calculateNoOfColumns(context: Context, columnWidthDp: Float): Int {
        val displayMetrics = context.resources.displayMetrics
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
        // For example, 1080 px at density 3 is 360 dp; with 100 dp columns, 3.6 + 0.5 = 4.1
        // truncates to 4.
        return (screenWidthDp / columnWidthDp + 0.5).toInt() // +0.5 for correct rounding to int.
    }

    // current date in GMT+8
    fun getCurrentDate(): String {
        // The fixed +8 offset makes the result independent of the device's own time zone.
        val nowdate = SimpleDateFormat("yyyyMMdd")
        nowdate.timeZone = TimeZone.getTimeZone("GMT+8")
        return nowdate.format(Date())

    }
}
