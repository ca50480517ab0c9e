package com.dalvatix.khabriya.compressor.data

/**
 * Decides the transcoding config of a target's tracks. Creating one binds it to the target, whose
 * setTracks then asks it for each track.
 *
 * Video is re-encoded at TargetMedia.DEFAULT_VIDEO_BITRATE (read when the tracks are set, so the
 * value CameraActivity chose for the picked file applies). Audio is copied. Other tracks are left
 * out, because MediaMuxer only takes audio and video tracks.
 */
class TranscodingConfigPresenter(private val targetMedia: TargetMedia) {

    init {
        targetMedia.setConfigPresenter(this)
    }

    fun createTargetTrack(sourceFormat: MediaTrackFormat): TargetTrack {
        return when (sourceFormat) {
            is VideoTrackFormat -> TargetTrack(sourceFormat, true, true, TargetMedia.DEFAULT_VIDEO_BITRATE)
            is AudioTrackFormat -> TargetTrack(sourceFormat, true, false, sourceFormat.bitrate)
            else -> TargetTrack(sourceFormat, false, false, -1)
        }
    }
}
