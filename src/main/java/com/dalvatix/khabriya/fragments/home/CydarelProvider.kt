package com.dalvatix.khabriya.fragments.home

import android.content.Context
import cydarel.v1.exoplayer.ExoPlayerConfig
import cydarel.v1.exoplayer.Cydarel
import cydarel.v1.exoplayer.createCydarel
import cydarel.v1.utils.Capsule

/**
 * Any Context may be passed; the creator uses only its application context, and every caller gets
 * the one Cydarel the capsule holds.
 */
object CydarelProvider {
  // Single Cydarel instance built on the application context, with shortened buffering
  private val capsule: Capsule<Cydarel, Context> = Capsule<Cydarel, Context>({ context ->
    createCydarel(
        context.applicationContext,
        ExoPlayerConfig(
            minBufferMs = 1500,
            maxBufferMs = 5000,
            bufferForPlaybackMs = 250,
            bufferForPlaybackAfterRebufferMs = 500
        )
    )
  })

  fun get(context: Context): Cydarel = capsule.get(context)
}
