package com.dalvatix.khabriya.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * File helpers for the transcoding (compression and voice-over muxing) of clips.
 */
object TransformationUtil {

    /** Folder for transcoded files: the app's hidden working folder, created when missing. */
    fun getTargetFileDirectory(): File {
        Functions.make_directry(Variables.app_hided_folder)
        return File(Variables.app_hided_folder)
    }

    /** The display name of a content uri, the file name of a file uri, else a timestamp name. */
    fun getDisplayName(context: Context, uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val name = cursor.getString(0)
                        if (!name.isNullOrEmpty()) return name
                    }
                }
        } else {
            val name = uri.path?.let { File(it).name }
            if (!name.isNullOrEmpty()) return name
        }
        return "${System.currentTimeMillis()}.mp4"
    }
}
