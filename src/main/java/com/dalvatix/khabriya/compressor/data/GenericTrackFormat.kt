package com.dalvatix.khabriya.compressor.data

/**
 * A track that is neither video nor audio (subtitles, metadata). Only its index and MIME type are
 * known.
 */
class GenericTrackFormat(index: Int, mimeType: String) : MediaTrackFormat(index, mimeType)
