// Our own small stand-in for the kohii.v1 list-playback library, on ExoPlayer 2.14.2:
// the engine, built once on the application context. It keeps one manager per activity or
// fragment view and the latest binding of every renderer.
package kohii.v1.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import kohii.v1.media.MediaItem
import java.lang.ref.WeakReference
import java.util.WeakHashMap

abstract class Engine<RENDERER : View> internal constructor(context: Context) {
    internal val context: Context = context.applicationContext
    internal val managers = mutableListOf<Manager>()
    /** The latest playback of each renderer (weakly: the renderer keeps its playback as a listener). */
    internal val bindings = WeakHashMap<View, WeakReference<Playback>>()

    fun register(activity: FragmentActivity, memoryMode: MemoryMode): Manager = managerOf(activity)

    /** Called from onViewCreated, the manager follows the fragment's view. */
    fun register(fragment: Fragment, memoryMode: MemoryMode): Manager =
        managerOf(if (fragment.view != null) fragment.viewLifecycleOwner else fragment)

    /** The renderer in the container: the container itself or a view inside it. */
    internal abstract fun rendererIn(container: ViewGroup): RENDERER?

    internal abstract fun createPlayable(media: MediaItem): Playable

    internal fun playableTagged(tag: Any): Playable? =
        bindings.values.mapNotNull { it.get() }.firstOrNull { it.options.tag == tag }?.playable

    /** The manager with a bucket holding the view, if any. */
    internal fun managerFor(view: View): Manager? {
        var current: Any? = view
        while (current is View) {
            val v: View = current
            managers.firstOrNull { v in it.buckets }?.let { return it }
            current = v.parent
        }
        return null
    }

    private fun managerOf(owner: LifecycleOwner): Manager =
        managers.firstOrNull { it.owner === owner } ?: Manager(this, owner).also {
            managers += it
            owner.lifecycle.addObserver(it)
        }
}
