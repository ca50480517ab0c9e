package com.dalvatix.khabriya

import android.media.MediaRecorder
import android.util.Log
import java.io.IOException

/**
 * Records the microphone into an MPEG-4 file with AAC audio (an .m4a that MediaExtractor and
 * MediaMuxer can read back). One recording at a time; stop() does nothing when none is running.
 */
class AudioRecorder {
    private var mediaRecorder: MediaRecorder? = null

    /**
     * Starts recording to path. Throws IOException when the file cannot be prepared and
     * IllegalStateException when the recorder refuses to start (for example, the microphone is busy).
     */
    @Suppress("DEPRECATION")
    @Throws(IOException::class, IllegalStateException::class)
    fun start(path: String?) {
        if (path == null) throw IOException("No output file for the recording")
        stop()
        val recorder = MediaRecorder()
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setAudioSamplingRate(SAMPLING_RATE)
            recorder.setAudioEncodingBitRate(BITRATE)
            recorder.setAudioChannels(1)
            recorder.setOutputFile(path)
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            recorder.release()
            throw e
        }
        mediaRecorder = recorder
    }

    fun stop() {
        val recorder = mediaRecorder ?: return
        mediaRecorder = null
        try {
            recorder.stop()
        } catch (e: RuntimeException) {
            // Thrown when stop comes before any audio was captured; the file is then unusable.
            Log.w(TAG, "Recording stopped before any data was written", e)
        } finally {
            recorder.release()
        }
    }

    companion object {
        private const val TAG = "AudioRecorder"
        private const val SAMPLING_RATE = 44100
        private const val BITRATE = 128_000
    }
}
