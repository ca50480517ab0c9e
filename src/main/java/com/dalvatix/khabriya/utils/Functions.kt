/*
 * Helpers for activities: creating a folder path, checking and requesting camera and media
 * permissions, and showing an OK dialog. They share no state. check_permissions asks only for the
 * permissions not yet granted, under request code 101, and the user's answer arrives later in the
 * activity's permission-result callback.
 */
package com.dalvatix.khabriya.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File

object Functions {

    private const val PERMISSIONS_REQUEST = 101

    /** Creates the folder and any missing parents. */
    fun make_directry(path: String) {
        val folder = File(path)
        if (!folder.exists()) folder.mkdirs()
    }

    /** True when camera and storage access are granted; otherwise asks for the missing ones. */
    fun check_permissions(activity: Activity): Boolean {
        val needed = mutableListOf(Manifest.permission.CAMERA)
        // From Android 13 on, images need READ_MEDIA_IMAGES. Before that, READ_EXTERNAL_STORAGE is
        // needed, and below Android 10 WRITE_EXTERNAL_STORAGE as well. For example, on API 28 with
        // the camera already granted, missing holds the two storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            needed.add(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            needed.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        val missing = needed.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        // The request is asynchronous, so false comes back at once and the caller must try again
        // after the result arrives.
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), PERMISSIONS_REQUEST)
        return false
    }

    /** A simple dialog with an OK button. */
    fun Show_Alert(context: Context, title: String, message: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
