// Our own small stand-in for the kohii.v1 list-playback library, on ExoPlayer 2.14.2:
// the memory mode a manager is registered with. The app uses HIGH only, in which every bound
// playback whose binder asks for preload stays prepared while its container is on the window.
package kohii.v1.core

enum class MemoryMode { HIGH }
