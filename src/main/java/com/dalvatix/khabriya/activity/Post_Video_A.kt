package com.dalvatix.khabriya.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.loader.LoadingDialog
import com.dalvatix.khabriya.models.EditVideoResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.showToast
import kotlinx.android.synthetic.main.activity_post_video.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Posts a new video: title, description, language and category, then the upload, published or
 * as a draft. The file is the compressed or muxed copy in VideoPreviewActivity.filePath when one
 * was made, else the "video_path" extra.
 */
class Post_Video_A : BaseActivity() {
    val languages = ArrayList<String>()
    val categories = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_post_video)

        Goback.setOnClickListener {
            finish()
        }

        // The config's lists; the language picked on the profile is selected first.
        languages.addAll(MySharedPreferences.getInstance(this).language)
        categories.addAll(MySharedPreferences.getInstance(this).category)
        spinner_language.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, languages)
        spinner_category.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, categories)
        val languageSelect = MySharedPreferences.getInstance(this).languageSelect
        if (languages.contains(languageSelect)) {
            spinner_language.setSelection(languages.indexOf(languageSelect))
        }

        post_btn.setOnClickListener {
            postVideo("true")
        }
        save_draft_btn.setOnClickListener {
            postVideo("false")
        }
    }

    /** The file to upload: filePath when set, else the "video_path" extra (a path or a file uri). */
    private fun videoFile(): File {
        VideoPreviewActivity.filePath?.let { return it }
        val videoPath = intent.getStringExtra("video_path").toString()
        val uri = Uri.parse(videoPath)
        return File(if (uri.scheme == "file") uri.path.toString() else videoPath)
    }

    /** Checks the fields, then uploads; published is "true" to post, "false" for a draft. */
    private fun postVideo(published: String) {
        val file = videoFile()
        if (tv_writeTitle.text.toString().trim().isEmpty()) {
            tv_writeTitle.error = getString(R.string.enter_tittle)
        } else if (spinner_language.selectedItem == null) {
            showToast(getString(R.string.select_language))
        } else if (spinner_category.selectedItem == null) {
            showToast(getString(R.string.select_category))
        } else if (!file.exists()) {
            showToast(getString(R.string.video_file_not_found))
        } else {
            uploadVideo(
                file,
                tv_writeTitle.text.toString().trim(),
                tv_description.text.toString().trim(),
                spinner_language.selectedItem.toString(),
                spinner_category.selectedItem.toString(),
                published
            )
        }
    }

    private fun uploadVideo(
        file: File,
        title: String,
        description: String,
        language: String,
        category: String,
        published: String
    ) {
        val text = MediaType.parse("text/plain")
        val video = MultipartBody.Part.createFormData(
            "video",
            file.name,
            RequestBody.create(MediaType.parse("video/mp4"), file)
        )
        val call: Call<EditVideoResponse> = RetrofitClient.getInstance_VERSION().uploadVideo(
            RetrofitClient.VIDEOS_CURRENT_API_VERSION,
            MySharedPreferences.getInstance(this).profileToken,
            video,
            RequestBody.create(text, title),
            RequestBody.create(text, description),
            RequestBody.create(text, language),
            RequestBody.create(text, category),
            RequestBody.create(text, published)
        )
        // The spinner stays until the reply, and the user cannot dismiss it, so a second tap
        // cannot post the video twice.
        LoadingDialog.loader!!.showLoader(this)
        call.enqueue(object : Callback<EditVideoResponse> {
            override fun onResponse(call: Call<EditVideoResponse>, response: Response<EditVideoResponse>) {
                LoadingDialog.loader!!.dismissLoader()
                try {
                    if (response.isSuccessful && response.body()?.success == true) {
                        Log.d("uploadVideoResponse", "onResponse: " + response.body())
                        showToast(getString(R.string.post_upload_success))
                        val intent = Intent(this@Post_Video_A, MainActivity::class.java)
                        // CLEAR_TASK with NEW_TASK leaves MainActivity as the only activity in a
                        // fresh task, so Back cannot return here.
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    } else if (response.isSuccessful) {
                        showToast(response.body()?.message ?: getString(R.string.upload_failed))
                    } else {
                        // A non-2xx body carries the server's message.
                        showToast(Utilities.getErrorBody(response.errorBody()).message.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToast(getString(R.string.upload_failed))
                }
            }

            override fun onFailure(call: Call<EditVideoResponse>, t: Throwable) {
                LoadingDialog.loader!!.dismissLoader()
                t.printStackTrace()
                showToast(getString(R.string.upload_failed))
            }
        })
    }
}
