// Our own small stand-in for the kohii.v1 list-playback library, on ExoPlayer 2.14.2:
// binds one media, with its options, to a container holding a renderer (PlayerView).
package kohii.v1.core

import android.view.ViewGroup
import java.lang.ref.WeakReference
import com.google.android.exoplayer2.Player
import kohii.v1.media.MediaItem

class Binder(private val engine: Engine<*>, private val media: MediaItem) {

    class Options {
        /** Bindings with the same tag share one playable (no second player, no new preparing). */
        var tag: Any? = null
        /** Prepare as soon as the container is in a bucket, before it is selected. */
        var preload: Boolean = false
        var repeatMode: Int = Player.REPEAT_MODE_OFF
        var controller: Playback.Controller? = null
        var artworkHintListener: Playback.ArtworkHintListener? = null
    }

    val options = Options()

    fun with(block: Options.() -> Unit): Binder {
        options.block()
        return this
    }

    /** Binds to the container (a PlayerView, or a view group holding one), replacing its last binding. */
    fun bind(container: ViewGroup) {
        val renderer = engine.rendererIn(container) ?: return
        val playable = options.tag?.let { engine.playableTagged(it) } ?: engine.createPlayable(media)
        val playback = Playback(engine, playable, renderer, options)
        val previous = engine.bindings.put(renderer, WeakReference(playback))?.get()
        playback.start()
        previous?.stop()
    }
}
