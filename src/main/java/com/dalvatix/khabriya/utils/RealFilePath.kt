/*
 * Tries sources in order. A file uri gives its own path. Then document ids are decoded for the
 * known providers. Then the uri's DATA column is read, and last the content is copied into the
 * cache folder. dataColumn gives a path only when that file exists, so a path that does not exist
 * falls through to the copy.
 */
package com.dalvatix.khabriya.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * Resolves a picked or recorded uri to a file path.
 */
object RealFilePath {

    /**
     * A file or plain path is returned as it is; a document of external storage or of the media
     * provider, or a MediaStore item, gives its file. A content uri with no file behind it is
     * copied into the cache folder and that copy's path is returned.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // The document id holds a type before the colon and the rest after it. For example,
            // "primary:DCIM/a.jpg" gives the external storage folder plus "/DCIM/a.jpg".
            val parts = docId.split(":")
            when (uri.authority) {
                "com.android.externalstorage.documents" ->
                    if (parts[0].equals("primary", true) && parts.size > 1) {
                        return Environment.getExternalStorageDirectory().absolutePath + "/" + parts[1]
                    }
                "com.android.providers.downloads.documents" ->
                    if (docId.startsWith("raw:")) return docId.removePrefix("raw:")
                "com.android.providers.media.documents" -> {
                    // Any type other than video or audio is looked up among images. For example,
                    // "image:42" gives the images collection uri with 42 appended.
                    val collection = when (parts[0]) {
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    val id = parts.getOrNull(1)?.toLongOrNull()
                    if (id != null) {
                        // If this lookup finds no file, control falls through to the generic steps
                        // below instead of returning.
                        dataColumn(context, ContentUris.withAppendedId(collection, id))?.let { return it }
                    }
                }
            }
        }
        return dataColumn(context, uri) ?: copyToCache(context, uri)
    }

    @Suppress("DEPRECATION")
    private fun dataColumn(context: Context, uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
            ?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
            ?.takeIf { File(it).exists() }
    } catch (e: Exception) {
        // Any failure of the query means no path, so the caller moves on to copying.
        null
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        // The provider's display name becomes the cache file name; without one, a timestamped name
        // is used.
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
            ?: "picked_${System.currentTimeMillis()}"
        val target = File(context.cacheDir, name)
        // Returns null when the provider gives no stream; both streams are closed after the copy.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        return target.absolutePath
    }
}
