// Our own small stand-in for the kohii.v1 list-playback library, on ExoPlayer 2.14.2:
// a playable backed by one SimpleExoPlayer, built when first needed and freed on release.
// Playback errors come to the player's listeners (ExoPlayer logs them); nothing here throws them.
package kohii.v1.exoplayer

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import kohii.v1.core.Playable
import kohii.v1.core.Playback
import kohii.v1.media.MediaItem

internal class PlayerPlayable(private val kohii: Kohii, private val media: MediaItem) :
    Playable(), Player.Listener {
    private var player: SimpleExoPlayer? = null
    /** The playback whose renderer shows this playable. */
    private var shownIn: Playback? = null

    override val isPlaying: Boolean
        get() = player?.playWhenReady == true

    override var repeatMode: Int = Player.REPEAT_MODE_OFF
        set(value) {
            field = value
            player?.repeatMode = value
        }

    override fun prepare() {
        player()
    }

    override fun play() {
        player().playWhenReady = true
    }

    override fun pause() {
        player?.playWhenReady = false
    }

    override fun release() {
        player?.release()
        player = null
    }

    override fun attach(playback: Playback) {
        shownIn = playback
        (playback.renderer as PlayerView).player = player()
        hint()
    }

    override fun detach(playback: Playback) {
        val view = playback.renderer as PlayerView
        if (view.player === player) view.player = null
        if (shownIn === playback) shownIn = null
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) = hint()

    override fun onPlaybackStateChanged(state: Int) = hint()

    /** Tells the shown playback's artwork listener whether a cover should hide the video. */
    private fun hint() {
        val playback = shownIn ?: return
        val current = player ?: return
        playback.options.artworkHintListener?.onArtworkHint(
            playback, !current.isPlaying, current.currentPosition, current.playbackState
        )
    }

    private fun player(): SimpleExoPlayer = player ?: kohii.createPlayer().also {
        it.repeatMode = repeatMode
        it.addListener(this)
        it.setMediaItem(com.google.android.exoplayer2.MediaItem.fromUri(media.uri))
        it.prepare()
        player = it
    }
}
