/*
 * Gives every caller the same Kohii player manager through get, so all video lists share one
 * ExoPlayer setup; any context may be passed, as only its application context is used to build it.
 */
package com.dalvatix.khabriya.fragments.home

import android.content.Context
import kohii.v1.exoplayer.ExoPlayerConfig
import kohii.v1.exoplayer.Kohii
import kohii.v1.exoplayer.createKohii
import kohii.v1.utils.Capsule

/**
 * Playback starts once 250 ms is buffered (500 ms after a stall), and no more than 5 s is buffered
 * ahead.
 */
object KohiiProvider {
  // Single Kohii instance built on the application context, with shortened buffering
  private val capsule: Capsule<Kohii, Context> = Capsule<Kohii, Context>({ context ->
    createKohii(
        context.applicationContext,
        ExoPlayerConfig(
            minBufferMs = 1500,
            maxBufferMs = 5000,
            bufferForPlaybackMs = 250,
            bufferForPlaybackAfterRebufferMs = 500
        )
    )
  })

  fun get(context: Context): Kohii = capsule.get(context)
}
