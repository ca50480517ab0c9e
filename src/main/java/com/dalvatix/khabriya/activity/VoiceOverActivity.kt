/*
 * Lets the user record a voice track over the video at Variables.uriPath and mux the two into a
 * new file. onCreate plays the source video muted and wires a hold-to-record view. A finished
 * recording stores its path and enables voice_btn, whose click makes a FileProvider URI and calls
 * videoAudioCompress. That method describes both inputs with updateSourceMedia and hands them to
 * TransformationPresenter.muxVideoAndAudio along with the companion onFileCompress listener.
 * onFileCompress treats 200 as done: it swaps in a player with sound for the output and enables
 * nxt_btn, which opens Post_Video_A with the output path.
 */
package com.dalvatix.khabriya.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.devlomi.record_view.OnRecordListener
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
import com.dalvatix.khabriya.AudioRecorder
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
import com.dalvatix.khabriya.utils.isTapableThreeSecond
import com.dalvatix.khabriya.utils.Variables

import kotlinx.android.synthetic.main.activity_voice_over.*

import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Implements OnFileCompress so the mux can report progress here, and registers itself as the
 * Player.EventListener of each player it builds. Recording, upload URI and target media are kept
 * in fields so that the record listener, the button handlers and the progress callback can pass
 * data to each other.
 */
@Suppress("DEPRECATION")
class VoiceOverActivity : BaseActivity(), OnFileCompress, Player.EventListener {
    /**
     * Holds whichever player was built last. onFileCompress releases the muted one before
     * SetPlayer replaces it, so only one player is live at a time.
     */
    lateinit var video_player: SimpleExoPlayer
    private var isInputVideoSelected = false
    var audioRecorder: AudioRecorder? = null
    /**
     * File of the current recording in filesDir. It is null after a refused or failed start.
     */
    var recordFile: File? = null
    /**
     * Set in onFinish. A null value makes voice_btn show the error popup instead of muxing.
     */
    var audioFilePath: String? = null
    /**
     * Content URI of the recording, built from audioFilePath on voice_btn click and read as the
     * audio input by videoAudioCompress.
     */
    var outputUri: Uri? = null
    var targetAudioMedia: TargetMedia? = null
    /**
     * Rotation key read with a default of 0, so a track that lacks it counts as unrotated.
     */
    private val KEY_ROTATION = "rotation-degrees"
    var selectedVideoPath: String? = null
    /**
     * Description of the muxed output. It stays null until videoAudioCompress runs, and nxt_btn
     * and onFileCompress read its targetFile path.
     */
    var targetMedia: TargetMedia? = null
    var retriever: MediaMetadataRetriever? = null
    /**
     * Prints at most two decimals and drops trailing zeros: 1.50 prints as 1.5.
     */
    private val format = DecimalFormat("#.##")
    /**
     * Thresholds for getFileSize, in bytes.
     */
    private val MiB = (1024 * 1024).toLong()
    private val KiB: Long = 1024
    var width: Int? = 0
    var height: Int? = 0
    /**
     * Its button dismisses the dialog, sets playOrNot to 1, releases the player and finishes the
     * activity, so choosing it ends this screen.
     */
    fun errorPopUp(message: String) {
        // Initialize a new instance of the alert dialog builder
        val builder = AlertDialog.Builder(this@VoiceOverActivity)
        // Set the alert dialog message
        builder.setMessage(message)
        // Display a negative button on alert dialog
        builder.setNegativeButton(getString(R.string.try_again)) { dialog, which ->
            dialog.dismiss()
            playOrNot = 1
            releasePlayer()
            finish()
        }
        builder.show()

    }

    /**
     * Picks the largest unit the size strictly exceeds. For example, 1572864 > MiB gives 1.5 MiB.
     * Because the test is strict, exactly 1024 prints as 1024 B and exactly 1048576 prints as 1024
     * KiB.
     */
    fun getFileSize(size: Long): String {
        return when {
            size > MiB -> {
                format.format(size.toDouble() / MiB) + " MiB"
            }
            size > KiB -> {
                format.format(size.toDouble() / KiB) + " KiB"
            }
            else -> {
                format.format(size.toDouble()) + " B"
            }
        }
    }

    /**
     * Returns -1 for a missing key. The containsKey check keeps getInteger from being called on an
     * absent entry.
     */
    private fun getInt(format: MediaFormat, key: String): Int {
        return getInt(format, key, -1)
    }

    private fun getInt(format: MediaFormat, key: String, defaultValue: Int): Int {
        return if (format.containsKey(key)) format.getInteger(key) else defaultValue
    }

    /**
     * Same -1 sentinel for absent long keys such as duration.
     */
    private fun getLong(format: MediaFormat, key: String): Long {
        return if (format.containsKey(key)) format.getLong(key) else -1
    }

    /** Returns duration of media in milliseconds. */
    private fun getMediaDuration(uri: Uri): Long {
        // The duration metadata arrives as a string of milliseconds. The !! throws a
        // NullPointerException when the source reports no duration.
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(this, uri)
        val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        return time!!.toLong()
    }

    /**
     * Fills uri, byte size and duration in seconds (12500 ms becomes 12.5f), then one format
     * object per track in extractor order. notifyChange runs even when extraction fails.
     */
    fun updateSourceMedia(sourceMedia: SourceMedia, uri: Uri) {
        sourceMedia.uri = uri
        sourceMedia.size = TranscoderUtils.getSize(this, uri)
        sourceMedia.duration = getMediaDuration(uri) / 1000f

        try {
            val extractor = MediaExtractor()
            extractor.setDataSource(this, uri, null)
            // Replaces any earlier track list. This only happens after setDataSource succeeds, so
            // after an IOException the list is left as it was.
            sourceMedia.tracks = ArrayList(extractor.trackCount)
// Collect the formats of all tracks contained within the media file
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                // A track without a MIME type is skipped. Each stored format keeps its extractor
                // index i, so list positions can differ from track indices.
                if (mime == null) {
                    continue
                }

                // Classifies tracks by MIME prefix: "video/avc" becomes a VideoTrackFormat,
                // "audio/mp4a-latm" an AudioTrackFormat, and anything else, such as a subtitle
                // track, a GenericTrackFormat.
                if (mime.startsWith("video")) {
                    val fmt = VideoTrackFormat(i, mime)
                    fmt.width = getInt(format, MediaFormat.KEY_WIDTH)
                    fmt.height = getInt(format, MediaFormat.KEY_HEIGHT)
                    fmt.duration = getLong(format, MediaFormat.KEY_DURATION)
                    fmt.frameRate = getInt(format, MediaFormat.KEY_FRAME_RATE)
                    fmt.keyFrameInterval = getInt(format, MediaFormat.KEY_I_FRAME_INTERVAL)
                    fmt.rotation = getInt(format, KEY_ROTATION, 0)
                    fmt.bitrate = getInt(format, MediaFormat.KEY_BIT_RATE)
                    sourceMedia.tracks.add(fmt)
                } else if (mime.startsWith("audio")) {
                    val fmt = AudioTrackFormat(i, mime)
                    fmt.channelCount = getInt(format, MediaFormat.KEY_CHANNEL_COUNT)
                    fmt.samplingRate = getInt(format, MediaFormat.KEY_SAMPLE_RATE)
                    fmt.duration = getLong(format, MediaFormat.KEY_DURATION)
                    fmt.bitrate = getInt(format, MediaFormat.KEY_BIT_RATE)
                    sourceMedia.tracks.add(fmt)
                } else {
                    sourceMedia.tracks.add(GenericTrackFormat(i, mime))
                }
            }
        } catch (e: IOException) {
            Log.e("", "Failed to extract sourceMedia", e)
        }
        sourceMedia.notifyChange()
    }

    /**
     * Builds a fresh looping, auto-playing player for the given path at its default volume. Unlike
     * SetMutedPlayer, a single tap here does not toggle playback. The buffer arguments are min and
     * max buffered media (65536 ms, about 65.5 s) and the amount needed to start or resume
     * playback (1024 ms).
     */
    @SuppressLint("ClickableViewAccessibility")
    fun SetPlayer(uri: String) {
        val playerView: PlayerView = this.findViewById(R.id.videoVoicePlayer)
        val trackSelector = DefaultTrackSelector()
        val loadControl: LoadControl = DefaultLoadControl.Builder().setBufferDurationsMs(
            65536,
            65536,
            1024,
            1024
        ).createDefaultLoadControl()

        val player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, resources.getString(R.string.app_name))
        )

        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(uri))
        player.prepare(videoSource)
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.addListener(this)
        playerView.player = player
        // A new player starts with playWhenReady false, so the flip makes playback begin once it
        // is prepared.
        player.playWhenReady = !player.playWhenReady
        // From here releasePlayer acts on this instance. Any older player must already be
        // released, as onFileCompress does first.
        video_player = player
        playerView.keepScreenOn = true

        // Returning true consumes every touch, so the PlayerView's own touch handling never
        // receives the events; only the gesture detector sees them.
        playerView.setOnTouchListener(object : View.OnTouchListener {
            private var gestureDetector = GestureDetector(this@VoiceOverActivity, object :
                GestureDetector.SimpleOnGestureListener() {
                override fun onFling(
                    e1: MotionEvent,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    super.onFling(e1, e2, velocityX, velocityY)
                    var distance = Math.abs(e1.x - e2.x)
                    val onRight: Boolean
                    when {
                        distance > 100f -> {
                            onRight = if (distance < 1000f) {
                                false
                            } else distance == 1000f
                        }
                    }
                    return true
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    super.onSingleTapUp(e)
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
     * Both action buttons start disabled at half alpha. voice_btn is enabled by a finished
     * recording and nxt_btn by a completed mux.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_over)
        val path = Variables.uriPath.toString()
        SetMutedPlayer(path)
        nxt_btn.isEnabled = false
        nxt_btn.alpha = 0.5f
        voice_btn.isEnabled = false
        voice_btn.alpha = 0.5f
        audioRecorder = AudioRecorder()
        // Sets the companion listener that videoAudioCompress later passes to muxVideoAndAudio.
        onFileCompress = this
        // Links the button to the view, so holding the button drives the OnRecordListener
        // callbacks below.
        record_button.setRecordView(record_view);
        record_view.setCancelBounds(8F);
        record_view.setSmallMicColor(Color.parseColor("#c2185b"));
        // With this off, a recording under one second ends in onLessThanSecond rather than
        // onFinish.
        record_view.setLessThanSecondAllowed(false);
        record_view.setSlideToCancelText("Slide To Cancel");
        record_view.setCustomSounds(
            R.raw.record_start,
            R.raw.record_finished,
            0
        );
        // Leaves with playOrNot 2, the same flag onBackPressed sets.
        Goback.setOnClickListener {
            releasePlayer()
            playOrNot = 2
            finish()
        }
        record_button.setOnRecordClickListener {
            Toast.makeText(
                this@VoiceOverActivity,
                this.getString(R.string.record_btn_clicked),
                Toast.LENGTH_SHORT
            ).show()
            Log.d("RecordButton", "RECORD BUTTON CLICKED");
        }

        record_view.setOnRecordListener(object : OnRecordListener {
            // A start that is refused, or that throws from the recorder, leaves recordFile null.
            // The later onFinish then stores a null audioFilePath, and voice_btn shows the error
            // popup.
            override fun onStart() {

                // When this check fails, nothing is recorded and recordFile is cleared, so no
                // earlier recording is taken or deleted.
                if (isTapableThreeSecond()) {
                    try {
                        recordFile =
                            File(filesDir, System.currentTimeMillis().toString() + ".m4a")
                        if (audioRecorder != null) audioRecorder!!.start(recordFile?.path)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        recordFile = null
                        outputUri = null
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                        recordFile = null
                        outputUri = null
                    }
                    Log.e("RecordView", "onStart");
                } else {
                    recordFile = null
                    Toast.makeText(
                        this@VoiceOverActivity,
                        "Please Wait...",
                        Toast.LENGTH_SHORT
                    ).show()

                }

            }

            // Deletes the partial file. audioFilePath keeps the value of any earlier finished
            // recording.
            override fun onCancel() {
                //On Swipe To Cancel
                stopRecording(true)
                Log.d("RecordView", "onCancel");

            }

            // Keeps the file and exposes it to voice_btn. Hiding rl_btns removes that row once a
            // recording exists.
            override fun onFinish(recordTime: Long, limitReached: Boolean) {
                //Stop Recording..
                stopRecording(false)
                //limitReached to determine if the Record was finished when time limit reached.

                val time = getHumanTimeText(recordTime)
                Log.e("RecordView", "onFinish Limit Reached? $limitReached");

                Log.e("File:", "" + recordFile?.isFile)
                Log.e("absolutePath", "" + recordFile?.absolutePath)
                Log.e("absoluteFile", "" + recordFile?.absoluteFile)
                Log.e("URI", "" + recordFile?.toURI())
                // This path is null when onStart did not create a file.
                audioFilePath = recordFile?.path
                Log.e("audioFilePath:", "" + audioFilePath)
                voice_btn.isEnabled = true
                voice_btn.alpha = 1f
                rl_btns.visibility = View.GONE

            }

            // Treated like a cancel: the short recording is stopped and deleted.
            override fun onLessThanSecond() {
                //When the record time is less than One Second
                stopRecording(true)
                Log.d("RecordView", "onLessThanSecond");

            }
        })
        // The authority must match a FileProvider declared in the manifest whose paths cover
        // filesDir; otherwise getUriForFile throws IllegalArgumentException.
        voice_btn.setOnClickListener {
            if (audioFilePath != null) {
                val audioFile = File(audioFilePath!!)
                Log.e("audioFilePath:", "" + audioFilePath)
                outputUri = FileProvider.getUriForFile(this, "com.dalvatix.khabriya.provider", audioFile)
                videoAudioCompress()
            } else {
                Log.e("voice_btn", "voice_btn")
                var textMatched = getString(R.string.record_does_not_matched)
                errorPopUp(textMatched)
            }
        }
        // The button is enabled only by onFileCompress(200), after targetMedia is set, so the !!
        // path read is filled by then. The "compressor" extra is passed as true.
        nxt_btn.setOnClickListener {
            releasePlayer()
            startActivity(
                Intent(this, Post_Video_A::class.java)
                    .putExtra("video_path", targetMedia?.targetFile?.path!!)
                    .putExtra("compressor", true)
            )
            finish()
        }
        record_view.setOnBasketAnimationEndListener {
            //Basket Animation Finished..
            Log.d("RecordView", "Basket Animation Finished");
        }

        // Returning true lets this press record. Below API 23 the permission is granted at
        // install. Otherwise the code asks for RECORD_AUDIO with request code 0 and returns false,
        // so the user must press again after granting it.
        record_view.setRecordPermissionHandler {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return@setRecordPermissionHandler true
            }
            val noRecordPermission =
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            return@setRecordPermissionHandler if (noRecordPermission) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.RECORD_AUDIO), 0
                )
                false
            } else true
        }

    }

    /**
     * Splits into whole minutes and leftover seconds: 125000 ms gives 2 minutes and 125 − 120 = 5
     * seconds, so "02:05". Past 99 minutes the minute field widens beyond two digits.
     */
    private fun getHumanTimeText(milliseconds: Long): String {
        return java.lang.String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(milliseconds),
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(milliseconds)
            )
        )
    }

    /**
     * Always stops the recorder. The file is deleted only when asked and only if one was created,
     * and recordFile itself is not cleared.
     */
    private fun stopRecording(deleteFile: Boolean) {
        if (audioRecorder != null) audioRecorder!!.stop()
        if (recordFile != null && deleteFile) {
            recordFile!!.delete();
        }

    }

    /**
     * Describes the source video and the recording as SourceMedia, derives output names as
     * "transcoded_" + a random number + the source display name, and starts the mux. The !! on
     * Variables.uriPath throws if no source video was set. The audio source is filled only when
     * outputUri is non-null.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun videoAudioCompress() {
        val sourceMedia = SourceMedia()
        val sourceAudioMedia = SourceMedia()
        var sourceVideoUri: Uri? = Variables.uriPath
        updateSourceMedia(sourceMedia, sourceVideoUri!!)
        val sourceAudioUri: Uri? = outputUri
        if (sourceAudioUri != null) {
            updateSourceMedia(sourceAudioMedia, sourceAudioUri)
        }
        val path: File = TransformationUtil.getTargetFileDirectory()
        val targetFile =
            File(
                path,
                "transcoded_" + Utilities.GenerateRandom(999) + TransformationUtil.getDisplayName(
                    this,
                    sourceMedia.uri
                )
            )
        val targetDirectory: File = TransformationUtil.getTargetFileDirectory()
        val targetAudioFile =
            File(
                targetDirectory,
                "transcoded_" + Utilities.GenerateRandom(999) + TransformationUtil.getDisplayName(
                    this,
                    sourceAudioMedia.uri
                )
            )
        targetMedia = TargetMedia()
        targetAudioMedia = TargetMedia()
        // Both outputs go to TransformationUtil.getTargetFileDirectory(). The target's tracks are
        // copied from the source descriptions.
        val transformationConfig = TranscodingConfigPresenter(targetMedia!!)
        targetMedia?.setTargetFile(targetFile)
        targetMedia?.setTracks(sourceMedia.tracks)
        targetAudioMedia?.setTargetFile(targetAudioFile)
        targetAudioMedia?.setTracks(sourceAudioMedia.tracks)
        // A fresh idle state with no stats is handed to the mux for it to update.
        val transState = TransformationState()
        transState.setState(TransformationState.STATE_IDLE)
        transState.setStats(null)
        val transformationPresenter =
            TransformationPresenter(this, MediaTransformer(applicationContext))
        val trimConfig = TrimConfig()

        // The mux starts only when getIncludedTrackCount is above zero. Otherwise nothing calls
        // onFileCompress and nxt_btn stays disabled.
        if (targetMedia != null && targetMedia!!.getIncludedTrackCount() > 0) {
            transformationPresenter.muxVideoAndAudio(
                sourceMedia, sourceAudioMedia,
                targetMedia!!, transState, onFileCompress
            )
        }

    }

    /**
     * Looks up the file-system path of a content URI through the MediaStore DATA column of the
     * first row. It returns null for a null URI or a null cursor.
     */
    private fun getPath(contentUri: Uri?): String? {
        val proj = arrayOf(MediaStore.Video.Media.DATA)
        val cursor: Cursor? = if (contentUri == null) null else contentResolver.query(
            contentUri,
            proj,
            null,
            null,
            null
        )
        return if (cursor != null) {
            val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(column_index)
        } else null
    }

    /**
     * Runs the same DATA-column query as getPath.
     */
    private fun getAudioPath(contentUri: Uri?): String? {
        val proj = arrayOf(MediaStore.Video.Media.DATA)
        val cursor: Cursor? = if (contentUri == null) null else contentResolver.query(
            contentUri,
            proj,
            null,
            null,
            null
        )
        return if (cursor != null) {
            val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(column_index)
        } else null


    }


    /**
     * Static state shared beyond this instance. playOrNot is 1 after the error popup and 2 after
     * leaving by back or Goback. onFileCompress holds this activity once onCreate runs.
     */
    companion object {
        var playOrNot: Int = 0
        var onFileCompress: OnFileCompress? = null
        var filePath: File? = null
        var videoResult: VideoResult? = null

    }

    /**
     * -1 is ignored and 200 means finished. Any other value is shown as a percentage, so 45
     * displays the compress text followed by " 45%".
     */
    override fun onFileCompress(value: Int) {
        if (value != -1) {
            if (value != 200) {
                Log.e("value:", "" + value)
                compressionInVoiceMsg.visibility = View.VISIBLE
                progressCompressText.setText(resources.getString(R.string.video_is_being_compress) + " " + value + "%")
            } else {
                // On completion the progress box is hidden, nxt_btn is enabled and voice_btn is
                // disabled again, so this recording cannot start a second mux.
                compressionInVoiceMsg.visibility = View.GONE
                nxt_btn.isEnabled = true
                nxt_btn.alpha = 1f
                voice_btn.isEnabled = false
                voice_btn.alpha = 0.5f
                Log.e("targetFile:", "" + targetMedia?.targetFile!!)
                Log.e("Length:", "" + getFileSize(targetMedia?.targetFile!!.length()))
                val sourcePath: String? = getPath(Variables.uriPath)
                Log.e("Length:", "" + sourcePath?.length?.toLong()?.let { getFileSize(it) })
                // Publishes the output file to VideoPreviewActivity's shared filePath.
                VideoPreviewActivity.filePath = targetMedia?.targetFile
                // Replaces the muted preview, released first, with the muxed output. SetPlayer
                // leaves the volume unchanged, so the recorded voice is heard.
                releasePlayer()
                SetPlayer(targetMedia?.targetFile?.path!!)
            }
        }
    }

    /**
     * Same setup as SetPlayer, with volume 0 and a single tap that toggles playback.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun SetMutedPlayer(uri: String) {
        val playerView: PlayerView = this.findViewById(R.id.videoVoicePlayer)
        val trackSelector = DefaultTrackSelector()
        val loadControl: LoadControl = DefaultLoadControl.Builder().setBufferDurationsMs(
            65536,
            65536,
            1024,
            1024
        ).createDefaultLoadControl()

        val player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, resources.getString(R.string.app_name))
        )

        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(uri))
        player.prepare(videoSource)
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.addListener(this)
        playerView.player = player
        player.playWhenReady = !player.playWhenReady
        video_player = player
        // Keeps the source soundtrack silent while this preview plays.
        video_player.volume = 0f
        playerView.keepScreenOn = true

        playerView.setOnTouchListener(object : View.OnTouchListener {
            private var gestureDetector = GestureDetector(this@VoiceOverActivity, object :
                GestureDetector.SimpleOnGestureListener() {
                override fun onFling(
                    e1: MotionEvent,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    super.onFling(e1, e2, velocityX, velocityY)
                    var distance = Math.abs(e1.x - e2.x)
                    val onRight: Boolean
                    when {
                        distance > 100f -> {
                            onRight = if (distance < 1000f) {
                                false
                            } else distance == 1000f
                        }
                    }
                    return true
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    super.onSingleTapUp(e)

                    // Toggle playback on tap
                    if (!video_player.playWhenReady) {
                        video_player.playWhenReady = true
                    } else {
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

    /**
     * super finishes the activity before the flag is set and the player released.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        playOrNot = 2
        releasePlayer()
    }

    /**
     * A released player cannot be reused, so every later playback needs a newly built instance, as
     * SetPlayer creates.
     */
    private fun releasePlayer() {
        // video_player is assigned in onCreate through SetMutedPlayer, so it is initialised whenever
        // this runs.
        video_player.stop()
        video_player.release()
    }
}
