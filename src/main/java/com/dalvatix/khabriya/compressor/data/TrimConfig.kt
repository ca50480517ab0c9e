package com.dalvatix.khabriya.compressor.data

import com.linkedin.android.litr.io.MediaRange

/**
 * The part of the source to keep, in microseconds. Disabled by default, which keeps the whole file.
 */
class TrimConfig(
    var enabled: Boolean = false,
    var startUs: Long = 0,
    var endUs: Long = Long.MAX_VALUE
) {
    fun toMediaRange(): MediaRange {
        return if (enabled && endUs > startUs) MediaRange(startUs, endUs) else MediaRange(0, Long.MAX_VALUE)
    }
}
