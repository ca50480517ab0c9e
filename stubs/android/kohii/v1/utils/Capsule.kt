// Our own small stand-in for the kohii.v1 list-playback library, on ExoPlayer 2.14.2:
// holds one value, built once by the creator from the first argument given to get.
package kohii.v1.utils

class Capsule<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var value: T? = null

    fun get(arg: A): T = value ?: synchronized(this) {
        value ?: creator(arg).also { value = it }
    }
}
