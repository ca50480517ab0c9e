package com.dalvatix.khabriya.utils

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.dalvatix.khabriya.R
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

@JvmName("showToastWith")
fun showToast(context: Context, msg: String?) {
    Toast.makeText(context, msg ?: "", Toast.LENGTH_SHORT).show()
}

fun View.showAlertSnackBar(msg: String) {
    Snackbar.make(this, msg, Snackbar.LENGTH_LONG).show()
}

@JvmName("showAlertSnackBarOn")
fun showAlertSnackBar(view: View, msg: String) {
    view.showAlertSnackBar(msg)
}

/** Shows the default news picture. */
fun ImageView.loadImageDefault() {
    Glide.with(context)
        .load(R.drawable.placeholdernews)
        .centerCrop()
        .into(this)
}

/** Logs a screen view. */
fun trackFirebase(context: Context, screenName: String, screenClass: String) {
    val bundle = Bundle()
    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
    bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
}

private var lastTap = 0L
private var lastTapThreeSecond = 0L

/** False for a second tap within one second of the last accepted one. */
fun isTapable(): Boolean {
    val now = SystemClock.elapsedRealtime()
    if (lastTap != 0L && now - lastTap < 1000) return false
    lastTap = now
    return true
}

/** False within three seconds of the last accepted call. */
fun isTapableThreeSecond(): Boolean {
    val now = SystemClock.elapsedRealtime()
    if (lastTapThreeSecond != 0L && now - lastTapThreeSecond < 3000) return false
    lastTapThreeSecond = now
    return true
}

/** The file path of a MediaStore item (its DATA column); the uri's own path when it has none. */
@Suppress("DEPRECATION")
fun getMediaPath(context: Context, uri: Uri): String {
    context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
        ?.use { cursor ->
            if (cursor.moveToFirst()) {
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                if (!path.isNullOrEmpty()) return path
            }
        }
    return uri.path ?: ""
}
