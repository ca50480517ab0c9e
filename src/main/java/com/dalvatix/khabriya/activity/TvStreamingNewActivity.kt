/*
 * Plays an HLS stream whose address comes from the "url" intent extra, in one ExoPlayer that moves
 * between a portrait PlayerView and a landscape PlayerView. onCreate wires the back, fullscreen
 * and normal buttons and a shared gesture detector: a double tap switches layout the same way the
 * buttons do, and a confirmed single tap flips playWhenReady. The player is built in onResume when
 * absent, paused in onPause, and released in onStop or onDestroy. The fullscreen flag tells these
 * lifecycle methods which view to attach or detach, so it must always match the view holding the
 * player. Playback callbacks reveal the controls once ready and close the screen when the player
 * goes idle, and a stats request reports the channel id unless the launch came from a
 * notification.
 */
package com.dalvatix.khabriya.activity

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.Util
import com.google.gson.JsonObject
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.ConstantsUrl
import com.dalvatix.khabriya.utils.Utilities
import kotlinx.android.synthetic.main.activity_tv_new_streaming.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TvStreamingNewActivity : BaseActivity(), Player.EventListener {
    private var player: SimpleExoPlayer? = null
    /**
     * True while playerViewLandscape holds the player; initializePlayer and releasePlayer read it
     * to pick the view to attach or detach.
     */
    var fullscreen = false
    var gestureDetector: GestureDetector? = null
    var tapped = false
    /**
     * Records whether the most recent single tap paused playback (true) or resumed it (false).
     */
    private var is_user_stop_video = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this@TvStreamingNewActivity)
        // Built before the layout exists; the touch listeners set at the end of onCreate feed both
        // player views into this one detector.
        gestureDetector = GestureDetector(this, GestureListener())
        // Keeping the screen on stops the display from sleeping during long playback, and the
        // fullscreen flag hides the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_tv_new_streaming)

        backTv.setOnClickListener {
            finish()
        }
        // Stats go out only when the launch has no "Notification" extra; toInt throws
        // NumberFormatException if channel_id is not numeric text.
        if (!intent.hasExtra("Notification")) {
            val channel_id = intent.getStringExtra("channel_id")
            channel_id?.let {
                sendTvStats(it.toInt())
            }
        }

        // Enters landscape by hiding the action bar, locking the orientation and swapping the
        // visible views and frames. It then moves the same player so playback continues without
        // being prepared again, and it needs player to be non-null.
        exo_fullscreen_button.setOnClickListener {
            window.decorView.systemUiVisibility = 0
            supportActionBar?.hide()
            //code for landscape mode
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            playerViewLandscape.visibility = View.VISIBLE
            playerView.visibility = View.GONE

            flFullScreen.visibility = View.VISIBLE
            flNormalScreen.visibility = View.GONE
            // The arguments are the player, the view it leaves, then the view it joins; reversing
            // them would detach it from the wrong view.
            PlayerView.switchTargetView(
                player!!,
                playerView,
                playerViewLandscape
            )
            fullscreen = true
        }
        // Mirror of the fullscreen handler: restores the action bar, portrait orientation and the
        // normal frame, and moves the player back to playerView.
        exo_normal_button.setOnClickListener {
            window.decorView.systemUiVisibility = 0
            supportActionBar?.show()

            //code for portrait mode
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            playerViewLandscape.visibility = View.GONE
            flFullScreen.visibility = View.GONE
            flNormalScreen.visibility = View.VISIBLE
            playerView.visibility = View.VISIBLE
            PlayerView.switchTargetView(
                player!!,
                playerViewLandscape,
                playerView
            )
            fullscreen = false
        }
        // Returning the detector's result lets it consume the touch sequence it needs to recognise
        // taps and double taps.
        playerView.setOnTouchListener { v, event ->
            gestureDetector!!.onTouchEvent(event)
        }
        playerViewLandscape.setOnTouchListener { v, event ->
            gestureDetector!!.onTouchEvent(event)
        }
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true from onDown is required, or the detector receives none of the following
         * events and never reports a tap.
         */
        override fun onDown(e: MotionEvent?): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent?): Boolean {


            // The direction comes from the landscape view's visibility rather than from the
            // fullscreen flag; both are kept in step by every layout switch.
            if (playerViewLandscape.getVisibility() == View.VISIBLE) {
                window.decorView.systemUiVisibility = 0
                supportActionBar?.show()
                //code for portrait mode
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                playerViewLandscape.visibility = View.GONE
                flFullScreen.visibility = View.GONE
                flNormalScreen.visibility = View.VISIBLE
                playerView.visibility = View.VISIBLE
                PlayerView.switchTargetView(
                    player!!,
                    playerViewLandscape,
                    playerView
                )
                fullscreen = false
            } else {

                window.decorView.systemUiVisibility = 0
                supportActionBar?.hide()
                //code for landscape mode
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                playerViewLandscape.visibility = View.VISIBLE
                playerView.visibility = View.GONE

                flFullScreen.visibility = View.VISIBLE
                flNormalScreen.visibility = View.GONE
                PlayerView.switchTargetView(
                    player!!,
                    playerView,
                    playerViewLandscape
                )
                fullscreen = true
            }


            return super.onDoubleTap(e)
        }

        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            // Single tap toggles play and pause through playWhenReady; a double tap does not.
            if (player!!.playWhenReady == false) {
                is_user_stop_video = false
                player!!.setPlayWhenReady(true)
            } else {
                is_user_stop_video = true
                player!!.setPlayWhenReady(false)
            }
            return true
        }
    }

    /**
     * Detaches the player from whichever view the fullscreen flag names, then releases it. Setting
     * it to null is what tells onResume to rebuild it and onDestroy to skip a second release.
     */
    private fun releasePlayer() {
        if (fullscreen) {
            playerViewLandscape!!.player = null
        } else {
            playerView!!.player = null
        }
        player!!.release()
        player = null
    }



    override fun onPlayerError(error: ExoPlaybackException) {
        when (error.type) {
            // Each type reads its own exception: the source exception's getter throws for the others.
            ExoPlaybackException.TYPE_RENDERER -> {
                try {
                    Log.e(
                        "onPlayerError",
                        "TYPE_RENDERER: " + error.rendererException.message
                    )
                    Toast.makeText(
                        this@TvStreamingNewActivity,
                        "" + error.rendererException.message,
                        Toast.LENGTH_LONG
                    ).show()

                } catch (e: Exception) {
                }
            }

            ExoPlaybackException.TYPE_SOURCE -> {
                try {
                    Log.e(
                        "onPlayerError",
                        "TYPE_SOURCE: " + error.sourceException.message
                    )
                    Toast.makeText(
                        this@TvStreamingNewActivity,
                        "" + error.sourceException.message,
                        Toast.LENGTH_LONG
                    ).show()

                } catch (e: Exception) {
                }
            }

            ExoPlaybackException.TYPE_UNEXPECTED -> {
                try {
                    Log.e(
                        "onPlayerError",
                        "TYPE_UNEXPECTED: " + error.unexpectedException.message
                    )
                    Toast.makeText(
                        this@TvStreamingNewActivity,
                        "" + error.unexpectedException.message,
                        Toast.LENGTH_LONG
                    ).show()

                } catch (e: Exception) {
                }
            }

        }
    }

    /**
     * Builds a fresh player and attaches it to the view chosen by fullscreen. It registers this
     * activity so onPlayerError and onPlayerStateChanged fire, then prepares the HLS source and
     * starts as soon as it is ready.
     */
    private fun initializePlayer() {

        player = SimpleExoPlayer.Builder(this).build()
        if (fullscreen){
            playerViewLandscape!!.player = player
        }else
        {
            playerView!!.player = player
        }

        player!!.addListener(this)

        // The stream address is read again from the intent on every rebuild, so a player recreated
        // after onStop plays the same stream.
        val uri = Uri.parse(intent.getStringExtra("url"))
        val mediaSource = buildMediaSource(uri)
        if (fullscreen) {
            player!!.prepare(mediaSource)
        } else {
            player!!.prepare(mediaSource)
        }


        player!!.setPlayWhenReady(true)
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // The app name string is passed as the HTTP user agent for segment and playlist requests.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this, getString(R.string.app_name))
        // HlsMediaSource expects the URL to point at an HLS playlist.
        return HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    /**
     * A null player means either the first start or a release in onStop, and both rebuild it; an
     * existing player only resumes.
     */
    override fun onResume() {
        super.onResume()
        if (player == null) {
            if (Util.SDK_INT <= 23 || player == null) {
                initializePlayer()
            }
        } else {
            player!!.setPlayWhenReady(true)
        }
    }

    /**
     * Pauses without releasing, so on API 23 and below the buffered player survives until
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        player!!.setPlayWhenReady(false)
    }

    override fun onStop() {
        super.onStop()
        // On API 24 and above the player is released when stopped and rebuilt in onResume; on API
        // 23 and below it is kept across stop and released in onDestroy.
        if (Util.SDK_INT > 23) {
            if (fullscreen){
                if (findViewById<PlayerView>(R.id.playerViewLandscape) != null) playerViewLandscape.onPause()
            }
            else{
                if (findViewById<PlayerView>(R.id.playerView) != null) playerView.onPause()
            }
            releasePlayer()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check covers the case where onStop already released the player on API 24 and
        // above.
        if (player != null) releasePlayer()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.e("onPlayerStateChanged ", "$playbackState ")
        when (playbackState) {
            // ExoPlayer drops to idle after a playback error, so this closes the screen once
            // onPlayerError has shown its toast.
            Player.STATE_IDLE -> {
                Log.e("onPlayerStateChanged", "ExoPlayer.STATE_READY")
                finish()
            }
            // The first time the player is ready, the loading spinner is replaced by the custom
            // controller and the logo.
            Player.STATE_READY -> {
                Log.e("onPlayerStateChanged", "ExoPlayer.STATE_READY")
                customCuntrollerID.setVisibility(View.VISIBLE)
                logoNormal.setVisibility(View.VISIBLE)

                progress.setVisibility(View.GONE)

            }


            Player.STATE_ENDED -> Log.e("onPlayerStateChanged", "ExoPlayer.STATE_ENDED")
        }
    }

    /**
     * Posts the channel id with the TV authorization constant through Retrofit asynchronously, and
     * on Android the callbacks run on the main thread. The response body is never read; the
     * outcome is only logged.
     */
    fun sendTvStats(channel_id: Int) {
        RetrofitClient.instanceTV!!.sendTvStats(ConstantsUrl.TV_Authorization, channel_id)!!
            .enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    try {
                        // Retrofit calls onResponse for any HTTP status, so this line also logs
                        // for error codes; only network or conversion failures reach onFailure.
                        Log.e("sendTvStats", "Success with ID $channel_id")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    t.printStackTrace()
                    Log.e("sendTvStats", "fail")
                }
            })
    }
}
