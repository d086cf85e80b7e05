/*
 * Wraps one private preferences file: typed save overloads write under a SharedKey's name, and
 * getters read it back with fixed or caller-given defaults. Every write uses apply(), so memory
 * updates at once and disk catches up asynchronously.
 */
package com.notification.saver.helper

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesManager(val context: Context) {
    private val PREFS_NAME = "doyouknow"
    val sharedPref: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)


    fun save(key: SharedKey, text: String?) {
        val editor = sharedPref.edit()
        editor.putString(key.name, text)
        editor.apply()
    }

    fun save(key: SharedKey, value: Int) {
        val editor = sharedPref.edit()
        editor.putInt(key.name, value)
        editor.apply()
    }

    fun save(key: SharedKey, status: Boolean) {
        val editor = sharedPref.edit()
        editor.putBoolean(key.name, status)
        editor.apply()
    }

    /**
     * Raw-string overloads reach the same entries only when the string equals a SharedKey name
     * exactly.
     */
    fun getValueString(key: String): String? {
        return sharedPref.getString(key, null)
    }

    fun getValueString(key: SharedKey): String? {
        return sharedPref.getString(key.name, null)
    }

    /**
     * Missing entries read as 0.
     */
    fun getValueInt(key: String): Int {
        return sharedPref.getInt(key, 0)
    }

    fun getValueInt(key: SharedKey, defaultValue: Int): Int {
        return sharedPref.getInt(key.name, defaultValue)
    }

    fun getValueBoolean(key: SharedKey, defaultValue: Boolean): Boolean {
        return sharedPref.getBoolean(key.name, defaultValue)
    }

    /**
     * Returns an empty string, not null, when no language was saved, unlike
     * getValueString(SharedKey.LANGUAGE).
     */
    fun getLanguage(): String? {
        return sharedPref.getString(SharedKey.LANGUAGE.name, "")
    }

    fun changeApplicationLanguage(language: String) {

        sharedPref.edit()?.let { preferences ->
            preferences.putString(SharedKey.LANGUAGE.name, language)
        }?.apply()
    }

    /**
     * Wipes every entry in this file, passcode and language included.
     */
    fun clearSharedPreference() {
        val editor = sharedPref.edit()
        editor.clear()
        editor.apply()
    }

    fun removeValue(key: String) {
        val editor = sharedPref.edit()
        editor.remove(key)
        editor.apply()
    }




}
