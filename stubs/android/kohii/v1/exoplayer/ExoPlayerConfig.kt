// Our own small stand-in for the kohii.v1 list-playback library, on ExoPlayer 2.14.2:
// the buffer durations (ms) of the engine's players, given to DefaultLoadControl.
package kohii.v1.exoplayer

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.LoadControl

class ExoPlayerConfig(
    private val minBufferMs: Int = DefaultLoadControl.DEFAULT_MIN_BUFFER_MS,
    private val maxBufferMs: Int = DefaultLoadControl.DEFAULT_MAX_BUFFER_MS,
    private val bufferForPlaybackMs: Int = DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
    private val bufferForPlaybackAfterRebufferMs: Int =
        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
) {
    /** A new one per player: a load control serves one player. */
    internal fun createLoadControl(): LoadControl = DefaultLoadControl.Builder()
        .setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
        .build()
}
