package com.dalvatix.khabriya.compressor.data

/**
 * An audio track. Values the file does not declare are -1, as the callers fill them in.
 */
class AudioTrackFormat(index: Int, mimeType: String) : MediaTrackFormat(index, mimeType) {
    var channelCount = -1
    var samplingRate = -1
    var bitrate = -1

    /** In microseconds. */
    var duration = -1L
}
