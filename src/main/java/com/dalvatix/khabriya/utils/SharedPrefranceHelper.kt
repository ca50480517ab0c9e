package com.dalvatix.khabriya.utils

import android.app.Activity
import android.content.Context
import com.tapadoo.alerter.Alerter

/**
 * App-wide values kept apart from the session: the chosen locale, the config URLs and
 * thresholds, and the avatar URL. A missing value reads as "".
 */
class SharedPrefranceHelper(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getValue(key: String): String = prefs.getString(key, "") ?: ""

    fun setValue(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "khabriya_app"

        const val languageLocale = "language_locale"
        const val videoAndPicUrl = "video_and_pic_url"
        const val version = "version"
        const val media_url = "media_url"
        const val points_threshold = "points_threshold"
        const val thumbnail_url = "thumbnail_url"
        const val avatar = "avatar"

        /** Shows message in a banner of the given colour at the top of the activity. */
        fun alert(activity: Activity, message: String, colorRes: Int) {
            Alerter.create(activity)
                .setText(message)
                .setBackgroundColorRes(colorRes)
                .show()
        }
    }
}
