/*
 * Wraps one private SharedPreferences file, opened once in the constructor, with typed setters and
 * getters keyed by name. Every write edits and applies in one step, so later reads see the change
 * at once while the disk write happens in the background. Getters fall back to zero, false or null
 * for an absent key. setItem, setInt and setDate remove the key instead of storing an empty or
 * null value.
 */
package com.alremex.common.utils

import android.content.Context
import android.content.SharedPreferences

import java.util.Date

class LocalStorage(app: Context) {
    private val prefs: SharedPreferences

    init {
        // MODE_PRIVATE keeps the file private to this app, and every instance opened with this
        // name shares the same preferences.
        prefs = app.getSharedPreferences(TITLE_STORAGE_KEY, Context.MODE_PRIVATE)
    }

    fun setBoolean(name: String, value: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(name, value)
        editor.apply()
    }

    /**
     * Empty and null both remove the key, so the result reports whether the visible value changed:
     * old absent and new "a" gives true, old "a" and new "a" gives false, old absent and new ""
     * gives false.
     */
    fun setItem(name: String, value: String?): Boolean {
        var itemChanged = true
        val editor = prefs.edit()
        val oldValue = prefs.getString(name, null)
        if (value == null || value.isEmpty()) {
            if (oldValue == null || oldValue.isEmpty()) {
                itemChanged = false
            }
            editor.remove(name)
        } else {
            if (oldValue != null) {
                itemChanged = oldValue != value
            }
            editor.putString(name, value)
        }
        editor.apply()
        return itemChanged
    }

    fun setInt(name: String, value: Int?) {
        val editor = prefs.edit()
        if (value == null) {
            editor.remove(name)
        } else {
            editor.putInt(name, value)
        }
        editor.apply()
    }

    fun setLong(name: String, value: Long) {
        val editor = prefs.edit()
        editor.putLong(name, value)
        editor.apply()
    }

    fun setDate(name: String, value: Date?) {
        val editor = prefs.edit()
        if (value == null) {
            editor.remove(name)
        } else {
            editor.putLong(name, value.time)
        }
        editor.apply()
    }

    fun setFloat(name: String, value: Float) {
        val editor = prefs.edit()
        editor.putFloat(name, value)
        editor.apply()
    }

    fun getDate(name: String): Date? {
        // Zero doubles as "not set", so a Date at the epoch itself reads back as null.
        val t = prefs.getLong(name, 0)
        return if (t == 0L) null else Date(t)
    }

    private fun getInt(name: String, defaultValue: Int): Int {
        return prefs.getInt(name, defaultValue)
    }

    fun getInt(name: String): Int {
        return getInt(name, 0)
    }

    fun getFloat(name: String): Float {
        return prefs.getFloat(name, 0f)
    }

    fun getLong(name: String): Long {
        return prefs.getLong(name, 0)
    }

    fun getItem(name: String): String? {
        return getItem(name, null)
    }

    /**
     * Differs from getItem only in returning "" instead of null for an absent key.
     */
    fun getItemOrEmpty(name: String): String? {
        return getItem(name, "")
    }

    private fun getItem(name: String, defaultValue: String?): String? {
        return prefs.getString(name, defaultValue)
    }

    fun getBoolean(name: String): Boolean {
        var value = false
        try {
            value = prefs.getBoolean(name, false)
        } catch (e: ClassCastException) {
            // Value was stored as a string; convert it and store it as a boolean
            val itemValue = prefs.getString(name, null)
            if (itemValue != null) {
                // parseBoolean gives true only for "true" in any letter case; every other string
                // becomes false and is stored that way.
                value = java.lang.Boolean.parseBoolean(itemValue)
                setBoolean(name, value)
            }
        }
        return value
    }

    fun removeItem(name: String) {
        removeItem(name, true)
    }

    private fun removeItem(name: String, commitNow: Boolean) {
        val editor = prefs.edit()
        editor.remove(name)
        if (commitNow) editor.apply()
    }

    fun clear() {
        val editor = prefs.edit()
        // Removes every key in the preferences file.
        editor.clear()
        editor.apply()
    }

    companion object {
        val TITLE_STORAGE_KEY = "TitleForce2_storage"
    }
}
