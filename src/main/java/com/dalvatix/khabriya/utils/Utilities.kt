package com.dalvatix.khabriya.utils

import android.app.Activity
import android.graphics.Color
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.models.ErrorBody
import com.google.gson.Gson
import okhttp3.ResponseBody
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

object Utilities {

    /** Status bar in the app colour with light icons. */
    @Suppress("DEPRECATION")
    fun changeStatusBarColor(activity: Activity) {
        val window = activity.window
        window.statusBarColor = ContextCompat.getColor(activity, R.color.app_color)
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    /** Black status bar with light icons, for the full-screen video screens. */
    @Suppress("DEPRECATION")
    fun changeStatusBarBlackColor(activity: Activity) {
        val window = activity.window
        window.statusBarColor = Color.BLACK
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    /** A random number from 0 to max - 1. */
    fun GenerateRandom(max: Int): Int = Random.nextInt(max)

    /**
     * The JSON error body of a failed reply. Never null: a body that is not JSON becomes the
     * message itself, and an empty one gives a generic message.
     */
    fun getErrorBody(body: ResponseBody?): ErrorBody {
        val text = try {
            body?.string()
        } catch (e: Exception) {
            null
        }
        if (text.isNullOrBlank()) return ErrorBody("Something went wrong")
        val parsed = try {
            Gson().fromJson(text, ErrorBody::class.java)
        } catch (e: Exception) {
            null
        }
        return if (parsed?.message != null) parsed else ErrorBody(text)
    }

    /** Writes "5 minutes ago" style text for an ISO-8601 UTC time into target. */
    fun getTimeAgo(createdAt: String?, target: TextView) {
        target.text = timeAgo(createdAt, 0)
    }

    /** As getTimeAgo, abbreviated ("5 min. ago") for the video pages. */
    fun getTimeAgoViewPager(createdAt: String?, target: TextView) {
        target.text = timeAgo(createdAt, DateUtils.FORMAT_ABBREV_RELATIVE)
    }

    private fun timeAgo(createdAt: String?, flags: Int): CharSequence {
        if (createdAt.isNullOrBlank()) return ""
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        val time = try {
            format.parse(createdAt)?.time
        } catch (e: ParseException) {
            null
        } ?: return createdAt
        val now = System.currentTimeMillis()
        return DateUtils.getRelativeTimeSpanString(
            minOf(time, now), now, DateUtils.MINUTE_IN_MILLIS, flags
        )
    }
}
