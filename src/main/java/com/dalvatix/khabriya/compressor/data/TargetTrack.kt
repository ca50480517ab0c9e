package com.dalvatix.khabriya.compressor.data

/**
 * What the target file gets from one source track: whether it is written at all, and whether it is
 * re-encoded (at bitrate, in bits per second) or copied as it is.
 */
class TargetTrack(
    val sourceFormat: MediaTrackFormat,
    var shouldInclude: Boolean,
    var shouldTranscode: Boolean,
    var bitrate: Int
)
