/*
 * Shows one video opened from a notification, fetching its details from the server and playing it
 * through Kohii. onCreate registers the activity with Kohii and adds ll_view as a bucket, then
 * passes the "url" extra to loadVideo as a video code. When the Retrofit reply succeeds,
 * setUpPlayer binds a looping playback of MEDIA_URL plus the returned path to notiPlayer, and the
 * author, date, location and counts are filled in. Set_Player builds a separate ExoPlayer with
 * this activity as its listener, which is what feeds onPlayerError.
 */
package com.dalvatix.khabriya.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.Util
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.fragments.home.KohiiProvider
import com.dalvatix.khabriya.models.NotiVidResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.Utilities

import kohii.v1.core.Binder
import kohii.v1.core.MemoryMode
import kohii.v1.core.Playback
import kohii.v1.exoplayer.Kohii
import kohii.v1.media.MediaItem

import kotlinx.android.synthetic.main.activity_noti_fication_video_play.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotiFicationVideoPlay : BaseActivity(), Player.EventListener {
    var is_user_stop_video = false
    /**
     * Assigned only by Set_Player, so releasePlayer must not run before it, or the lateinit read
     * throws UninitializedPropertyAccessException.
     */
    lateinit var video_player: SimpleExoPlayer

    lateinit var kohii: Kohii

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarBlackColor(this)
        setContentView(R.layout.activity_noti_fication_video_play)

        // Registration and the bucket are set up before loadVideo, so the Kohii manager already
        // exists when the asynchronous reply reaches setUpPlayer and binds.
        kohii = KohiiProvider.get(this)
        val activityManager = kohii.register(this, MemoryMode.HIGH)
        activityManager.addBucket(ll_view)
        if (intent != null) {
            // The extra holds a video code that the API resolves, not a playable address; with no
            // extra, no request is made.
            intent.getStringExtra("url")?.let { loadVideo(it) }
        }
        ivShare.setOnClickListener {
            // The extra is read again at click time and appended after the fixed prefix, leading
            // space included.
            shareWhatsApp(this, " http://newsvideos.example/video/" + intent.getStringExtra("url"))
        }
        Goback.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            // finishAffinity clears the activities of this task, so Back from the new MainActivity
            // does not return here.
            finishAffinity()
        }
    }

    /**
     * Kohii options set here: the tag ties the playback to this url, preload starts buffering
     * before the view is shown, and REPEAT_MODE_ONE loops the single item.
     */
    fun setUpPlayer(url: String) {

        val item = MediaItem(Uri.parse(url))

        val mBinder = Binder(kohii, item)
        with(mBinder.options) {
            tag = url
            preload = true
            repeatMode = Player.REPEAT_MODE_ONE
            // Both kohiiCan methods return true, so Kohii may start and pause by visibility, while
            // setupRenderer adds manual tap toggling on top.
            controller = object : Playback.Controller {
                override fun setupRenderer(playback: Playback, renderer: Any?) {
                    // Tapping the container toggles play/pause
                    ll_view.setOnClickListener {
                        playback.playable?.run {
                            if (this.isPlaying) playback.manager.pause(this)
                            else playback.manager.play(this)
                        }
                    }
                }

                override fun teardownRenderer(playback: Playback, renderer: Any?) {
                    // Removing the listener on teardown stops taps from reaching a playback that
                    // is no longer attached.
                    ll_view.setOnClickListener(null)
                }

                override fun kohiiCanPause(): Boolean = true

                override fun kohiiCanStart(): Boolean = true
            }
        }
        mBinder.bind(notiPlayer /* PlayerView */)

    }

    fun loadVideo(videoCode: String) {
        // Both !! throw a NullPointerException in the caller, before enqueue and outside the try
        // in onResponse.
        val call: Call<NotiVidResponse> = RetrofitClient
            .instance_VERSION!!
            .notificationVideo(RetrofitClient.VIDEOS_CURRENT_API_VERSION, videoCode)!!
        call.enqueue(object : Callback<NotiVidResponse> {
            override fun onResponse(
                call: Call<NotiVidResponse>,
                response: Response<NotiVidResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        // Hidden for any 2xx reply, even when success is false, and in onFailure;
                        // it stays visible on HTTP errors.
                        noti_Progress.visibility = View.GONE
                        // An empty 2xx body makes body()!! throw; the catch below only prints it
                        // and leaves the remaining views unset.
                        if (response.body()!!.success == true) {
                            val video = response.body()?.video!!
                            // Plain concatenation with no separator added, so video.url must
                            // already fit after MEDIA_URL.
                            setUpPlayer(RetrofitClient.MEDIA_URL + video.url)
                            Glide.with(this@NotiFicationVideoPlay)
                                .load(RetrofitClient.MEDIA_URL + video.avatar)
                                .placeholder(R.drawable.placeholdernews)
                                .error(R.drawable.placeholdernews)
                                .into(ivUserImage)
                            txtUserName.text = video.displayName
                            // A null verified flag is treated like false and hides the badge.
                            if (video.verified == true) {
                                iv_verified.visibility = View.VISIBLE
                            } else {
                                iv_verified.visibility = View.GONE
                            }
                            Utilities.getTimeAgo(video.createdAt, tvDate)
                            tvLocation.text = video.location.toString()
                            tvDescription.text = video.description
                            tv_totalLike.text = video.likes.toString()
                            tv_totalViews.text = video.views.toString()


                        } else {
                            Toast.makeText(this@NotiFicationVideoPlay, "Failed", Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                } catch (e: Exception) {
                    // Every exception from binding or filling views ends here and is only printed,
                    // so the screen keeps whatever was set before it.
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<NotiVidResponse>, t: Throwable) {
                t.printStackTrace()
                noti_Progress.visibility = View.GONE
                Toast.makeText(this@NotiFicationVideoPlay, "Failed", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * setPackage limits the share to WhatsApp; if that app is missing, startActivity throws
     * ActivityNotFoundException and a toast appears instead.
     */
    fun shareWhatsApp(mContext: Activity, message: String?) {

        val shareText =
            "Hey! I found this video on Khabriya app: $message\n\nDownload Khabriya app on your phone for free to read lastest news in your language. Click to Download\nhttps://play.google.com/store/apps/details?id=com.dalvatix.khabriya"
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/html"
        intent.setPackage("com.whatsapp")
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        try {
            mContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                mContext,
                "Whatsapp have not been installed.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Plays the uri on a standalone ExoPlayer outside Kohii, looping the whole playlist and
     * starting as soon as enough is buffered.
     */
    fun Set_Player(uri: String) {
        val trackSelector: TrackSelector = DefaultTrackSelector()
        // ExoPlayer buffer settings: min and max buffer are both 65536 ms, and playback starts or
        // resumes after 1024 ms has buffered.
        val loadControl: LoadControl =
            DefaultLoadControl.Builder().setBufferDurationsMs(65536, 65536, 1024, 1024)
                .createDefaultLoadControl()
        val player =
            ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, resources.getString(R.string.app_name))
            )
        val mediaSource: MediaSource =
            ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(uri))
        player.prepare(mediaSource)
        player.setRepeatMode(Player.REPEAT_MODE_ALL)
        // Registering this activity is what routes this player's errors to onPlayerError.
        player.addListener(this)
        player.setPlayWhenReady(true)
        video_player = player
    }

    private fun releasePlayer() {
        video_player.release()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Each branch reads only the exception getter that matches error.type; a getter for a
     * different type throws IllegalStateException. Any other type is ignored, and the "" + prefix
     * turns a null message into the text "null".
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        when (error.type) {
            ExoPlaybackException.TYPE_SOURCE -> try {
                Log.e("onPlayerError", "TYPE_SOURCE: " + error.sourceException.message)
                Toast.makeText(this, "" + error.sourceException.message, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                Log.e("Exception", "ExoPlaybackException: " + e.message)
            }

            ExoPlaybackException.TYPE_RENDERER -> try {
                Log.e("onPlayerError", "TYPE_RENDERER: " + error.rendererException.message)
                Toast.makeText(this, "" + error.rendererException.message, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                Log.e("Exception", "TYPE_RENDERER: " + e.message)
            }

            ExoPlaybackException.TYPE_UNEXPECTED -> try {
                Log.e("onPlayerError", "TYPE_UNEXPECTED: " + error.unexpectedException.message)
                Toast.makeText(this, "" + error.unexpectedException.message, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                Log.e("Exception", "TYPE_UNEXPECTED: " + e.message)
            }
        }

    }
}
