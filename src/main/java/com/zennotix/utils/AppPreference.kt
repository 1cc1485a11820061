/*
 * Stores the app's login session, server counters and on/off settings in one private
 * SharedPreferences file. Boolean settings are saved as "1" or "0" strings and read back by
 * comparing with "1", each with its own default: chat sound and push start on, while GPS,
 * remember-me and auth start off. setLoginData writes a login response in one batch. logOut
 * empties the file but keeps remembered credentials. Every write uses apply, so it reaches disk
 * asynchronously but later reads in the same process see it at once.
 */
package com.zennotix.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.JsonObject
import com.zennotix.network.response.LoginResponse

class AppPreference(context: Context) {
    /**
     * Every key in the companion object lives in this single file, so clearing it in logOut
     * removes all of them together.
     */
    val preference: SharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    companion object {
        val PREFERENCE_NAME = "AppPreference"

        // login
        val LOGINKEY = "LOGINKEY"
        val MEMID = "MEMID"
        val ISAUTH = "ISAUTH"
        val SEX = "SEX"
        val SEXMSG = "SEXMSG"
        val CHECKTIME = "CHECKTIME"
        val BOY = "BOY"
        val GIRL = "GIRL"
        val NEWFRIEND = "NEWFRIEND"
        val WATCHME = "WATCHME"
        val FAVORITE = "FAVORITE"
        val BENEFIT = "BENEFIT"
        val ACTIVITIES = "ACTIVITIES"
        val USER_ID = "USER_ID"
        val PASSWORD = "PASSWORD"
        val CREDATE = "CREDATE"
        val AUTHDATE = "AUTHDATE"
        val AUTHENDDATE = "AUTHENDDATE"
        val LSLOGINDATE = "LSLOGINDATE"

        // settings
        val ISOK = "ISOK"
        val ISGPS = "ISGPS"
        val IS_CHAT_SOUND = "CHATSOUND"
        val ISPUSH = "ISPUSH"

        // other
        val IS_LOGIN = "IS_LOGIN"
    }

    /**
     * The counter fields go through toInt and are stored as ints, so they must be read with
     * getInt; reading them through getString throws ClassCastException.
     */
    fun setLoginData(data: LoginResponse) {
        val editor = preference.edit()
        editor.putString(LOGINKEY, data.LOGINKEY)
        editor.putString(MEMID, data.MEMID)
        editor.putString(ISAUTH, data.ISAUTH)
        editor.putString(SEX, data.SEX)
        editor.putString(SEXMSG, data.SEXMSG)
        editor.putString(CHECKTIME, data.CHECKTIME)
        editor.putInt(BOY, data.BOY.toInt())
        editor.putInt(GIRL, data.GIRL.toInt())
        editor.putInt(NEWFRIEND, data.NEWFRIEND.toInt())
        editor.putInt(WATCHME, data.WATCHME.toInt())
        editor.putInt(FAVORITE, data.FAVORITE.toInt())
        editor.putInt(BENEFIT, data.BENEFIT.toInt())
        editor.putInt(ACTIVITIES, data.ACTIVITIES.toInt())
        editor.apply()
    }

    /**
     * Returns false if the flag was never written or logOut has cleared the file.
     */
    fun isLogin(): Boolean {
        return preference.getBoolean(IS_LOGIN, false)
    }

    /**
     * This overload with a parameter is the setter for the same IS_LOGIN flag.
     */
    fun isLogin(loggedIn: Boolean) {
        val editor = preference.edit()
        editor.putBoolean(IS_LOGIN, loggedIn)
        editor.apply()
    }

    /**
     * Credentials have to be read before clear because clear wipes them. For example, with ISOK
     * "1", the user id and password are written back and ISOK is set to "1" again. With ISOK "0",
     * the file is left empty and isLogin() returns false.
     */
    fun logOut() {
        var userID = ""
        var pwd = ""
        val isRemember = isRemember()
        if (isRemember) {
            userID = getString(USER_ID)
            pwd = getString(PASSWORD)
        }

        val editor = preference.edit()
        editor.clear()
        editor.apply()

        if (isRemember) {
            setUserId(userID)
            setPassword(pwd)
            setISOK(true)
        }
    }

    fun getStringMEMID(): String {
        // The non-null default makes the !! hold and gives "" when the key is absent.
        return preference.getString(MEMID, "")!!
    }

    fun getStringLOGINKEY(): String {
        return preference.getString(LOGINKEY, "")!!
    }

    fun getStringSEX(): String {
        // With the default "1", a user whose sex was never stored counts as male in isMale.
        return preference.getString(SEX, "1")!!
    }

    fun isMale(): Boolean {
        return getStringSEX() == "1"
    }

    fun setMEMID(memId: String) {
        val editor = preference.edit()
        editor.putString(MEMID, memId)
        editor.apply()
    }

    // edit user info

    fun setUserId(userId: String) {
        val editor = preference.edit()
        editor.putString(USER_ID, userId)
        editor.apply()
    }

    fun setPassword(pwd: String) {
        val editor = preference.edit()
        editor.putString(PASSWORD, pwd)
        editor.apply()
    }

    /**
     * The JSON field names match the preference keys. If a field is absent, get returns null and
     * asString throws. In that case apply is never reached, so none of the four values are saved.
     */
    fun setMemInfoFromHome(jObj: JsonObject) {
        val editor = preference.edit()
        editor.putString(CREDATE, jObj.get(CREDATE).asString)
        editor.putString(AUTHDATE, jObj.get(AUTHDATE).asString)
        editor.putString(AUTHENDDATE, jObj.get(AUTHENDDATE).asString)
        editor.putString(LSLOGINDATE, jObj.get(LSLOGINDATE).asString)
        editor.apply()
    }

    /**
     * Gives "" for a missing key. It throws ClassCastException for keys stored as ints by
     * setLoginData, such as BOY.
     */
    fun getString(type: String): String {
        return preference.getString(type, "")!!
    }

    fun setISOK(isRemember: Boolean) {
        val editor = preference.edit()
        editor.putString(ISOK, if (isRemember) "1" else "0")
        editor.apply()
    }

    fun isRemember(): Boolean {
        return getISOK() == "1"
    }

    fun getISOK(): String {
        return preference.getString(ISOK, "0")!!
    }

    /**
     * Comparing with "1" avoids !! here, because a null result is simply not equal to "1".
     */
    fun isAuth(): Boolean {
        return preference.getString(ISAUTH, "0") == "1"
    }

    fun isChatSound(): Boolean {
        // The default "1" keeps chat sound on until it is turned off.
        return preference.getString(IS_CHAT_SOUND, "1") == "1"
    }

    fun setIsChatSound(isSound: Boolean) {
        val editor = preference.edit()
        editor.putString(IS_CHAT_SOUND, if (isSound) "1" else "0")
        editor.apply()
    }

    fun setISGPS(isGPS: Boolean) {
        val editor = preference.edit()
        editor.putString(ISGPS, if (isGPS) "1" else "0")
        editor.apply()
    }

    fun isGPS(): Boolean {
        return getISGPS() == "1"
    }

    fun getISGPS(): String {
        // The default "0" keeps GPS off until setISGPS(true) is called.
        return preference.getString(ISGPS, "0")!!
    }

    fun setIsPush(isPush: Boolean) {
        val editor = preference.edit()
        editor.putString(ISPUSH, if (isPush) "1" else "0")
        editor.apply()
    }

    fun isPush(): Boolean {
        return getIsPush() == "1"
    }

    fun getIsPush(): String {
        // The default "1" keeps push on until setIsPush(false) is called.
        return preference.getString(ISPUSH, "1")!!
    }
}
