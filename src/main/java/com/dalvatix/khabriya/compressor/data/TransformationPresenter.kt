/*
 * Turns a SourceMedia and a TargetMedia into a LiTr request and follows it to its end. Both public
 * entry points clear the target file, build one TrackTransform per written track, then pass them
 * to run. A re-encoded track gets a decoder, an encoder and a target format; a copied track gets
 * none of these. run starts MediaTransformer and moves the shared TransformationState through
 * running to completed, cancelled or error. Exceptions thrown while the request is being set up go
 * to fail, the same path LiTr errors take, so the caller gets one result either way.
 */
package com.dalvatix.khabriya.compressor.data

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.linkedin.android.litr.MediaTransformer
import com.linkedin.android.litr.TrackTransform
import com.linkedin.android.litr.TransformationListener
import com.linkedin.android.litr.analytics.TrackTransformationInfo
import com.linkedin.android.litr.codec.MediaCodecDecoder
import com.linkedin.android.litr.codec.MediaCodecEncoder
import com.linkedin.android.litr.io.MediaExtractorMediaSource
import com.linkedin.android.litr.io.MediaMuxerMediaTarget
import com.linkedin.android.litr.io.MediaRange
import com.linkedin.android.litr.io.MediaSource
import com.linkedin.android.litr.io.MediaTarget
import com.linkedin.android.litr.render.GlVideoRenderer
import java.util.UUID

/**
 * Runs LiTr's MediaTransformer for a source and a target, and reports to an OnFileCompress on the
 * main thread: the percent done while it runs, 200 when the target file is complete, and -1 when it
 * fails or is cancelled.
 */
class TransformationPresenter(
    private val context: Context,
    private val mediaTransformer: MediaTransformer
) {
    /**
     * LiTr may call back on a worker thread, so listener calls are posted through this handler to
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Writes the included tracks of targetMedia into its target file (replacing an existing one):
     * tracks marked for transcoding are re-encoded (video to H.264 at the track's bitrate), the
     * others are copied. The whole source is kept.
     */
    fun startTransformation(
        sourceMedia: SourceMedia,
        targetMedia: TargetMedia,
        trimConfig: TrimConfig,
        transformationState: TransformationState,
        listener: OnFileCompress?
    ) {
        // A missing file or an unreadable uri throws here, and the catch sends it to fail so the
        // listener still hears -1.
        try {
            // An old file is removed before the muxer opens the path.
            val targetPath = prepareTargetFile(targetMedia)
            val mediaSource = MediaExtractorMediaSource(context, sourceMedia.uri)
            // Excluded tracks are dropped and the muxer expects exactly the count that is left:
            // video, audio and a metadata track give two muxer tracks.
            val includedTracks = targetMedia.tracks.filter { it.shouldInclude }
            val mediaTarget = MediaMuxerMediaTarget(
                targetPath,
                includedTracks.size,
                mediaSource.orientationHint,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
            )
            // The target index is the track's position in the filtered list, not its source index:
            // with metadata at 0, video at 1 and audio at 2, video reads source 1 into target 0
            // and audio reads source 2 into target 1.
            val trackTransforms = includedTracks.mapIndexed { targetTrackIndex, track ->
                buildTrackTransform(mediaSource, mediaTarget, track, targetTrackIndex)
            }
            run(trackTransforms, transformationState, listener)
        } catch (e: Exception) {
            fail(e, transformationState, listener)
        }
    }

    /**
     * Writes the video track(s) of videoMedia with the first audio track of audioMedia over them, in
     * place of the video's own sound. The audio is encoded to AAC and cut at the video's duration.
     */
    fun muxVideoAndAudio(
        videoMedia: SourceMedia,
        audioMedia: SourceMedia,
        targetMedia: TargetMedia,
        transformationState: TransformationState,
        listener: OnFileCompress?
    ) {
        try {
            // Only the first audio track of audioMedia is used; any later ones are ignored.
            val audioFormat = audioMedia.tracks.filterIsInstance<AudioTrackFormat>().firstOrNull()
                ?: throw IllegalArgumentException("No audio track in ${audioMedia.uri}")
            // Only video tracks are taken from the video, so its own audio tracks never reach the
            // output.
            val videoTracks = targetMedia.tracks.filter { it.shouldInclude && it.sourceFormat is VideoTrackFormat }
            if (videoTracks.isEmpty()) {
                throw IllegalArgumentException("No video track in ${videoMedia.uri}")
            }
            val targetPath = prepareTargetFile(targetMedia)

            val videoSource = MediaExtractorMediaSource(context, videoMedia.uri)
            // The range cuts the recording at the video's length: a 15-second video over a
            // 60-second recording reads audio from 0 to 15,000,000 microseconds.
            val audioSource = MediaExtractorMediaSource(
                context, audioMedia.uri, MediaRange(0, videoDurationUs(videoMedia, videoTracks))
            )
            // The muxer expects every video track plus exactly one audio track.
            val mediaTarget = MediaMuxerMediaTarget(
                targetPath,
                videoTracks.size + 1,
                videoSource.orientationHint,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
            )
            // The audio always takes the last target index: with one video track, video is target
            // 0 and audio target 1.
            val trackTransforms = videoTracks.mapIndexed { targetTrackIndex, track ->
                buildTrackTransform(videoSource, mediaTarget, track, targetTrackIndex)
            } + buildTrackTransform(
                audioSource, mediaTarget, TargetTrack(audioFormat, true, true, audioFormat.bitrate), videoTracks.size
            )
            run(trackTransforms, transformationState, listener)
        } catch (e: Exception) {
            fail(e, transformationState, listener)
        }
    }

    private fun prepareTargetFile(targetMedia: TargetMedia): String {
        val targetFile = targetMedia.targetFile
        if (targetFile.exists()) {
            targetFile.delete()
        }
        // The folder is created first because opening the output file fails when its folder is
        // missing.
        targetFile.parentFile?.mkdirs()
        return targetFile.path
    }

    private fun buildTrackTransform(
        mediaSource: MediaSource,
        mediaTarget: MediaTarget,
        track: TargetTrack,
        targetTrackIndex: Int
    ): TrackTransform {
        // The source index is the extractor's own, kept in MediaTrackFormat.
        val builder = TrackTransform.Builder(mediaSource, track.sourceFormat.index, mediaTarget)
            .setTargetTrack(targetTrackIndex)
        // No target format means LiTr copies the track's samples as they are.
        val targetFormat = if (track.shouldTranscode) createTargetFormat(track) else null
        if (targetFormat != null) {
            builder.setDecoder(MediaCodecDecoder())
                .setEncoder(MediaCodecEncoder())
                .setTargetFormat(targetFormat)
            // Re-encoded video is drawn through GlVideoRenderer between the decoder and the
            // encoder.
            if (track.sourceFormat is VideoTrackFormat) {
                builder.setRenderer(GlVideoRenderer(null))
            }
        }
        return builder.build()
    }

    /**
     * Returns null when a size or type cannot be set, and buildTrackTransform then copies that
     * track instead of re-encoding it; a video with width -1 is copied as it is.
     */
    private fun createTargetFormat(track: TargetTrack): MediaFormat? {
        val source = track.sourceFormat
        return when (source) {
            is VideoTrackFormat -> {
                if (source.width <= 0 || source.height <= 0) {
                    null
                } else {
                    // Same size as the source; the muxer gets the source's orientation hint.
                    val format = MediaFormat.createVideoFormat(MIME_VIDEO_AVC, source.width, source.height)
                    // The track's bitrate comes from TargetMedia.DEFAULT_VIDEO_BITRATE, 5,000,000
                    // unless CameraActivity lowered it for the file.
                    format.setInteger(MediaFormat.KEY_BIT_RATE, track.bitrate)
                    // An undeclared frame rate (-1) becomes 30.
                    format.setInteger(
                        MediaFormat.KEY_FRAME_RATE,
                        if (source.frameRate > 0) source.frameRate else DEFAULT_FRAME_RATE
                    )
                    format.setInteger(
                        MediaFormat.KEY_I_FRAME_INTERVAL,
                        if (source.keyFrameInterval > 0) source.keyFrameInterval
                        else MediaTransformer.DEFAULT_KEY_FRAME_INTERVAL
                    )
                    format
                }
            }
            is AudioTrackFormat -> createAacFormat(source, track.bitrate)
            else -> null
        }
    }

    /**
     * Undeclared values fall back: a rate of -1 becomes 44100, a channel count of -1 becomes mono
     * and a bitrate of -1 becomes 128,000, in AAC-LC.
     */
    private fun createAacFormat(source: AudioTrackFormat, bitrate: Int): MediaFormat {
        val format = MediaFormat.createAudioFormat(
            MIME_AUDIO_AAC,
            if (source.samplingRate > 0) source.samplingRate else DEFAULT_SAMPLING_RATE,
            if (source.channelCount > 0) source.channelCount else 1
        )
        format.setInteger(MediaFormat.KEY_BIT_RATE, if (bitrate > 0) bitrate else DEFAULT_AUDIO_BITRATE)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        return format
    }

    /** The longest video track's duration, or the media's own duration when no track declares one. */
    private fun videoDurationUs(videoMedia: SourceMedia, videoTracks: List<TargetTrack>): Long {
        // maxOf throws on an empty list, which the check in muxVideoAndAudio rules out. Track
        // durations are microseconds and the media's duration is seconds: 12.5 s becomes
        // 12,500,000.
        val trackDurationUs = videoTracks.maxOf { (it.sourceFormat as VideoTrackFormat).duration }
        return if (trackDurationUs > 0) trackDurationUs else (videoMedia.duration * 1_000_000).toLong()
    }

    private fun run(
        trackTransforms: List<TrackTransform>,
        transformationState: TransformationState,
        listener: OnFileCompress?
    ) {
        // A fresh id keeps each request apart inside the transformer.
        val requestId = UUID.randomUUID().toString()
        transformationState.setState(TransformationState.STATE_RUNNING)
        transformationState.setProgress(0)
        // State is reset first, so stats from an earlier run do not linger while this one runs.
        transformationState.setStats(null)
        mediaTransformer.transform(requestId, trackTransforms, object : TransformationListener {
            override fun onStarted(id: String) {
                report(listener, 0)
            }

            override fun onProgress(id: String, progress: Float) {
                // LiTr reports a fraction from 0 to 1: 0.437 becomes 43, and anything outside the
                // range is clamped.
                val percent = (progress * 100).toInt().coerceIn(0, 100)
                transformationState.setProgress(percent)
                report(listener, percent)
            }

            override fun onCompleted(id: String, trackTransformationInfos: MutableList<TrackTransformationInfo>?) {
                transformationState.setState(TransformationState.STATE_COMPLETED)
                transformationState.setProgress(100)
                transformationState.setStats(describe(trackTransformationInfos))
                Log.d(TAG, "Transformation $id completed: $transformationState")
                // The transformer is released before the listener hears 200, so a listener that
                // starts more work does not overlap a live request.
                mediaTransformer.release()
                report(listener, 200)
            }

            override fun onCancelled(id: String, trackTransformationInfos: MutableList<TrackTransformationInfo>?) {
                transformationState.setState(TransformationState.STATE_CANCELLED)
                transformationState.setStats(describe(trackTransformationInfos))
                mediaTransformer.release()
                report(listener, -1)
            }

            override fun onError(
                id: String,
                cause: Throwable?,
                trackTransformationInfos: MutableList<TrackTransformationInfo>?
            ) {
                mediaTransformer.release()
                // LiTr errors share fail with setup errors, so they are logged and recorded the
                // same way.
                fail(cause, transformationState, listener)
            }
        }, MediaTransformer.GRANULARITY_DEFAULT)
    }

    private fun fail(cause: Throwable?, transformationState: TransformationState, listener: OnFileCompress?) {
        transformationState.setState(TransformationState.STATE_ERROR)
        // The stats hold the cause's text, or null when LiTr gave no cause.
        transformationState.setStats(cause?.toString())
        Log.e(TAG, "Transformation failed: $transformationState", cause)
        report(listener, -1)
    }

    /**
     * One line per track, such as "video/avc -> video/avc, decoder ..., encoder ..., processed in
     * 812 ms". A copied track has no target format, so its source MIME shows on both sides.
     */
    private fun describe(infos: List<TrackTransformationInfo>?): String? {
        return infos?.joinToString("\n") { info ->
            val source = info.sourceFormat.getString(MediaFormat.KEY_MIME)
            val target = info.targetFormat?.getString(MediaFormat.KEY_MIME) ?: source
            "$source -> $target, decoder ${info.decoderCodec}, encoder ${info.encoderCodec}, processed in ${info.duration} ms"
        }
    }

    private fun report(listener: OnFileCompress?, value: Int) {
        if (listener == null) return
        // On the main thread the call is made at once; from any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onFileCompress(value)
        } else {
            mainHandler.post { listener.onFileCompress(value) }
        }
    }

    companion object {
        private const val TAG = "TransformationPresenter"
        private const val MIME_VIDEO_AVC = "video/avc"
        /**
         * This is the MediaFormat MIME type for AAC audio.
         */
        private const val MIME_AUDIO_AAC = "audio/mp4a-latm"
        private const val DEFAULT_FRAME_RATE = 30
        private const val DEFAULT_SAMPLING_RATE = 44100
        private const val DEFAULT_AUDIO_BITRATE = 128_000
    }
}
