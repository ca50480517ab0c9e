// Our own small stand-in for the kohii.v1 list-playback library, on ExoPlayer 2.14.2:
// the address of one video.
package kohii.v1.media

import android.net.Uri

class MediaItem(internal val uri: Uri)
