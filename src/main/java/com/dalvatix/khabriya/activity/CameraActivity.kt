/*
 * Records a video with a CameraView, or takes one picked from the device, and hands its path to
 * VideoPreviewActivity. A segmented progress bar reports elapsed milliseconds to a listener, which
 * keeps sec_passed current and stops recording near the Variables.recording_duration limit or at
 * an optional timer. When the camera delivers a finished clip, Listener stores it in file and
 * starts the preview with compression off. A picked clip, or the done button, goes instead through
 * goToTrimmerActivity, where file size and bitrate decide whether compression is requested and
 * which TargetMedia bitrate is set. The camera opens at once if all four permissions are granted,
 * otherwise after the permission result, and again on every resume.
 */
package com.dalvatix.khabriya.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PointF
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraLogger
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.compressor.data.TargetMedia
import com.dalvatix.khabriya.utils.Functions
import com.dalvatix.khabriya.utils.RealFilePath
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables

import kotlinx.android.synthetic.main.activity_camera.*

import java.io.File
import java.text.DecimalFormat

class CameraActivity : BaseActivity(), View.OnClickListener {
    /**
     * Tracks whether the torch is lit, so toggleFlash knows which way to switch; the icon shown is
     * the action the next tap performs.
     */
    var is_flash_on = false
    /**
     * Decides which branch Start_or_Stop_Recording takes: false starts a recording, true stops it.
     */
    var is_recording = false
    /**
     * While true, the progress listener stops recording once sec_passed reaches recording_time and
     * then clears this flag so it fires only once.
     */
    var is_recording_timer_enable = false
    var number = 0

    /**
     * Only a permission result carrying this code is handled in onRequestPermissionsResult;
     * setReadStoragePermission asks with code 1 instead.
     */
    val RequestPermissionCode = 7
    var recording_time = 3

    /**
     * At most two decimals, so 1.4305 is printed as 1.43.
     */
    private val format = DecimalFormat("#.##")
    private val MiB = 1048576L
    private val KiB = 1024L

    /**
     * Whole seconds recorded so far, truncated from the listener's milliseconds; it is reset only
     * in initlize_Video_progress.
     */
    var sec_passed = 0
    var time_in_milis: Long = 0
    /**
     * Set in onVideoTaken; the done button checks isInitialized before reading it.
     */
    lateinit var file: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarBlackColor(this)
        setContentView(R.layout.activity_camera)
        // Must run before initlize_Video_progress, which hands this duration to the progress bar.
        Variables.recording_duration = Variables.max_recording_duration
        findViewById<ImageButton>(R.id.Goback).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.upload_layout).setOnClickListener(this)
        findViewById<ImageButton>(R.id.flash_camera).setOnClickListener(this)
        // Lets CameraView follow the activity's lifecycle, in addition to the explicit open calls
        // below.
        camera.setLifecycleOwner(this)
        camera.addCameraListener(Listener())
        setReadStoragePermission()
        initlize_Video_progress()
        findViewById<ImageButton>(R.id.captureVideo).setOnClickListener(this)
        findViewById<ImageButton>(R.id.toggleCamera).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.uploadpanel).setOnClickListener(this)
        findViewById<CameraView>(R.id.camera).setOnClickListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<ImageButton>(R.id.flash_camera).setOnClickListener(this)
        findViewById<ImageView>(R.id.done_button).setOnClickListener(this)
        // With every permission already granted the camera opens now; otherwise it opens from
        // onRequestPermissionsResult.
        if (CheckingPermissionIsEnabledOrNot()) {
            camera.open()
        } else {
            RequestMultiplePermission()
        }
    }

    /**
     * Important messages are logged as warnings with a long toast; others as info with a short
     * toast.
     */
    private fun message(content: String, important: Boolean) {
        if (important) {
            LOG.w(content)
            Toast.makeText(this, content, Toast.LENGTH_LONG).show()
        } else {
            LOG.i(content)
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * grantResults is read by position in onRequestPermissionsResult, so this order (camera,
     * audio, read, write) must be kept.
     */
    private fun RequestMultiplePermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), RequestPermissionCode
        )
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.captureVideo -> Start_or_Stop_Recording()

            R.id.toggleCamera -> toggleCamera()

            R.id.uploadpanel -> Pick_video_from_gallery()

            // file exists only after a recording has been delivered; until then a toast asks the
            // user to wait.
            R.id.done_button -> {
                if (this::file.isInitialized)
                    goToTrimmerActivity(file.path.toString())
                else
                    Toast.makeText(this, "File is not ready to move next screen please wait....", Toast.LENGTH_SHORT).show()
            }
            R.id.back -> stopCamera()

            R.id.flash_camera -> toggleFlash()
        }
    }

    /**
     * Ends any recording, closes the camera and clears the progress bar before starting
     * MainActivity as the root of a fresh task with "from" set to "profile", then finishes this
     * activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        findViewById<CameraView>(R.id.camera).stopVideo()
        findViewById<CameraView>(R.id.camera).close()
        video_progress.reset()
        video_progress.cancel()

        var intent = Intent(this, MainActivity::class.java)
        intent.putExtra("from", "profile")
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * The back icon shares the back-key path.
     */
    fun stopCamera() {
        onBackPressed()
    }

    /**
     * Runs after the camera delivers a clip: it releases the camera, records the clip's uri in
     * Variables.uriPath and opens the preview with compression off, finishing this activity.
     */
    fun stopCameraFunction(file: String) {
        camera.stopVideo()
        camera.close()
        video_progress.reset()
        video_progress.cancel()

        val uri: Uri = Uri.parse(file)
        Variables.uriPath = uri

        bitrateFetch(uri)

        val intent = Intent(this, VideoPreviewActivity::class.java)
        intent.putExtra("video_path", file)
        intent.putExtra("compressor", false)
        startActivity(intent)
        finish()

    }

    /**
     * TORCH keeps the light on during video, whereas a flash mode would fire only for pictures.
     */
    private fun toggleFlash() {
        if (is_flash_on) {
            is_flash_on = false
            camera.setFlash(Flash.OFF)
            flash_camera.setImageDrawable(resources.getDrawable(R.drawable.ic_flash_on))
        } else {
            is_flash_on = true
            camera.setFlash(Flash.TORCH)
            flash_camera.setImageDrawable(resources.getDrawable(R.drawable.ic_flash_off))
        }
    }

    /**
     * Size comes from the content provider when it has one. For example, a 20,971,520-byte file
     * passes the 12,582,912 threshold; a bitrate of 12,000,000 then sets a 3,600,000 target with
     * compression on and keeps the original uri. A 5 MB file skips compression and stores the path
     * resolved by RealFilePath instead.
     */
    private fun goToTrimmerActivity(file: String?) {
        val fileSize: String? = getSize(this, Uri.parse(file))
        // A plain path or a file uri has no provider to report a size: the file's own length is used.
        val size: Long? = fileSize?.toLong() ?: File(Uri.parse(file).path.toString()).length()
        Log.e("Camera Size:", "" + size)
        Log.e("New Camera:", "" + getFileSize(size!!))
        video_progress.reset()
        video_progress.cancel()

        val intent = Intent(this, VideoPreviewActivity::class.java)

        val originalVideoUrl = file
        val uri: Uri = Uri.parse(originalVideoUrl)

        val bitrate = bitrateFetch(uri)

        if (size >= 12582912) { // 12 MB or more in size
            if (bitrate >= 10000000) { // for original bitrate of 10 Mbps or more
                TargetMedia.DEFAULT_VIDEO_BITRATE = 3600000
                intent.putExtra("compressor", true)
            } else { // for original bitrate less than 10 Mbps
                TargetMedia.DEFAULT_VIDEO_BITRATE = 1800000
                intent.putExtra("compressor", true)
            }
            Variables.uriPath = Uri.parse(file)
        } else {
            intent.putExtra("compressor", false)
            // Only small files have their path resolved; large ones keep the original uri string
            // in Variables.uriPath.
            Variables.uriPath = Uri.parse(RealFilePath.getPath(this, Uri.parse(file)))
        }

        intent.putExtra("video_path", file)

        // Unlike stopCameraFunction, this activity is not finished here; the camera is stopped and
        // closed after the preview starts.
        startActivity(intent)

        simpleChronometer.visibility = View.GONE
        camera.stopVideo()
        camera.close()
    }

    /**
     * Request code 1 is what onActivityResult matches; EXTRA_LOCAL_ONLY limits the chooser to
     * media already on the device.
     */
    fun Pick_video_from_gallery() {
        val intent = Intent()
        intent.type = "video/*"
        intent.action = Intent.ACTION_GET_CONTENT
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        startActivityForResult(Intent.createChooser(intent, "Pick Media"), 1)
    }

    /**
     * When the system says a rationale should be shown, nothing is requested and no rationale is
     * displayed. The result arrives with code 1, which onRequestPermissionsResult does not act on.
     */
    private fun setReadStoragePermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission is not granted; request it unless a rationale should be shown
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
            }
        }
    }

    /**
     * Only a successful gallery pick (code 1) is handled; the uri string goes on unchanged, and
     * the RealFilePath lookup here is logged only.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val selectedImageUri = data?.data!!
            Log.d("selected", "onActivityResult: $selectedImageUri")
            Log.d(
                "real get",
                "onActivityResult: " + RealFilePath.getPath(this, selectedImageUri)
            )
            val getSelectedImagePath = selectedImageUri.toString()
            goToTrimmerActivity(getSelectedImagePath)
        }
    }

    // Return bitrate of video
    private fun bitrateFetch(path: Uri): Int {
        // The Context and Uri overload accepts both content and file uris; release frees the
        // retriever's native resources.
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(this, path)
        // extractMetadata returns null when the bitrate key is absent, which counts as 0.
        val bitrate =
            Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE) ?: "0")
        // Bitrate is in bits per second, which the thresholds in goToTrimmerActivity compare
        // against.
        Log.e("bitrate:", "" + bitrate)
        retriever.release()
        return bitrate
    }

    /**
     * Comparisons are strict, so exactly 1,048,576 bytes prints as "1024 KiB" and 1,500,000 bytes
     * prints as "1.43 MB".
     */
    fun getFileSize(size: Long): String? {
        return if (size > MiB) {
            format.format(size.toDouble() / MiB) + " MB"
        } else if (size > KiB) {
            format.format(size.toDouble() / KiB) + " KiB"
        } else {
            format.format(size.toDouble()) + " B"
        }
    }

    /**
     * Returns the provider's byte count as text, or null. uri must not be null, and the cursor is
     * closed in finally even if reading it throws.
     */
    fun getSize(context: Context, uri: Uri?): String? {
        var fileSize: String? = null
        val returnCursor =
            context.contentResolver.query(uri!!, null, null, null, null, null)
        // Read the size column of the first row, if there is one
        try {
            // Returns null when the provider gives no row, has no SIZE column or leaves it null.
            if (returnCursor != null && returnCursor.moveToFirst()) {
                val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
                if (sizeIndex >= 0 && !returnCursor.isNull(sizeIndex)) {
                    fileSize = returnCursor.getString(sizeIndex)
                }
            }
        } finally {
            returnCursor?.close()
        }
        return fileSize
    }


    private fun toggleCamera() {
        // Flips between front and back lenses; after switching to front the view's horizontal
        // scale is set back to 1.
        camera.toggleFacing()
        if (camera.getFacing() === Facing.FRONT) {
            camera.setScaleX(1.0f)
        }
    }

    /**
     * The listener receives elapsed milliseconds. With a 15,000 ms limit the cutoff is
     * 15000/1000-1 = 14, so at 15,000 ms sec_passed becomes 15 and the recording is stopped.
     */
    fun initlize_Video_progress() {
        sec_passed = 0
        video_progress.enableAutoProgressView(Variables.recording_duration)
        video_progress.setDividerColor(Color.WHITE)
        video_progress.setDividerEnabled(true)
        video_progress.setDividerWidth(4f)
        val colors = intArrayOf(Color.RED, Color.RED, Color.RED)
        video_progress.setShader(colors)

        video_progress.SetListener {
            time_in_milis = it
            sec_passed = (it / 1000).toInt()
            if (sec_passed > Variables.recording_duration / 1000 - 1) {
                // Stop recording
                Start_or_Stop_Recording()
            }

            // Optional timed stop: recording_time defaults to 3, so when enabled it stops after
            // three full seconds.
            if (is_recording_timer_enable) {
                if (sec_passed >= recording_time) {
                    is_recording_timer_enable = false
                    Start_or_Stop_Recording()
                }
            }
        }
    }

    /**
     * Three branches. It starts a recording when none is running and sec_passed is below the limit
     * minus one second; it stops a running one; and it shows an alert once sec_passed is past the
     * limit.
     */
    fun Start_or_Stop_Recording() {
        simpleChronometer.visibility = View.VISIBLE
        if (!is_recording && sec_passed < Variables.recording_duration / 1000 - 1) {
            is_recording = true
            // CameraView cannot start a video while it is already taking a picture or video.
            if (camera.isTakingPicture || camera.isTakingVideo) return

            message("Recording for 5 seconds...", true)

            // The clip is named after the current time plus a random number and kept in the app's
            // private files directory.
            camera.takeVideo(
                File(filesDir, "${System.currentTimeMillis() + Utilities.GenerateRandom(900)}.mp4"),
                sec_passed
            )

            // Done stays disabled while recording; Check_done_btn_enable decides again when
            // recording stops.
            done.setImageDrawable(resources.getDrawable(R.drawable.ic_not_done))
            done.isEnabled = false

            video_progress.resume()

            captureVideo.setImageDrawable(resources.getDrawable(R.drawable.ic_recoding_yes))
            uploadpanel.isEnabled = false
            // Setting the base to now makes the chronometer count from zero.
            simpleChronometer.base = SystemClock.elapsedRealtime() - 0L
            simpleChronometer.start()
        } else if (is_recording) {
            is_recording = false
            video_progress.pause()
            // Marks where this segment ends on the progress bar, before sec_passed is checked
            // against the minimum.
            video_progress.addDivider()
            Check_done_btn_enable()
            uploadpanel.isEnabled = true

            captureVideo.setImageDrawable(resources.getDrawable(R.drawable.ic_recoding_no))
            simpleChronometer.stop()
            camera.stopVideo()
            camera.close()
            video_progress.reset()
            video_progress.cancel()
        } else if ((sec_passed > Variables.recording_duration / 1000)) {
            Functions.Show_Alert(
                this@CameraActivity, "Alert",
                "Video only can be a " + Variables.recording_duration / 1000 + " S"
            )
        }

    }

    /**
     * With min_time_recording of 3000, sec_passed must exceed 3, so done is enabled from four
     * whole seconds on.
     */
    fun Check_done_btn_enable() {
        if (sec_passed > Variables.min_time_recording / 1000) {
            done.setImageDrawable(resources.getDrawable(R.drawable.ic_done_red))
            done.isEnabled = true
        } else {
            done.setImageDrawable(resources.getDrawable(R.drawable.ic_not_done))
            done.isEnabled = false
        }
    }

    // Opens the camera once all requested permissions are granted
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the four-permission request is handled here; the camera opens only if every one of
        // them was granted.
        if (requestCode == RequestPermissionCode) {
            if (grantResults.isNotEmpty()) {
                val CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val RecordAudioPermission =
                    grantResults[1] == PackageManager.PERMISSION_GRANTED
                val ReadExternal = grantResults[2] == PackageManager.PERMISSION_GRANTED
                val WriteExternal = grantResults[3] == PackageManager.PERMISSION_GRANTED
                if (CameraPermission && RecordAudioPermission && ReadExternal && WriteExternal) {
                    camera.open()
                } else {
                    Toast.makeText(this@CameraActivity, "Permission Denied", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

    /**
     * True only when camera, audio, read and write storage are all granted.
     */
    fun CheckingPermissionIsEnabledOrNot(): Boolean {
        val camera = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.CAMERA
        )
        val RecordAudio = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.RECORD_AUDIO
        )

        val ReadExternal = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        val WriteExternal = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )


        return camera == PackageManager.PERMISSION_GRANTED && RecordAudio == PackageManager.PERMISSION_GRANTED && ReadExternal == PackageManager.PERMISSION_GRANTED && WriteExternal == PackageManager.PERMISSION_GRANTED
    }


    // Lifecycle of the camera,
    override fun onResume() {
        // The camera is opened again every time the activity returns to the foreground.
        super.onResume()
        camera.open()
    }

    /**
     * Of these callbacks, only onVideoTaken acts; the others log or defer to the library's
     * defaults.
     */
    private inner class Listener : CameraListener() {
        override fun onCameraOpened(options: CameraOptions) {
            super.onCameraOpened(options)

        }

        override fun onCameraError(exception: CameraException) {
            super.onCameraError(exception)

        }


        override fun onPictureTaken(result: PictureResult) {
            super.onPictureTaken(result)
            LOG.w("onPictureTaken called! Launched activity.")
        }

        /**
         * Shares the result through VideoPreviewActivity.videoResult and sets file so the done
         * button can work, then releases the camera and opens the preview through
         * stopCameraFunction.
         */
        override fun onVideoTaken(result: VideoResult) {
            super.onVideoTaken(result)
            LOG.w("onVideoTaken called! Launching activity.")
            VideoPreviewActivity.videoResult = result
            file = result.file
            Log.d("TAG", "onVideoTaken: $file $result")

            camera.stopVideo()
            camera.close()
            video_progress.reset()
            video_progress.cancel()

            // The chronometer is stopped here only if it counts down; otherwise
            // Start_or_Stop_Recording has already stopped it.
            if (simpleChronometer.isCountDown) {
                simpleChronometer.stop()
            }
            stopCameraFunction(result.file.path.toString())

            LOG.w("onVideoTaken called! Launched activity.")
        }

        override fun onVideoRecordingStart() {
            super.onVideoRecordingStart()
            LOG.w("onVideoRecordingStart!")
        }

        override fun onVideoRecordingEnd() {
            super.onVideoRecordingEnd()
            LOG.w("onVideoRecordingEnd!")
        }

        override fun onExposureCorrectionChanged(
            newValue: Float,
            bounds: FloatArray,
            fingers: Array<PointF>?
        ) {
            super.onExposureCorrectionChanged(newValue, bounds, fingers)
        }

        override fun onZoomChanged(newValue: Float, bounds: FloatArray, fingers: Array<PointF>?) {
            super.onZoomChanged(newValue, bounds, fingers)
        }
    }

    companion object {
        /**
         * The CameraLogger used by message and by the Listener callbacks, tagged "DemoApp".
         */
        private val LOG = CameraLogger.create("DemoApp")
        private val USE_FRAME_PROCESSOR = false
        private val DECODE_BITMAP = false
    }


}
