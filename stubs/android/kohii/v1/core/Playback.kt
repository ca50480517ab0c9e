// Our own small stand-in for the kohii.v1 list-playback library, on ExoPlayer 2.14.2:
// a playable bound to one renderer (PlayerView). While the renderer is on the window inside a
// bucket, the playback belongs to that bucket's manager.
package kohii.v1.core

import android.view.View

class Playback internal constructor(
    private val engine: Engine<*>,
    val playable: Playable,
    internal val renderer: View,
    internal val options: Binder.Options
) : View.OnAttachStateChangeListener {

    /** Lets the app decide whether the manager may start and pause this playback by itself. */
    interface Controller {
        fun kohiiCanStart(): Boolean
        fun kohiiCanPause(): Boolean

        /** The playable now shows in this renderer. */
        fun setupRenderer(playback: Playback, renderer: Any?)

        /** The playable no longer shows in this renderer. */
        fun teardownRenderer(playback: Playback, renderer: Any?)
    }

    /** Tells whether a cover (artwork) should hide the renderer, e.g. while nothing plays. */
    interface ArtworkHintListener {
        fun onArtworkHint(playback: Playback, shouldShow: Boolean, position: Long, state: Int)
    }

    /** The manager of the bucket the renderer sits in (set once the renderer is on the window). */
    lateinit var manager: Manager
        private set

    private var attachedTo: Manager? = null

    internal fun start() {
        renderer.addOnAttachStateChangeListener(this)
        if (renderer.isAttachedToWindow) onViewAttachedToWindow(renderer)
    }

    internal fun stop() {
        renderer.removeOnAttachStateChangeListener(this)
        leave()
    }

    internal fun leave() {
        attachedTo?.remove(this)
        attachedTo = null
    }

    override fun onViewAttachedToWindow(v: View) {
        val found = engine.managerFor(renderer) ?: return
        manager = found
        attachedTo = found
        found.add(this)
    }

    override fun onViewDetachedFromWindow(v: View) = leave()
}
