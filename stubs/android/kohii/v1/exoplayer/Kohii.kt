// Our own small stand-in for the kohii.v1 list-playback library, on ExoPlayer 2.14.2:
// the engine on ExoPlayer, rendering into PlayerViews. Build it once (see createKohii).
package kohii.v1.exoplayer

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import kohii.v1.core.Binder
import kohii.v1.core.Engine
import kohii.v1.core.Playable
import kohii.v1.media.MediaItem

class Kohii internal constructor(context: Context, private val config: ExoPlayerConfig) :
    Engine<PlayerView>(context) {

    fun setUp(url: String): Binder = Binder(this, MediaItem(Uri.parse(url)))

    override fun rendererIn(container: ViewGroup): PlayerView? = findPlayerView(container)

    override fun createPlayable(media: MediaItem): Playable = PlayerPlayable(this, media)

    /**
     * A player with the configured buffers. Its default DefaultMediaSourceFactory picks the source by
     * the URL: HLS for .m3u8 (exoplayer-hls), progressive otherwise.
     */
    internal fun createPlayer(): SimpleExoPlayer = SimpleExoPlayer.Builder(context)
        .setLoadControl(config.createLoadControl())
        .build()

    private fun findPlayerView(view: View): PlayerView? = when (view) {
        is PlayerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findPlayerView(view.getChildAt(it)) }
        else -> null
    }
}

fun createKohii(context: Context, config: ExoPlayerConfig): Kohii = Kohii(context, config)
