// Our own small stand-in for the kohii.v1 list-playback library, on ExoPlayer 2.14.2:
// the manager of one activity or fragment view. It follows the owner's lifecycle (pause on stop,
// release on destroy) and, in its buckets, selects the bound renderer with the largest visible
// area: the selected playback gets the renderer and starts, the one that leaves pauses.
package kohii.v1.core

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2

class Manager internal constructor(
    private val engine: Engine<*>,
    internal val owner: LifecycleOwner
) : LifecycleEventObserver {
    internal val buckets = mutableListOf<View>()
    internal val playbacks = mutableListOf<Playback>()
    private var selected: Playback? = null
    private var started = false

    private val handler = Handler(Looper.getMainLooper())
    private val refresher = Runnable { refresh() }
    private val changeListener = object :
        ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {
        override fun onGlobalLayout() = refresh()
        override fun onScrollChanged() = refresh()
    }
    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
            refresh()
    }

    /** A scrolling container (ViewPager2 or any view group) whose bound renderers take turns. */
    fun addBucket(view: View) {
        buckets += view
        view.viewTreeObserver.addOnGlobalLayoutListener(changeListener)
        view.viewTreeObserver.addOnScrollChangedListener(changeListener)
        if (view is ViewPager2) view.registerOnPageChangeCallback(pageCallback)
        refreshSoon()
    }

    fun play(playable: Playable) {
        if (started) playable.play()
    }

    fun pause(playable: Playable) = playable.pause()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                started = true
                selected?.let { if (it.options.controller?.kohiiCanStart() != false) play(it.playable) }
                refresh()
            }
            Lifecycle.Event.ON_STOP -> {
                started = false
                playbacks.forEach { it.playable.pause() }
            }
            Lifecycle.Event.ON_DESTROY -> release()
            else -> Unit
        }
    }

    internal fun add(playback: Playback) {
        playbacks += playback
        playback.playable.repeatMode = playback.options.repeatMode
        if (playback.options.preload) playback.playable.prepare()
        refreshSoon()
    }

    internal fun remove(playback: Playback) {
        playbacks -= playback
        if (selected === playback) {
            selected = null
            deselect(playback)
        }
        // The playable goes with its last playback in any manager (a same-tag binding keeps it).
        if (engine.managers.none { m -> m.playbacks.any { it.playable === playback.playable } }) {
            playback.playable.release()
        }
        refreshSoon()
    }

    private fun refreshSoon() {
        handler.removeCallbacks(refresher)
        handler.post(refresher)
    }

    /** Selects the playback whose renderer shows the largest area, if it changed. */
    private fun refresh() {
        if (!started) return
        val best = playbacks.maxByOrNull { visibleArea(it) }?.takeIf { visibleArea(it) > 0 }
        if (best === selected) return
        selected?.let { deselect(it) }
        selected = best
        best?.let { select(it) }
    }

    private fun visibleArea(playback: Playback): Long {
        val rect = Rect()
        val renderer = playback.renderer
        if (!renderer.isShown || !renderer.getGlobalVisibleRect(rect)) return 0
        return rect.width().toLong() * rect.height()
    }

    private fun select(playback: Playback) {
        playback.playable.attach(playback)
        val controller = playback.options.controller
        controller?.setupRenderer(playback, playback.renderer)
        if (controller?.kohiiCanStart() != false) play(playback.playable)
    }

    private fun deselect(playback: Playback) {
        val controller = playback.options.controller
        if (controller?.kohiiCanPause() != false) playback.playable.pause()
        playback.playable.detach(playback)
        controller?.teardownRenderer(playback, playback.renderer)
    }

    private fun release() {
        started = false
        playbacks.toList().forEach { it.leave() }
        handler.removeCallbacks(refresher)
        buckets.forEach {
            it.viewTreeObserver.removeOnGlobalLayoutListener(changeListener)
            it.viewTreeObserver.removeOnScrollChangedListener(changeListener)
            if (it is ViewPager2) it.unregisterOnPageChangeCallback(pageCallback)
        }
        buckets.clear()
        engine.managers -= this
    }
}
