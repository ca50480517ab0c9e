/*
 * Lets the user change a video's title, description, language and category, preview the video in a
 * looping ExoPlayer, and send the changes to the server as a published post or a draft. onCreate
 * reads the video's current values from Intent extras and fills the form. It builds both spinner
 * lists with the video's own value first, followed by the entries stored in MySharedPreferences,
 * then wires the two buttons. Both buttons run the same validation and call callApiToPublishVideo,
 * differing only in the status flag. Set_Player creates the player held in video_player, which the
 * response handler, the tap handler, onStop and onDestroy all use, so it must run before any of
 * them.
 */
package com.dalvatix.khabriya.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.models.EditVideoResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.showToast
import kotlinx.android.synthetic.main.activity_edit_video_screen.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditVideoScreen : BaseActivity() ,Player.EventListener{
    /**
     * Selected language; it stays null until the language spinner's first callback, and that null
     * is how the listener tells its first call apart from later ones.
     */
    var language: String? = null
    /**
     * Stored preferred language and its index in languagesNew; the index is shifted by one because
     * position 0 holds the video's current language.
     */
    var languageLocal: String? = null
    var postionLocal:Int = 0
    /**
     * Category name taken from the category spinner; it is passed to the server when a button is
     * pressed.
     */
    var categories: String? = null
    /**
     * These lateinit values are assigned only when the "videoCode" extra is present.
     */
    lateinit var title: String
    lateinit var description: String
    lateinit var languageIntent: String
    lateinit var category: String
    lateinit var tags: String
    lateinit var uri: String
    lateinit var published: String
    lateinit var Code: String
    /**
     * Spinner backing lists: entry 0 is the video's current value and the stored entries follow,
     * so a value present in both appears twice.
     */
    val categoryNew: MutableList<String> = ArrayList<String>()
    val languagesNew: MutableList<String> = ArrayList<String>()
    lateinit var video_player: SimpleExoPlayer
    /**
     * Set by the tap handler to record whether the last tap paused playback.
     */
    var is_user_stop_video = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_edit_video_screen)
        if (intent.hasExtra("videoCode")) {
            // A missing extra makes getStringExtra return null, and toString turns that into the
            // text "null" rather than an empty string.
            Code = intent.getStringExtra("videoCode").toString()
            title = intent.getStringExtra("title").toString()
            description = intent.getStringExtra("description").toString()
            tags = intent.getStringExtra("tags").toString()
            category = intent.getStringExtra("category").toString()
            languageIntent = intent.getStringExtra("language").toString()
            published = intent.getStringExtra("published").toString()
            uri = intent.getStringExtra("url").toString()
            // Adding the intent values first puts them at position 0, so each spinner initially
            // shows what the video already has.
            languagesNew.add(languageIntent)
            categoryNew.add(category)
            findViewById<EditText>(R.id.tv_writeTitle).setText(title)
            findViewById<EditText>(R.id.tv_description).setText(description)
            // The intent's url is a path that gets appended to the media base URL before it is
            // played.
            Set_Player(RetrofitClient.MEDIA_URL + uri)
            Log.d("Post","onCreate: "+Code+" "+title+" "+description+" "+tags+" "+category+" "+languageIntent+" "+published+" "+uri)
        }
        Goback.setOnClickListener {
            finish()
        }

        val context: Context = this
        // For example, with stored languages [A, B] and B selected, languagesNew becomes [current,
        // A, B] and postionLocal is 2.
        if (MySharedPreferences.getInstance(context).language.size!=0){
            for (i in 0 until MySharedPreferences.getInstance(this).language?.size!!){
                val langs = MySharedPreferences.getInstance(this).language?.get(i)!!
                if (MySharedPreferences.getInstance(context).languageSelect!= null
                    && MySharedPreferences.getInstance(context).languageSelect.equals(langs)){
                    languageLocal = langs
                    postionLocal = i + 1
                }
                languagesNew.add(langs)
            }
        }


        // Stored categories are appended after the video's current category.
        for(i in MySharedPreferences.getInstance(this).category){
            categoryNew.add(i)
        }

        if (spinner_language != null) {
            val adapter = ArrayAdapter(
                context,
                android.R.layout.simple_list_item_1, languagesNew
            )

            spinner_language?.adapter = adapter
            spinner_language?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {

                    // On the first callback, language is null. If a preferred language exists, it
                    // is used and the spinner is moved to postionLocal, which fires this listener
                    // again. language is now non-null, so the selected position's entry is taken,
                    // and every later user pick follows that path.
                    if (language!=null){
                        language = languagesNew.get(position)
                    }else{
                        if (languageLocal==null){
                            language = languagesNew.get(position)
                        }else{
                            language = languageLocal
                            spinner_language?.setSelection(postionLocal)
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }
        if (spinner_category != null) {
            val adapter = ArrayAdapter(
                context,
                android.R.layout.simple_list_item_1, categoryNew
            )

            spinner_category?.adapter = adapter
            spinner_category?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {

                    // A Spinner reports position 0 once its adapter is set, so categories holds
                    // the video's current category unless the user picks another.
                    categories = categoryNew[position].toString()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }
        post_btn.setOnClickListener {
            // Checks run in order (title, description, language, category), and only the first
            // failure is reported before the method stops.
            if (tv_writeTitle.text.toString().equals("")) {
                tv_writeTitle.error = getString(R.string.enter_tittle)
            } else if (tv_description.text.toString().equals("")) {
                tv_description.error = getString(R.string.enter_discription)
            } else if (language.toString() == "") {
                Toast.makeText(this, getString(R.string.select_language), Toast.LENGTH_SHORT).show()
            } else if (categories.toString() == "") {
                Toast.makeText(this, getString(R.string.select_category), Toast.LENGTH_SHORT).show()
            } else {
                // The status is kept as the text "true" and converted with toBoolean; tags is
                // passed through unchanged from the intent because this screen has no tag field.
                published = "true"
                callApiToPublishVideo(
                    RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                    Code,
                    MySharedPreferences.getInstance(this@EditVideoScreen).getProfileToken(),
                    tv_writeTitle.text.toString(),
                    tv_description.text.toString(),
                    tags,
                    categories!!,
                    language!!,
                    published.toBoolean()
                )
            }
        }
        save_draft_btn.setOnClickListener {
            if (tv_writeTitle.text.toString().equals("")) {
                tv_writeTitle.error = getString(R.string.enter_tittle)
            } else if (tv_description.text.toString().equals("")) {
                tv_description.error = getString(R.string.enter_discription)
            } else if (language.toString() == "") {
                Toast.makeText(this, getString(R.string.select_language), Toast.LENGTH_SHORT).show()
            } else if (categories.toString() == "") {
                Toast.makeText(this, getString(R.string.select_category), Toast.LENGTH_SHORT).show()
            } else {
                // Same request as the post button, but "false" marks the video as a draft.
                published = "false"
                callApiToPublishVideo(
                    RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                    Code,
                    MySharedPreferences.getInstance(this@EditVideoScreen).getProfileToken(),
                    tv_writeTitle.text.toString(),
                    tv_description.text.toString(),
                    tags,
                    categories!!,
                    language!!,
                    published.toBoolean()
                )
            }
        }
    }

    /**
     * Builds the Retrofit request from the form values and enqueues it asynchronously. Retrofit on
     * Android delivers both callbacks on the main thread, which is why they can show dialogs and
     * start activities directly.
     */
    fun callApiToPublishVideo(
        version: String,
        videoCode: String,
        author: String,
        title: String,
        description: String,
        tags: String,
        category: String,
        language: String,
        status: Boolean
    ) {
        val call: Call<EditVideoResponse>? =
            RetrofitClient.getInstance_VERSION()!!.publishedVideo(
                version,
                videoCode,
                author,
                title,
                description,
                tags,
                category,
                language,
                status
            )

        call?.enqueue(object : Callback<EditVideoResponse> {
            // Reached when the request could not complete at all, for example on a network or
            // parsing error; the throwable's message is shown.
            override fun onFailure(call: Call<EditVideoResponse>, t: Throwable) {
                print("error")
                AlertDialog.Builder(this@EditVideoScreen)
                    .setMessage("onFailure:" + t.message)
                    .setNegativeButton("Ok") { dialog, which ->
                        dialog.dismiss()
                    }
                    .show()
            }

            override fun onResponse(
                call: Call<EditVideoResponse>,
                response: Response<EditVideoResponse>
            ) {

                try {

                    // The preview player is released before the result is checked, so playback
                    // stops whether the server accepted the edit or not.
                    video_player.release()
                    // isSuccessful covers HTTP 2xx codes only.
                    if (response.isSuccessful) {
                        androidx.appcompat.app.AlertDialog.Builder(this@EditVideoScreen)
                            .setMessage(getString(R.string.post_upload_success))
                            .setNegativeButton(
                                getString(R.string.ok)
                            ) { dialog, which ->
                                dialog.dismiss()
                                Log.d("uploadVideoResponse", "onResponse: " + response.body())
                                val intent =
                                    Intent(this@EditVideoScreen, MainActivity::class.java)
                                // Assigning flags replaces any earlier flags before the others are
                                // added. CLEAR_TASK together with NEW_TASK empties the task so
                                // that MainActivity becomes its root, and finish then closes this
                                // screen.
                                intent.flags =
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                                finish()
                            }
                            .show()
                    } else {
                        // Non-2xx responses show the HTTP status message after the localized error
                        // text.
                        AlertDialog.Builder(this@EditVideoScreen)
                            .setMessage(getString(R.string.error) + response.message())
                            .setNegativeButton(
                                getString(R.string.ok)
                            ) { dialog, which ->
                                dialog.dismiss()
                            }
                            .show()
                    }
                } catch (e: Exception) {
                    showToast(getString(R.string.upload_failed))
                }
            }
        })
    }

    /**
     * Detaches this activity as a listener before release so that no player events reach it
     * afterwards.
     */
    fun Release_Privious_Player(){
        video_player.removeListener(this)
        video_player.release()

    }

    /**
     * Builds a player for the given absolute URL, loops it, and attaches it to the thumbnail view.
     */
    fun Set_Player(uri:String){
        val playerView = video_thumbnail
        val trackSelector = DefaultTrackSelector()
        // Buffer limits in milliseconds: at least and at most 65536 (64*1024) buffered, with 1024
        // needed before playback starts or resumes after a rebuffer.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(64 * 1024, 64 * 1024, 1024, 1024)
            .createDefaultLoadControl()
        val player = ExoPlayerFactory.newSimpleInstance(this,trackSelector,loadControl)

        val userAgent = Util.getUserAgent(this, resources.getString(R.string.app_name))
        val mediaSource = ExtractorMediaSource.Factory(
            DefaultDataSourceFactory(
                this,
                userAgent
            )
        ).createMediaSource(Uri.parse(uri))


        player.prepare(mediaSource)
        player.setRepeatMode(Player.REPEAT_MODE_ALL)
        player.addListener(this)
        playerView.player = player
        // A new player's playWhenReady starts false, so negating it here begins playback.
        player.setPlayWhenReady(!player.playWhenReady)
        // Stored so that the response handler, the tap handler and the lifecycle methods can reach
        // this player.
        video_player = player
        playerView.keepScreenOn = true

        // Returning true from onTouch consumes every touch, so taps go to this detector instead of
        // the PlayerView's own controls.
        playerView.setOnTouchListener(object : View.OnTouchListener {

            private val gestureDetector =
                GestureDetector(this@EditVideoScreen, object : GestureDetector.SimpleOnGestureListener() {

                    override fun onFling(
                        e1: MotionEvent,
                        e2: MotionEvent,
                        velocityX: Float,
                        velocityY: Float
                    ): Boolean {

                        super.onFling(e1, e2, velocityX, velocityY)

                        val deltaX = Math.abs(e1.x - e2.x)
                        if (deltaX > 100) {
                            if (deltaX < 1000) {
                            }
                        }

                        return true
                    }

                    // A single tap toggles between play and pause and records whether the user
                    // paused.
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        super.onSingleTapUp(e)
                        if (!video_player.playWhenReady){
                            is_user_stop_video = false
                            video_player.setPlayWhenReady(true)
                        }
                        else{
                            is_user_stop_video = true
                            video_player.setPlayWhenReady(false)
                        }

                        return true
                    }

                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        return super.onDoubleTap(e)

                    }

                })

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(event)
                return true
            }
        })

    }

    /**
     * Pauses rather than releases, so the video can resume if the screen returns; the full release
     * happens in onDestroy.
     */
    override fun onStop() {
        super.onStop()
        video_player.setPlayWhenReady(false)
    }
    override fun onDestroy() {
        super.onDestroy()
        video_player.release()
    }
}
