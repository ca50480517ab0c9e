/*
 * Reads and writes strings in its own private preference file, kept apart from the session file
 * "khabriya_session", so clear() here leaves sign-in data untouched.
 */
package com.dalvatix.khabriya.utils

import android.content.Context

/**
 * Developer settings, such as "Khabriya_Env" ("live" or "staging") that Splash applies.
 */
class PrefsUrl(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Returns default when the key was never stored.
     */
    fun getString(key: String, default: String): String? = prefs.getString(key, default)

    fun setString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "khabriya_env"
    }
}
