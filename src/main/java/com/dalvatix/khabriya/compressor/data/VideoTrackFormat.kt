package com.dalvatix.khabriya.compressor.data

/**
 * A video track. Values the file does not declare are -1 (rotation 0), as the callers fill them in.
 */
class VideoTrackFormat(index: Int, mimeType: String) : MediaTrackFormat(index, mimeType) {
    var width = -1
    var height = -1
    var bitrate = -1
    var frameRate = -1
    var keyFrameInterval = -1
    var rotation = 0

    /** In microseconds. */
    var duration = -1L
}
