// Our own small stand-in for the kohii.v1 list-playback library, on ExoPlayer 2.14.2:
// one playing video (a player for one media), which the engine builds and the manager drives.
package kohii.v1.core

abstract class Playable internal constructor() {
    /** True while the playable is asked to play (also while it buffers). */
    abstract val isPlaying: Boolean

    internal abstract var repeatMode: Int

    internal abstract fun prepare()
    internal abstract fun play()
    internal abstract fun pause()

    /** Frees the player; a later prepare or play builds it again. */
    internal abstract fun release()

    /** Shows the video in the playback's renderer. */
    internal abstract fun attach(playback: Playback)
    internal abstract fun detach(playback: Playback)
}
