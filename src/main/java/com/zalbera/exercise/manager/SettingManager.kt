/*
 * Wraps the private "settings" SharedPreferences for boolean flags; init must run before any read
 * or write, and setValue saves asynchronously through apply.
 */
package com.zalbera.exercise.manager

import android.content.Context
import android.content.SharedPreferences

object SettingManager {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

    fun getValue(key: String, default: Boolean) = preferences.getBoolean(key, default)

    fun setValue(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
