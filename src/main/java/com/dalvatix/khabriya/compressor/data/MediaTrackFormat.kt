package com.dalvatix.khabriya.compressor.data

/**
 * One track of a media file as MediaExtractor reports it: its index in the file and its MIME type.
 * The index is the extractor's, so it stays valid even when tracks without a MIME type are skipped.
 */
abstract class MediaTrackFormat(val index: Int, val mimeType: String)
