/*
 * Keeps the app's small persistent settings in one private SharedPreferences file: theme choice,
 * login and admin flags, Firebase tokens, the signed-in Oauth profile as JSON, and one-time intro
 * flags per screen. The init block opens the file and a single shared editor. Most setters put a
 * value on that editor and commit it at once, while savePrefs uses its own editor and applies the
 * change asynchronously. Getters fall back to 0, false or an empty string when a key was never
 * written.
 */
package com.dev.common.data.local

import android.content.Context
import android.content.SharedPreferences
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.Logs
import com.google.gson.Gson

class PrefrenceManager(_context: Context) {

    internal var _context: Context = _context


    val bearerToken: String?
        get() = ""
    fun setBearerToken(token: String) {

    }

    var name = ""

    var temp_password = ""

    internal var PRIVATE_MODE = Context.MODE_PRIVATE

    internal var pref: SharedPreferences

    /**
     * Created once in init and reused by every setter except savePrefs; commit writes to disk
     * synchronously on the calling thread.
     */
    internal var editor: SharedPreferences.Editor

    /**
     * Erases every key in this file, not only login data, so the theme, Firebase tokens and intro
     * flags are cleared too; commit makes this durable before the method returns.
     */
    fun clearUser() {
        editor.clear()
        editor.commit()
    }


    fun saveThemePreference(mode: String) {
        savePrefs(PREFERENCE_THEME, mode)
    }

    fun themePreference(): String {
        return getStoredString(PREFERENCE_THEME, "")
    }

    fun getStoredString(key: String, defVal: String): String {
        return pref.getString(key, defVal) ?: ""
    }

    fun savePrefs(key: String, value: String) {
        // A separate editor with apply returns before the disk write, yet later pref reads see the
        // new value at once.
        val editor = pref.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * Storing a new token also resets the sent status, so getFirebaseFcmStatus reports false until
     * setFirebaseFcmStatus(true) is called.
     */
    fun setFirebaseFcm(token: String) {

        Logs.d("devicetoken", token)

        editor.putString(FIREBASE_TOKEN_CMS, token)
        editor.commit()
        setFirebaseFcmStatus(false)
    }

    fun setFirebaseFcmStatus(status: Boolean) {
        editor.putBoolean(FIREBASE_TOKEN_FCM_STATUS, status)
        editor.commit()
    }

    fun getFirebaseFcmStatus(): Boolean {
        return pref.getBoolean(FIREBASE_TOKEN_FCM_STATUS, false)
    }

    /**
     * The default passed here is non-null, so a missing key returns "" and the !! does not throw.
     */
    fun getFirebaseFCM(): String {
        return pref.getString(FIREBASE_TOKEN_CMS, "")!!
    }

    fun setFirebase(token: String) {
        editor.putString(FIREBASE_TOKEN, token)
        editor.commit()
    }

    fun getFirebase(): String {
        return pref.getString(FIREBASE_TOKEN, "")!!
    }

    fun setIsAdminLoggedin(isAdmin: Int) {
        editor.putInt(IS_ADMIN_LOGGEDIN, isAdmin)
        editor.commit()
    }

    fun getIsAdminLoggedIn(): Int {
        return pref.getInt(IS_ADMIN_LOGGEDIN, 0)
    }

    fun setIswillingswitch(status: Int) {
        editor.putInt(willing_switch, status)
        editor.commit()
    }

    fun getIswillingSwitch(): Int {
        return pref.getInt(willing_switch, 0)
    }

    fun setLoginStatus(status: Int) {
        editor.putInt(LOGIN_STATUS, status)
        editor.commit()
    }

    fun gettemp_password(): String? {
        return pref.getString(temp_password, "")
    }

    fun settemp_password(password: String) {
        editor.putString(temp_password, password)
        editor.commit()
    }

    fun getLoginStatus(): Int {
        return pref.getInt(LOGIN_STATUS, 0)
    }

    /**
     * First copies the profile's Firebase token, if present, into the separate FIREBASE_TOKEN key,
     * then stores the whole Oauth object as JSON under PROFILE. A null profile or token leaves the
     * earlier stored token unchanged.
     */
    fun saveProfile(data: Oauth) {

        data.profile?.firebaseToken?.let {
            setFirebase(it)
        }

        editor.putString(PROFILE, Gson().toJson(data))
        editor.commit()
    }

    /**
     * When nothing has been saved, or the stored JSON fails to parse, this returns an Oauth
     * wrapping an empty Profile instead of throwing.
     */
    fun getProfile(): Oauth {
        return try {


            if (pref.getString(PROFILE, "") != "")
                Gson().fromJson(pref.getString(PROFILE, ""), Oauth::class.java)
            else Oauth(Profile())
        } catch (e: Exception) {
            Oauth(Profile())
        }
    }

    fun setAdminDashboardIntoStatus(b: Boolean) {
        editor.putBoolean(AdminDashboardIntoStatus, b)
        editor.commit()
    }

    /**
     * Each intro flag reads false until its setter stores true.
     */
    fun isAdminDashboardIntroStatus(): Boolean {
        return pref.getBoolean(AdminDashboardIntoStatus, false)
    }

    fun setPettyCashFragmentIntroStatus(b: Boolean) {
        editor.putBoolean(PettyCashFragmentIntroStatus, b)
        editor.commit()
    }

    fun isPettyCashFragmentIntroStatus(): Boolean {
        return pref.getBoolean(PettyCashFragmentIntroStatus, false)
    }

    fun setPettyCashDetailsFragmentIntroStatus(b: Boolean) {
        editor.putBoolean(PettyCashDetailsFragmentIntroStatus, b)
        editor.commit()
    }

    fun isPettyCashDetailsFragmentIntroStatus(): Boolean {
        return pref.getBoolean(PettyCashDetailsFragmentIntroStatus, false)
    }


    fun setSalaryAdvanceFragmentIntroStatus(b: Boolean) {
        editor.putBoolean(SalaryAdvanceFragmentIntroStatus, b)
        editor.commit()
    }

    fun isSalaryAdvanceFragmentIntroStatus(): Boolean {
        return pref.getBoolean(SalaryAdvanceFragmentIntroStatus, false)
    }

    fun setSalaryAdvanceDetailsFragmentIntroStatus(b: Boolean) {
        editor.putBoolean(SalaryAdvanceDetailsFragmentIntroStatus, b)
        editor.commit()
    }

    fun isSalaryAdvanceDetailsFragmentIntroStatus(): Boolean {
        return pref.getBoolean(SalaryAdvanceDetailsFragmentIntroStatus, false)
    }


    companion object {

        private val PREFERENCE_THEME = "preference_key_theme"

        private val LOGIN_STATUS = "LOGIN_STATUS"
        private val PettyCashFragmentIntroStatus = "PettyCashFragmentIntroStatus"
        private val PettyCashDetailsFragmentIntroStatus = "PettyCashDetailsFragmentIntroStatus"
        private val SalaryAdvanceFragmentIntroStatus = "SalaryAdvanceFragmentIntroStatus"
        private val AdminDashboardIntoStatus = "adminIntroStatus"
        private val SalaryAdvanceDetailsFragmentIntroStatus =
            "SalaryAdvanceDetailsFragmentIntroStatus"
        private val PROFILE = "PettyCash_user_profile"
        private val FIREBASE_TOKEN_CMS = "firebasetokenCMC"
        private val FIREBASE_TOKEN_FCM_STATUS = "firebasetokenFCMStatus"
        private val FIREBASE_TOKEN = "firebasetoken"


        private val PREF_NAME = "PettyCash_prefrences"


        private val IS_ADMIN_LOGGEDIN = "admin"
        private val willing_switch = "willing_switch"


    }

    init {

        // name is replaced here by the package name and appended to PREF_NAME, so each application
        // package gets its own preferences file.
        name = _context.applicationContext.packageName
        pref = _context.getSharedPreferences(PREF_NAME + name, PRIVATE_MODE)
        editor = pref.edit()
    }


}
