package com.caltezo.memberxone.data.source.local

import android.content.Context

import com.caltezo.memberxone.data.model.User

/**
 * The user (written at sign-in under "token" and "username") and the app's settings, in the
 * "memberxone" preferences.
 */
class PreferencesTools(context: Context) {
    private val preferences = context.getSharedPreferences("memberxone", Context.MODE_PRIVATE)

    val user: User
        get() = User(preferences.getString("token", "")!!, preferences.getString("username", "")!!)

    fun saveSetting(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
}
