/*
 * Wraps one private SharedPreferences file holding a theme string, an admin flag and a temporary
 * phone and password. A single Editor created at construction is shared by the clear, admin and
 * temp setters, each of which commits synchronously, while savePrefs uses a fresh editor that
 * applies asynchronously.
 */
package com.dev.common.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class SharedPref(internal var _context: Context) {

    var name = "";
    var temp_password = "";
    private val TEMP_PHONE = "phone"
    internal var PRIVATE_MODE = Context.MODE_PRIVATE
    internal var pref: SharedPreferences
    internal var editor: SharedPreferences.Editor

    init {
        name = _context.applicationContext.packageName
        // The file name is PREF_NAME followed by the package name, so each app package gets its
        // own file.
        pref = _context.getSharedPreferences(PREF_NAME + name, PRIVATE_MODE)
        editor = pref.edit()
    }

    fun clearUser() {
        // Removes every key in this file, including the theme and admin flag, and writes
        // synchronously.
        editor.clear()
        editor.commit()
    }

    fun getStoredString(key: String, defVal: String): String {
        // A missing key returns defVal; the fallback to an empty string is used only if getString
        // yields null.
        return pref.getString(key, defVal) ?: ""
    }

    fun savePrefs(key: String, value: String) {
        // Uses the androidx edit extension, which applies in the background instead of committing
        // through the shared editor.
        pref.edit {
            putString(key, value)
        }
    }

    fun saveThemePreference(mode: String) {
        savePrefs(PREFERENCE_THEME, mode)
    }

    fun themePreference(): String = getStoredString(PREFERENCE_THEME, "")

    fun setIsAdminLoggedin(isAdmin: Int) {
        editor.putInt(IS_ADMIN_LOGGEDIN, isAdmin)
        editor.commit()
    }

    fun getIsAdminLoggedIn(): Int {
        return pref.getInt(IS_ADMIN_LOGGEDIN, 0) //0 is the default value.

    }


    fun gettemp_password(): String? {
        // The key is the current value of the temp_password property, not a fixed constant, and
        // settemp_password uses the same key.
        return pref.getString(temp_password, "")
    }
    fun settemp_password(password: String) {
        editor.putString(temp_password, password)
        editor.commit()
    }

    fun gettemp_phone(): String? {
        return pref.getString(TEMP_PHONE,"")
    }
    fun settemp_phone(phone: String) {
        editor.putString(TEMP_PHONE, phone)
        editor.commit()
    }

    companion object {
        private const val PREFERENCE_THEME = "preference_key_theme"
        private val PREF_NAME = "PettyCash_prefrences_new"
        private val IS_ADMIN_LOGGEDIN = "admin"
    }
}
