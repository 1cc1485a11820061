/*
 * Stores a user id and password in its own private preferences file. setUserIdPwd writes both keys
 * in one edit, setUserId writes only the id, and getString reads either key by name.
 */
package com.zennotix.utils

import android.content.Context
import android.content.SharedPreferences

class RegisterPreference(context: Context) {
    private val PREFERENCE_NAME = "RegisterPreference"
    val preference: SharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    fun setUserIdPwd(userId: String, pwd: String) {
        preference.edit().apply {
            putString(USER_ID, userId)
            putString(PASSWORD, pwd)
        }.apply()
    }

    fun setUserId(userId: String) {
        preference.edit().apply {
            putString(USER_ID, userId)
        }.apply()
    }

    fun getString(type: String): String {
        // Returns "" when the key was never written.
        return preference.getString(type, "")!!
    }

    companion object {
        val USER_ID = "USER_ID"
        val PASSWORD = "PASSWORD"
    }
}
