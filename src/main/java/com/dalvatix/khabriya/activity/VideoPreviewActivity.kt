/*
 * Plays a video in a looping preview and, when the launching intent asks for compression,
 * transcodes it before moving on to Post_Video_A. onCreate reads "video_path" and "compressor"
 * from the intent, schedules Set_Player one second later, and wires the next button. Without
 * compression that button stores a File in the companion filePath and opens Post_Video_A. With
 * compression it builds a SourceMedia from Variables.uriPath through updateSourceMedia, prepares a
 * TargetMedia and starts a TransformationPresenter that reports progress back through
 * onFileCompress. Progress values show the overlay through processStart, and 200 runs processStop,
 * which publishes the transcoded file through filePath and launches Post_Video_A.
 */
package com.dalvatix.khabriya.activity

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.linkedin.android.litr.MediaTransformer
import com.linkedin.android.litr.utils.TranscoderUtils
import com.otaliastudios.cameraview.VideoResult
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.compressor.data.AudioTrackFormat
import com.dalvatix.khabriya.compressor.data.GenericTrackFormat
import com.dalvatix.khabriya.compressor.data.OnFileCompress
import com.dalvatix.khabriya.compressor.data.SourceMedia
import com.dalvatix.khabriya.compressor.data.TargetMedia
import com.dalvatix.khabriya.compressor.data.TranscodingConfigPresenter
import com.dalvatix.khabriya.compressor.data.TransformationPresenter
import com.dalvatix.khabriya.compressor.data.TransformationState
import com.dalvatix.khabriya.compressor.data.TrimConfig
import com.dalvatix.khabriya.compressor.data.VideoTrackFormat
import com.dalvatix.khabriya.utils.TransformationUtil
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables
import com.dalvatix.khabriya.utils.getMediaPath
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat

@Suppress("DEPRECATION")
class VideoPreviewActivity : BaseActivity(), Player.EventListener,OnFileCompress {
    /**
     * Assigned only inside Set_Player, which runs after a delay, so the next button and
     * releasePlayer check isInitialized before touching it.
     */
    lateinit var video_player: SimpleExoPlayer
    var targetMedia: TargetMedia? = null
    /**
     * Read through getInt with a default of 0, so a track without this key is treated as unrotated
     * rather than -1.
     */
    private val KEY_ROTATION = "rotation-degrees"
    /**
     * Copied from the "compressor" intent extra; it decides which branch the next button takes and
     * whether processStop launches the next screen.
     */
    var compressor = false;

    /**
     * Progress callback from the transformation: -1 is ignored, 200 means finished, and any other
     * value is shown as a percentage. For example, 42 shows the compress message followed by "
     * 42%".
     */
    override fun onFileCompress(value:Int){
        if (value == -1) {

        } else if (value == 200){
            processStop()
        } else {
            processStart()
            var progressCompressText = findViewById<View>(R.id.progressCompressText) as TextView
            progressCompressText.setText(resources.getString(R.string.video_is_being_compress) + " " + value + "%")
        }

    }
    /**
     * Static state that outlives this instance; filePath is set before Post_Video_A is started,
     * and onFileCompress is the callback handed to the transformation.
     */
    companion object {
        var videoResult: VideoResult? = null
        var filePath: File? = null
        var onFileCompress:OnFileCompress? = null
    }

    private var isInputVideoSelected = false
    var width: Int? = 0
    var height: Int? = 0
    var selectedVideoPath: String? = null
    var retriever: MediaMetadataRetriever? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_preview)
        // Registers this instance as the static callback before the next button can pass
        // onFileCompress to startTransformation.
        onFileCompress = this
        Utilities.changeStatusBarBlackColor(this@VideoPreviewActivity)
        findViewById<ImageButton>(R.id.Goback).setOnClickListener { view ->
            finish()
            releasePlayer()
        }

        // Saved in the lateinit uri field, which onResume reuses when it rebuilds the player.
        uri = intent.getStringExtra("video_path").toString()
        compressor = intent.getBooleanExtra("compressor", false);

        Log.d("TAG", "onCreate: $uri")

        // Until this delayed call runs, video_player is uninitialized, which is why later code
        // checks isInitialized first.
        Handler().postDelayed({
            Set_Player(uri)
        }, 1000)

        findViewById<TextView>(R.id.next_btn).setOnClickListener { view ->
            if (::video_player.isInitialized) {
                video_player.stop()
            } else {
                Toast.makeText(this, getString(R.string.video_player_is_not), Toast.LENGTH_SHORT).show()
            }

            if(compressor){
                val source = SourceMedia()
                // The source is read from Variables.uriPath, not from the intent's video_path.
                // That field is cleared a few lines below once the transformation has been
                // started.
                updateSourceMedia(source,Variables.uriPath)

                // Init target media
                val targetFileDir = TransformationUtil.getTargetFileDirectory()
                val randomNumber = Utilities.GenerateRandom(999)
                // There is no separator, so the random number 417 and a display name of clip.mp4
                // give transcoded_417clip.mp4 inside the target directory.
                val targetFileName = "transcoded_$randomNumber" + TransformationUtil.getDisplayName(this, source.uri)
                val targetFile = File(targetFileDir, targetFileName)

                targetMedia = TargetMedia()
                TranscodingConfigPresenter(targetMedia!!)
                targetMedia?.setTargetFile(targetFile)
                // The target starts with the same track list that updateSourceMedia built for the
                // source.
                targetMedia?.setTracks(source.tracks)

                val transformationState = TransformationState()
                transformationState.setState(TransformationState.STATE_IDLE)
                transformationState.setStats(null)

                val mediaTransformer = MediaTransformer(applicationContext)
                val transformationPresenter =
                    TransformationPresenter(this@VideoPreviewActivity, mediaTransformer)
                val trimConfig = TrimConfig()

                // The transformation is started only when the target has at least one included
                // track. Otherwise no progress callback arrives, and processStop never runs for
                // this tap.
                if(targetMedia != null && targetMedia?.includedTrackCount!! > 0)
                    transformationPresenter.startTransformation(source, targetMedia!!, trimConfig,
                        transformationState,
                        onFileCompress
                    )

                // Resolves the legacy file path through the MediaStore DATA column before
                // Variables.uriPath is cleared below.
                selectedVideoPath = getPath(Variables.uriPath)
                Log.d("selected", "onCreate: $selectedVideoPath")
                isInputVideoSelected = true
                Variables.uriPath=null
                findViewById<TextView>(R.id.next_btn).visibility = View.VISIBLE

                // Stored in the lateinit path field, which processStop reads only in compressor
                // mode, after this branch has set it.
                path = selectedVideoPath.toString()
                Log.d("pathselect", "onCreate: $path")

            }else{
                // Non-compression path: the file is taken from the Uri's path component, and
                // Post_Video_A receives the original uri string.
                val path = Variables.uriPath.path
                val file = if (path != null) File(path) else null
                filePath = file
                val intent = Intent(this@VideoPreviewActivity, Post_Video_A::class.java).putExtra("video_path", uri)

                startActivity(intent)
                finish()
            }

        }
        findViewById<TextView>(R.id.voice_add_btn).setOnClickListener{
            // The player is released before leaving; onResume builds a new one if
            // VoiceOverActivity sets playOrNot to 1.
            releasePlayer()
            startActivity(Intent(this@VideoPreviewActivity,VoiceOverActivity::class.java))
        }

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
            findViewById<TextView>(R.id.voice_add_btn).visibility=View.VISIBLE
        }else{
            findViewById<TextView>(R.id.voice_add_btn).visibility=View.VISIBLE
        }
    }

    /**
     * VoiceOverActivity.playOrNot is reset to 0 in both cases, so each signal is acted on once. A
     * value of 1 rebuilds the preview after one second, and 2 closes this screen.
     */
    override fun onResume() {
        super.onResume()

        if(VoiceOverActivity.playOrNot==1){
            VoiceOverActivity.playOrNot=0
            Handler().postDelayed({
                Set_Player(uri)
            }, 1000)
        }else if(VoiceOverActivity.playOrNot==2){
            VoiceOverActivity.playOrNot=0
            finish()
        }

    }

    /**
     * Returns -1 when the format lacks the key, so missing values stay distinguishable from real
     * ones.
     */
    private fun getInt(mediaFormat: MediaFormat, key: String): Int {
        return getInt(mediaFormat, key, -1)
    }

    private fun getInt(mediaFormat: MediaFormat, key: String, defaultValue: Int): Int {
        return if (mediaFormat.containsKey(key)) {
            mediaFormat.getInteger(key)
        } else defaultValue
    }

    /**
     * Same -1 convention as getInt, for long-valued keys such as the track duration in
     * microseconds.
     */
    private fun getLong(mediaFormat: MediaFormat, key: String): Long {
        return if (mediaFormat.containsKey(key)) {
            mediaFormat.getLong(key)
        } else -1
    }

    /**
     * The duration metadata is in milliseconds. The retriever is released in also before parsing,
     * and the !! throws if the file has no duration entry.
     */
    private fun getMediaDuration(uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(this, uri)
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).also { retriever.release() }!!.toLong()
    }

    /**
     * Fills the source's uri, size and duration in seconds; for example, 12500 ms becomes 12.5. It
     * then adds one track entry per extractor track. If the extractor throws an IOException, the
     * track list may be empty or partial, but notifyChange is still called.
     */
    fun updateSourceMedia(sourceMedia: SourceMedia, uri: Uri) {
        sourceMedia.uri = uri
        sourceMedia.size = TranscoderUtils.getSize(this, uri)
        sourceMedia.duration = (getMediaDuration(uri)) / 1000f
        try {
            val mediaExtractor = MediaExtractor()
            mediaExtractor.setDataSource(this, uri, null)

            // Capacity only; the list starts empty and is filled in the loop below.
            sourceMedia.tracks = ArrayList(mediaExtractor.trackCount)
            val trackCount = mediaExtractor.trackCount
            for (index in 0 until trackCount) {
                val format = mediaExtractor.getTrackFormat(index)
                val mime = format.getString(MediaFormat.KEY_MIME)
                // Tracks without a MIME type are skipped, so the list can be shorter than
                // trackCount. Each entry keeps its original extractor index.
                if (mime != null) {
                    if (mime.startsWith("video")) {
                        val source = VideoTrackFormat(index, mime)
                        source.width = getInt(format, MediaFormat.KEY_WIDTH)
                        source.height = getInt(format, MediaFormat.KEY_HEIGHT)
                        source.duration = getLong(format, MediaFormat.KEY_DURATION) //microseconds
                        source.frameRate = getInt(format, MediaFormat.KEY_FRAME_RATE)
                        source.keyFrameInterval = getInt(format, MediaFormat.KEY_I_FRAME_INTERVAL)
                        source.rotation = getInt(format, KEY_ROTATION, 0)
                        source.bitrate = getInt(format, MediaFormat.KEY_BIT_RATE)
                        sourceMedia.tracks.add(source)
                    } else if (mime.startsWith("audio")) {
                        val source = AudioTrackFormat(index, mime)
                        source.channelCount = getInt(format, MediaFormat.KEY_CHANNEL_COUNT)
                        source.samplingRate = getInt(format, MediaFormat.KEY_SAMPLE_RATE)
                        source.duration = getLong(format, MediaFormat.KEY_DURATION) //microseconds
                        source.bitrate = getInt(format, MediaFormat.KEY_BIT_RATE)
                        sourceMedia.tracks.add(source)
                    } else {
                        sourceMedia.tracks.add(GenericTrackFormat(index, mime))
                    }
                }
            }
        } catch (exception: IOException) {
            Log.e("", "Failed to extract sourceMedia", exception)
        }
        sourceMedia.notifyChange()
    }

    /**
     * Shows the compression overlay and disables next, so the button cannot start a second
     * transformation while one is running.
     */
    private fun processStart() {
        findViewById<FrameLayout>(R.id.compressionMsg).visibility = View.VISIBLE
        findViewById<TextView>(R.id.next_btn).isEnabled = false
    }

    private fun processStop() {
        // Posted to the UI thread because this is reached from the transformation's progress
        // callback.
        runOnUiThread {
        findViewById<TextView>(R.id.next_btn).isEnabled=true
        findViewById<TextView>(R.id.next_btn).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.compressionMsg).visibility = View.GONE
        if(compressor){
            Log.d("path", "onCreate: $path")
            // The !! relies on the compressor branch of the next button having created targetMedia
            // before the transformation reported 200.
            val targetFile = targetMedia?.targetFile!!
            Log.e("targetFile:", "" + targetFile)

            val compressedVideoPath = (targetMedia?.targetFile!!)
            Log.e("Length:", "" + getFileSize(compressedVideoPath.length() ))

            Log.e("path:", "" + getFileSize(path.length.toLong() ))

            // The compressed file reaches Post_Video_A through the static filePath, while the
            // intent carries the original uri plus the compressor flag.
            filePath = targetMedia?.targetFile!!
            val intent = Intent(this@VideoPreviewActivity, Post_Video_A::class.java).putExtra("video_path", uri).putExtra("compressor",true)
            startActivity(intent)
            finish()
        }
        }

    }

    /**
     * Comparisons are strictly greater than. For example, 1536 gives "1.5 KiB", while exactly
     * 1048576 gives "1024 KiB" rather than MB. DecimalFormat("#.##") keeps at most two decimals.
     */
    fun getFileSize(size: Long): String {
        val bytes = size.toDouble()
        return if (bytes > MiB) {
            format.format(
                bytes / MiB
            ) + " MB"
        } else if (bytes > KiB) {
            format.format(
                bytes / KiB
            ) + " KiB"
        } else {
            format.format(
                bytes
            ) + " B"
        }
    }

    /**
     * These are initialized when the activity is constructed, so getFileSize can use them even
     * though they are declared after it.
     */
    private val KiB: Long = 1024
    private val MiB = KiB * 1024
    private val format = DecimalFormat("#.##")

    /**
     * Each call builds a new player and overwrites video_player. The load control keeps between
     * 65536 and 65536 ms buffered, and needs 1024 ms buffered to start or to resume after
     * rebuffering.
     */
    fun Set_Player(uri: String) {
        val simpleExoPlayerView = findViewById<View>(R.id.videoPreview) as PlayerView
        val trackSelector = DefaultTrackSelector()
        val loadControl: LoadControl = DefaultLoadControl.Builder().setBufferDurationsMs(
            1024 * 64,
            1024 * 64,
            1024,
            1024
        ).createDefaultLoadControl()
        val player: SimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, resources.getString(R.string.app_name))
        )
        val mediaSourceFactory = ExtractorMediaSource.Factory(dataSourceFactory)
        val mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(uri))
        player.prepare(mediaSource)
        player.setRepeatMode(Player.REPEAT_MODE_ALL)
        player.addListener(this)
        simpleExoPlayerView.setPlayer(player)
        // A freshly created player has playWhenReady false, so inverting it starts playback as
        // soon as the media is ready.
        player.setPlayWhenReady(!player.getPlayWhenReady())
        video_player = player

        simpleExoPlayerView.setKeepScreenOn(true)
        // Every touch goes to the gesture detector, and returning true consumes the event, so the
        // PlayerView does not get these touches itself.
        simpleExoPlayerView.setOnTouchListener(object: View.OnTouchListener {
            private val gestureDetector =
                GestureDetector(this@VideoPreviewActivity, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onFling(
                        e1: MotionEvent,
                        e2: MotionEvent,
                        velocityX: Float,
                        velocityY: Float
                    ): Boolean {
                        super.onFling(e1, e2, velocityX, velocityY)

                        val absDistanceX = Math.abs(e1.x - e2.x)
                        if(absDistanceX > 100) {
                            val fling = if (absDistanceX < 1000) {
                                -1
                            } else if(absDistanceX == 1000f) {
                                0
                            }else{
                                1
                            }
                        }
                        return true
                    }

                    // A tap toggles playback and records in is_user_stop_video whether the user
                    // paused it.
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        super.onSingleTapUp(e)
                        //if user manually stop the video.
                        if (!video_player.playWhenReady) {
                            is_user_stop_video = false
                            video_player.playWhenReady = true
                        } else {
                            is_user_stop_video = true
                            video_player.playWhenReady = false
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

    var is_user_stop_video = false
    lateinit var uri: String
    private lateinit var path: String

    /**
     * The player is released after the default back handling finishes the activity, matching the
     * Goback button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        releasePlayer()
    }

    /**
     * Release is skipped when the back action happens before the delayed Set_Player has run.
     */
    private fun releasePlayer() {
        // The player is only created once the delayed Set_Player call has run
        if (::video_player.isInitialized) {
            video_player.release()
        }
    }

    /**
     * On Android R and later, this inserts a MediaStore video row marked IS_PENDING=1 under
     * Movies, copies the file into it, then sets IS_PENDING to 0 so the entry becomes visible. It
     * returns the File for the path that getMediaPath resolves. On older versions it replaces any
     * existing file of that name in Downloads with a new empty file and returns it.
     */
    private fun saveVideoFile(filePath: String?): File? {
        filePath?.let {
            val videoFile = File(filePath)
            val savedFile: File
            // The current time in milliseconds prefixes the original name, for example
            // 1700000000000_clip.mp4.
            val videoFileName = "${System.currentTimeMillis()}" + "_" + videoFile.name
            val folderName = Environment.DIRECTORY_MOVIES
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, videoFileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "video/mp4")
                    put(MediaStore.Images.Media.RELATIVE_PATH, folderName)
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }

                val collection =
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

                // insert returns null if the row cannot be created, and then the method returns
                // null without copying.
                val fileUri = applicationContext.contentResolver.insert(collection, values)

                fileUri?.let {
                    application.contentResolver.openFileDescriptor(fileUri, "rw").use { descriptor ->
                        descriptor?.let {
                            FileOutputStream(descriptor.fileDescriptor).use { out ->
                                FileInputStream(videoFile).use { inputStream ->
                                    val buf = ByteArray(4096)
                                    while (true) {
                                        val sz = inputStream.read(buf)
                                        // read returns -1 at end of stream, so any non-positive
                                        // count ends the 4096-byte copy loop.
                                        if (sz <= 0) break
                                        out.write(buf, 0, sz)
                                    }
                                }
                            }
                        }
                    }

                    values.clear()
                    values.put(MediaStore.Video.Media.IS_PENDING, 0)
                    applicationContext.contentResolver.update(fileUri, values, null, null)
                    val path = getMediaPath(applicationContext, fileUri)

                    savedFile = File(path)
                    return savedFile
                }
                return null
            } else {
                val directory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString())
                savedFile = File(directory, videoFileName)
                if (savedFile.exists()) savedFile.delete()
                try {
                    savedFile.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return savedFile
            }
        }
        return null
    }

    /**
     * Reads the legacy DATA column from the first row of the query. It returns null when the uri
     * is null or the resolver returns no cursor.
     */
    private fun getPath(uri: Uri?): String? {
        val projection =
            arrayOf(MediaStore.Video.Media.DATA)
        val cursor: Cursor? = uri?.let {
            contentResolver.query(
                it, projection, null, null, null)
        }
        return if (cursor != null) {
            val column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(column_index)
        } else null
    }
}
