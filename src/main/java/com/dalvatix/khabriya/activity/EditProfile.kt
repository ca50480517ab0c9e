/*
 * Lets a signed-in user edit their profile: on each resume it fills the form from the profile
 * stored in MySharedPreferences, and on submit it validates the fields, saves the edits locally,
 * posts them to saveProfile and restarts MainActivity in a fresh task on success. A new avatar
 * moves through a chain of steps: camera or gallery, a square oval crop, EXIF rotation, a JPEG in
 * internal storage, an upload-URL request, a raw HTTP POST of the file, and finally picUpdate with
 * the returned file name. Each step starts the next from its callback or coroutine. The fused
 * location client supplies one fix, and the Geocoder turns it into the postal, area, feature and
 * country values sent with the profile, and optionally into the location text. The steps share
 * state through activity fields: imageFilePath for the camera, desFile for the upload, img for the
 * uploaded name and language for the spinner choice.
 */
package com.dalvatix.khabriya.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.location.LocationListnerInterface
import com.dalvatix.khabriya.models.AvatarResponse
import com.dalvatix.khabriya.models.LoginResponse
import com.dalvatix.khabriya.models.news.OnlyImageUploadRes
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.Functions
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.RoundishImageView
import com.dalvatix.khabriya.utils.SharedPrefranceHelper
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.showToast
import com.tapadoo.alerter.Alerter
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is also its own LocationListnerInterface, so getLastLocation reports its fix back
 * to OnLocationSuccees and OnLocationFail below.
 */
class EditProfile : BaseActivity(), LocationListnerInterface {
    lateinit var progress: ProgressBar
    /**
     * Name of the uploaded image. It first holds the fileName from the upload response, then the
     * avatar value that picUpdate returns.
     */
    var img = ""
    lateinit var profileObj: LoginResponse
    /**
     * Language sent with the profile. When stored languages exist it stays null until the spinner
     * listener fires; when none are stored it is set to English.
     */
    var language: String? = null
    /**
     * Stored selected language. It is used once by the spinner listener to restore the saved
     * choice in place of the adapter's default first item, and postionLocal holds its index in
     * languagesNew.
     */
    var languageLocal: String? = null
    var imgSave = ""
    /**
     * JPEG written by persistImage and read by uploadImageFile, so persistImage must run before
     * any upload starts.
     */
    var desFile: File? = null
    var postionLocal = 0
    val languagesNew = mutableListOf<String>()
    /**
     * Address parts from the Geocoder in OnLocationSuccees. All four stay empty strings until a
     * fix is geocoded and are sent with the profile as they are.
     */
    var postalCode = ""
    var adminArea = ""
    var countryCode = ""
    var featureName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_edit_profile)
        findViewById<ImageView>(R.id.iv_down_profile).setOnClickListener {
            onBackPressed()
        }
        progress = findViewById(R.id.progress)
        // New users get the location text filled from the first fix. Returning users only get the
        // address parts refreshed, so their saved location text is kept.
        if (intent.getBooleanExtra("isNewUser", false)) {
            getLocation(true)
        } else {
            getLocation(false)
        }
        // Builds the spinner items from the stored language list and remembers which entry equals
        // the stored selection. Example: a stored list of English and Hindi with selection Hindi
        // gives languageLocal Hindi and postionLocal 1, while language stays null.
        if (MySharedPreferences.getInstance(this)
                .language != null && MySharedPreferences.getInstance(this)
                .language.isNotEmpty()
        ) {
            for (i in 0 until MySharedPreferences.getInstance(this).language?.size!!) {
                val language = MySharedPreferences.getInstance(this).language?.get(i)!!
                if (MySharedPreferences.getInstance(this).languageSelect != null && MySharedPreferences.getInstance(
                        this
                    ).languageSelect == language
                ) {
                    languageLocal = language
                    postionLocal = i
                }
                languagesNew.add(language)
            }

        } else {
            // With no stored list the spinner offers only English. Setting language here makes the
            // listener below take each pick directly.
            languagesNew.clear()
            language = "English"

            languagesNew.add("English")
        }
        if (findViewById<Spinner>(R.id.spinner_language) != null) {
            val languageAdapter =
                ArrayAdapter(this, android.R.layout.simple_list_item_1, languagesNew)
            findViewById<Spinner>(R.id.spinner_language)?.adapter = languageAdapter
            findViewById<Spinner>(R.id.spinner_language)
                ?.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Trace for the example above: setting the adapter fires position 0 while
                    // language is null and languageLocal is set. The else branch then sets
                    // language to Hindi and moves the spinner to 1. That selection fires again,
                    // now with language set, so every later pick simply copies the chosen item.
                    if (language != null) {
                        language = languagesNew[position]
                    } else if (languageLocal == null) {
                        language = languagesNew[position]
                    } else {
                        language = languageLocal
                        findViewById<Spinner>(R.id.spinner_language)?.setSelection(
                            postionLocal
                        )
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        }
        findViewById<TextView>(R.id.btn_profile_continue).setOnClickListener {
            editProfile()
        }
        findViewById<RoundishImageView>(R.id.iv_choose_image).setOnClickListener {
            selectImage(this)
        }
        // Passes the stored phone to ChangeNumberActivity. profileObj is assigned in onResume,
        // which runs before any click can arrive.
        findViewById<TextView>(R.id.tv_change).setOnClickListener {
            val intent = Intent(this, ChangeNumberActivity::class.java)
            intent.putExtra("number", profileObj.data?.phone.toString())
            startActivity(intent)
        }
        // The location icon requests a fresh fix whose locality also overwrites the location text.
        findViewById<ImageView>(R.id.iv_location).setOnClickListener {
            getLocation(true)
        }
    }

    /**
     * Offers camera, gallery or cancel, matching the chosen row by its label text. Camera or
     * gallery only start when Functions.check_permissions returns true. Request codes 1 (camera,
     * through openCameraIntent) and 2 (gallery) are the ones onActivityResult switches on.
     */
    private fun selectImage(context: Activity) {
        val options = arrayOf<CharSequence>(
            getString(R.string.take_photo),
            getString(R.string.choose_from_gallery),
            getString(R.string.cancel)
        )
        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.AlertDialogCustom)
        builder.setTitle(getString(R.string.add_photo))
        builder.setItems(options) { dialog, item ->
            if (options[item] == getString(R.string.take_photo)) {
                if (Functions.check_permissions(context)) run {
                    openCameraIntent(this)
                }
            } else if (options[item] == getString(R.string.choose_from_gallery)) {
                if (Functions.check_permissions(context)) {
                    startActivityForResult(
                        Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        ),
                        2
                    )
                }
            } else if (options[item] == getString(R.string.cancel)) {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Launches the camera only when some app handles ACTION_IMAGE_CAPTURE. The output goes to a
     * new file exposed through a FileProvider content URI so the camera app can write to it. If
     * the file cannot be created, the IOException is dropped, photoFile stays null and nothing is
     * launched.
     */
    private fun openCameraIntent(context: Activity) {
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (pictureIntent.resolveActivity(context.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile(this)
            } catch (e: IOException) {

            }
            if (photoFile != null) {
                // FileProvider.getUriForFile throws IllegalArgumentException when the authority or
                // the file's directory is not configured for the provider.
                pictureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(
                        context.applicationContext,
                        context.packageName + ".provider",
                        photoFile
                    )
                )

                startActivityForResult(pictureIntent, 1)
            }
        }
    }

    /**
     * Absolute path of the latest camera target. createImageFile sets it before the camera starts,
     * and onActivityResult reads it back when request 1 returns.
     */
    lateinit var imageFilePath: String

    /**
     * An empty display name keeps the user on this screen and shows the alert instead of closing.
     */
    override fun onBackPressed() {
        if (findViewById<TextInputEditText>(R.id.etName).text!!.trim().toString().isEmpty()) {
            showErrorDialog()
        } else if (findViewById<TextInputEditText>(R.id.etEmail).text!!.trim().toString().isEmpty()
            && findViewById<TextInputEditText>(R.id.etEmail).text!!.trim().toString().contains("@")
        ) {
            showErrorDialog()
        } else {
            super.onBackPressed()
            finish()
        }

    }

    /**
     * Alert with a ten-second timeout that ignores outside touches; its button hides it early.
     */
    private fun showErrorDialog() {
        Alerter.create(this).setTitle(getString(R.string.error_message))
            .setText(getString(R.string.display_name_email))
            .setDuration(10000)
            .disableOutsideTouch()
            .addButton(getString(R.string.okay), R.style.AlertButton) {
                Alerter.hide()
            }
            .show()
    }

    /**
     * Creates a JPEG file in the app's external Pictures directory. createTempFile adds random
     * characters between the timestamped prefix and the .jpg suffix, and falls back to the system
     * temp directory if getExternalFilesDir returns null. The path is kept in imageFilePath
     * because the captured photo is read back from this file.
     */
    @Throws(IOException::class)
    private fun createImageFile(context: Activity): File {
        // Create an image file name
        val timeStamp: String =
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "IMG_" + timeStamp + "_"
        val storageDir: File? =
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
        imageFilePath = image.absolutePath
        return image
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick, capture or crop does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {

            when (requestCode) {
                // Gallery: the picked content URI goes straight to the cropper.
                2 -> beginCrop(data!!.data, this)
                // Camera: the photo is read back from imageFilePath as a file URI and sent to the
                // cropper.
                1 -> {
                    val matrix = Matrix()
                    var orientation: Int
                    try {
                        orientation = ExifInterface(imageFilePath).getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                        )
                        when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                            else -> {}
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    beginCrop(Uri.fromFile(File(imageFilePath)), this)
                }
                // Crop finished: the cropped URI is previewed at once, then handleCrop prepares
                // and uploads it.
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                    val result = CropImage.getActivityResult(data)

                    // This spinner is hidden again when the upload fails or the picUpdate call in
                    // updateAvatar ends.
                    findViewById<ProgressBar>(R.id.progress_image).visibility = View.VISIBLE
                    Glide.with(this).load(result.uri).into(findViewById<RoundishImageView>(R.id.iv_profile))


                    handleCrop(result.uri, this);
                }
            }
        }
    }

    /**
     * Starts the cropper with a 1:1 oval crop and output compressed at quality 20. Its result
     * comes back to onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun beginCrop(source: Uri?, context: Activity) {
        CropImage.activity(source).setAspectRatio(1, 1)
            .setOutputCompressQuality(20)
            .setCropShape(CropImageView.CropShape.OVAL)
            .start(context)
    }

    /**
     * Decodes the cropped image, rotates it to match its EXIF orientation and saves it with
     * persistImage. It then starts the upload chain in a GlobalScope coroutine, so this method
     * returns before any network work is done.
     */
    private fun handleCrop(userimageuri: Uri, context: Activity) {
        val inputStream: InputStream? = try {
            userimageuri.let { context.contentResolver.openInputStream(it) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
        val bmp = BitmapFactory.decodeStream(inputStream)

        val path = userimageuri.path
        var orientation: Int
        val matrix = Matrix()
        // EXIF is read only on API 24 and above; on older versions the matrix stays identity and
        // the bitmap is copied unrotated. Example: ORIENTATION_ROTATE_90 adds a 90 degree
        // rotation, so a 400x300 bitmap comes out as 300x400.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                orientation = android.media.ExifInterface(path!!).getAttributeInt(
                    android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL
                )
                when (orientation) {
                    android.media.ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                    android.media.ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                    android.media.ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                    else -> {}
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        val rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
        val bos = ByteArrayOutputStream()
        rotatedBitmap.compress(
            Bitmap.CompressFormat.JPEG,
            40, /*ignored for PNG*/
            bos
        )

        // persistImage finishes before the coroutine below starts, which matters because
        // uploadImageFile reads desFile. The fixed name means each new crop overwrites the same
        // file.
        persistImage(rotatedBitmap, "Jordan")
        GlobalScope.launch {
            async {
                callApiToUploadImage()
            }

        }


    }

    /**
     * Writes the bitmap as a JPEG at quality 20 to the given name plus .jpeg in internal storage
     * and records that file in desFile. A write error is only logged, and desFile is set either
     * way.
     */
    private fun persistImage(bitmap: Bitmap, name: String) {

        desFile = File(filesDir, "$name.jpeg")

        var os: OutputStream? = null
        try {
            os = FileOutputStream(desFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, os)
            os.flush()
            os.close()
        } catch (e: Exception) {
            Log.e(this.javaClass.simpleName, "Error writing bitmap", e)
        }

        Log.d("imageFile", "persistImage: $desFile $os")


    }

    /**
     * Copies stored profile values into the form. An empty or null value leaves its field as it
     * is, except location, which falls back to the stored city.
     */
    fun setProfileData(profileObj: LoginResponse) {
        if (profileObj.data?.displayName?.isNotEmpty() == true)
            findViewById<TextInputEditText>(R.id.etName).setText(profileObj.data?.displayName)
        if (profileObj.data?.userName?.isNotEmpty() == true)
            findViewById<TextInputEditText>(R.id.etLastName).setText(profileObj.data?.userName)
        if (profileObj.data?.email?.isNotEmpty() == true)
            findViewById<TextInputEditText>(R.id.etEmail).setText(profileObj.data?.email)
        if (profileObj.data?.about?.isNotEmpty() == true)
            findViewById<EditText>(R.id.et_about).setText(profileObj.data?.about)
        if (!profileObj.data?.location.isNullOrEmpty())
            findViewById<TextInputEditText>(R.id.etLocation).setText(profileObj.data?.location)
        else {
            val city = MySharedPreferences.getInstance(this).city

            findViewById<TextInputEditText>(R.id.etLocation).setText(city)
        }
        if (profileObj.data?.phone?.isNotEmpty() == true)
            findViewById<TextInputEditText>(R.id.etChangeNumber).setText(profileObj.data?.phone)



        // The avatar URL comes from preferences, not from profileObj. updateAvatar stores
        // it as the media base URL plus the uploaded name.
        Glide.with(this)
            .applyDefaultRequestOptions(
                RequestOptions()
                    .placeholder(R.drawable.placeholderuser)
                    .error(R.drawable.placeholderuser)
            )
            .load(SharedPrefranceHelper(this).getValue(SharedPrefranceHelper.avatar))
            .into(findViewById<RoundishImageView>(R.id.iv_profile))

    }

    /**
     * Sends the profile JSON with the stored token. If success is true, MainActivity is started
     * with CLEAR_TASK and NEW_TASK, which clears the task's back stack; if success is false, the
     * server message is shown in a dialog. A non-2xx status toasts the parsed error message. Any
     * exception here, including a null body reaching !!, hides the spinner and toasts its message.
     */
    private fun saveProfile(body: JsonObject) {
        progress.visibility = View.VISIBLE
        val call: Call<LoginResponse> =
            RetrofitClient.instance_VERSION!!.saveProfile(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                MySharedPreferences.getInstance(this).profileToken,
                body
            )!!
        // Retrofit on Android delivers these callbacks on the main thread, so views are touched
        // directly.
        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        progress.visibility = View.GONE
                        if (response.body()!!.success == true) {
                            val intent = Intent(this@EditProfile, MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(
                                intent
                            )
                            finish()
                        } else {
                            showAlert(response.body()!!.message.toString())
                        }
                    } else {
                        progress.visibility = View.GONE
                        val error = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()

                    }

                } catch (ex: Exception) {
                    progress.visibility = View.GONE
                    ex.printStackTrace()
                    Toast.makeText(applicationContext, ex.message, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                progress.visibility = View.GONE
                t.printStackTrace()
                Toast.makeText(applicationContext, getString(R.string.error_no_stories), Toast.LENGTH_LONG).show()
            }
        })

    }

    private fun showAlert(error: String) {
        android.app.AlertDialog.Builder(this)
            .setMessage(error)
            .setNegativeButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Uses the platform email pattern. editProfile consults it only when the email field is not
     * empty, so an empty email passes.
     */
    private fun validEmail(email: String): Boolean {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()

    }

    /**
     * Validates display name, user name, location, email, language and about in that order, and
     * stops at the first failure with a toast. Email is optional but must match validEmail when
     * given.
     */
    fun editProfile() {
        if (this@EditProfile.findViewById<TextInputEditText>(R.id.etName).text!!.trim().toString()
                .isEmpty()
        ) {
            showToast(this, getString(R.string.enter_display_name))
        } else if (this@EditProfile.findViewById<TextInputEditText>(R.id.etLastName).text!!
                .trim().toString().isEmpty()
        ) {
            showToast(this@EditProfile, getString(R.string.enter_user_name))
        } else if (this@EditProfile.findViewById<TextInputEditText>(R.id.etLocation).text!!
                .trim().toString().isEmpty()
        ) {
            showToast(this@EditProfile, getString(R.string.enter_location))
        } else if (this@EditProfile.findViewById<TextInputEditText>(R.id.etEmail).text!!
                .trim().toString().isNotEmpty() && !validEmail(
                this@EditProfile.findViewById<TextInputEditText>(R.id.etEmail).text!!
                    .trim().toString()
            )
        ) {
            showToast(this@EditProfile, getString(R.string.enter_valid_email))
        } else if (language == "") {
            showToast(this@EditProfile, getString(R.string.select_language))
        } else if (this@EditProfile.findViewById<EditText>(R.id.et_about).text!!
                .trim().toString().isEmpty()
        ) {
            showToast(this@EditProfile, getString(R.string.enter_about))
        } else {
            val jsonObject = JsonObject()

            jsonObject.addProperty(
                "display_name",
                findViewById<TextInputEditText>(R.id.etName).text?.trim().toString()
            )
            jsonObject.addProperty(
                "email",
                findViewById<TextInputEditText>(R.id.etEmail).text?.trim().toString()
            )
            jsonObject.addProperty(
                "location",
                findViewById<TextInputEditText>(R.id.etLocation).text?.trim().toString()
            )
            jsonObject.addProperty(
                "user_name",
                findViewById<TextInputEditText>(R.id.etLastName).text?.trim().toString()
            )
            jsonObject.addProperty(
                "language",
                language
            )
            // Geocoded parts are sent as empty strings when no fix has been geocoded yet.
            jsonObject.addProperty(
                "postal_code",
                postalCode
            )
            jsonObject.addProperty(
                "country_code",
                countryCode
            )
            jsonObject.addProperty(
                "feature_name",
                featureName
            )
            jsonObject.addProperty(
                "admin_area",
                adminArea
            )

            jsonObject.addProperty(
                "phone",
                findViewById<TextInputEditText>(R.id.etChangeNumber).text?.trim().toString()
            )

            jsonObject.addProperty(
                "about",
                findViewById<EditText>(R.id.et_about).text?.trim().toString()
            )
            profileObj.data?.displayName =
                findViewById<TextInputEditText>(R.id.etName).text?.trim().toString()
            profileObj.data?.userName =
                findViewById<TextInputEditText>(R.id.etLastName).text?.trim().toString()
            profileObj.data?.location =
                findViewById<TextInputEditText>(R.id.etLocation).text?.trim().toString()
            profileObj.data?.email =
                findViewById<TextInputEditText>(R.id.etEmail).text?.trim().toString()
            profileObj.data?.about =
                findViewById<EditText>(R.id.et_about).text?.trim().toString()
            profileObj.data?.language = language.toString()
            profileObj.data?.phone =
                findViewById<TextInputEditText>(R.id.etChangeNumber).text?.trim().toString()
            // The stored profile and selected language are saved before the request is sent, so
            // they hold the edits whatever the server answers.
            MySharedPreferences.getInstance(this).saveProfileData(profileObj)
            MySharedPreferences.getInstance(this)
                .saveLanguageSelect(
                    language
                )
            saveProfile(jsonObject)
        }
    }


    /**
     * Last upload step: registers the uploaded file name through picUpdate. When success is true,
     * it builds the avatar URL as the stored media base URL plus the returned avatar, shows it,
     * and saves it under SharedPrefranceHelper.avatar, where setProfileData loads it later. check
     * throws on any other result, so the catch shows the error toast.
     */
    suspend fun updateAvatar(imgUrl: String?) {
        val profileDataCall =
            RetrofitClient.instance_VERSION?.picUpdate(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                MySharedPreferences.getInstance(this).profileToken, imgUrl
            )
        profileDataCall?.enqueue(object : Callback<AvatarResponse> {
            override fun onResponse(
                call: Call<AvatarResponse>,
                response: Response<AvatarResponse>
            ) {

                try {
                    findViewById<ProgressBar>(R.id.progress_image).visibility = View.GONE
                    // Hiding the spinner first clears it on both the success path and the
                    // check-failure path.
                    check(response.body()?.success == true)
                    img = response.body()?.data?.avatar.toString()

                    Glide.with(this@EditProfile).load(
                        SharedPrefranceHelper(this@EditProfile).getValue(
                            SharedPrefranceHelper.videoAndPicUrl
                        ) + img
                    ).into(findViewById<RoundishImageView>(R.id.iv_profile))

                    SharedPrefranceHelper(this@EditProfile).setValue(
                        SharedPrefranceHelper.avatar,
                        SharedPrefranceHelper(this@EditProfile).getValue(
                            SharedPrefranceHelper.videoAndPicUrl
                        ) + img
                    )
                    showToast(
                        this@EditProfile, getString(R.string.upload_successfully)
                    )

                } catch (e: java.lang.Exception) {

                    showToast(this@EditProfile, getString(R.string.error_no_stories))
                }

            }

            override fun onFailure(call: Call<AvatarResponse>, t: Throwable) {
                System.out.print("error")
                findViewById<ProgressBar>(R.id.progress_image).visibility = View.GONE
                showToast(this@EditProfile, getString(R.string.error_no_stories))
            }
        })
        // enqueue returns at once, so this delay only pauses the coroutine and does not wait for
        // the response.
        kotlinx.coroutines.delay(100)
    }

    /**
     * First upload step: asks the server for an upload URL and an authorization token. When
     * uploadUrl is present and the device runs API 26 or higher, the file upload runs in a new
     * GlobalScope coroutine, off the main thread. A missing uploadUrl throws from check and ends
     * in the upload-failed toast.
     */
    suspend fun callApiToUploadImage() {
        val profileDataCall =
            RetrofitClient.instance_VERSION!!.uploadImages(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                MySharedPreferences.getInstance(this).profileToken
            )
        profileDataCall?.enqueue(object : Callback<OnlyImageUploadRes> {
            override fun onResponse(
                call: Call<OnlyImageUploadRes>,
                response: Response<OnlyImageUploadRes>
            ) {
                try {
                    check(response.body()?.uploadUrl != null)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val policy = StrictMode.ThreadPolicy.Builder()
                            .permitAll().build()
                        StrictMode.setThreadPolicy(policy)

                        GlobalScope.launch {

                            async {
                                uploadImageFile(
                                    response.body()?.uploadUrl,
                                    response.body()?.authorizationToken
                                )
                            }.await()

                        }
                    }
                } catch (e: java.lang.Exception) {
                    findViewById<ProgressBar>(R.id.progress_image).visibility = View.GONE
                    showToast(this@EditProfile, getString(R.string.upload_failed))
                }
            }

            override fun onFailure(call: Call<OnlyImageUploadRes>, t: Throwable) {
                System.out.print("error")
                findViewById<ProgressBar>(R.id.progress_image).visibility = View.GONE
                showToast(this@EditProfile, getString(R.string.upload_failed))
            }
        })
        // As in updateAvatar, the delay does not wait for the enqueued call.
        kotlinx.coroutines.delay(1000)

    }

    /**
     * Streams desFile as the raw POST body to the given URL, with the token in the Authorization
     * header. On a 2xx reply it reads fileName from the JSON body and passes it to updateAvatar.
     * It runs off the main thread, which is why the failure path switches back with runOnUiThread.
     */
    suspend fun uploadImageFile(url: String?, uploadAuthorizationToken: String?) {

        val connection = (URL(url).openConnection() as HttpURLConnection)
        val date = Calendar.getInstance().time
        val formatter =
            SimpleDateFormat(
                "yyyy/MM",
                Locale.getDefault()
            )
        val usableDate = formatter.format(date)

        // The object name is the year and month, then User, the current milliseconds and the
        // result of Utilities.GenerateRandom(900), ending in .jpg. URLEncoder turns the slash
        // after the year into %2F.
        val fileName =
            "$usableDate/User${System.currentTimeMillis()}${Utilities.GenerateRandom(900)}.jpg"
        connection.requestMethod = "POST"

        connection.setRequestProperty(
            "Authorization",
            uploadAuthorizationToken
        )
        connection.setRequestProperty("Content-Type", "image/jpeg")
        connection.setRequestProperty("X-Bz-File-Name", URLEncoder.encode(fileName, "utf-8"))
        connection.setRequestProperty("X-Bz-Content-Sha1", "do_not_verify")
        connection.doOutput = true

        // The hard-coded authority equals the package-based one in openCameraIntent only while the
        // package name is com.dalvatix.khabriya. The URI string is also saved under userPic.
        val uriForFile: Uri = FileProvider.getUriForFile(
            this,
            "com.dalvatix.khabriya.provider",
            desFile!!
        )
        SharedPrefranceHelper(this).setValue("userPic", uriForFile.toString())

        try {
            // use closes both streams even if the copy throws. The request completes when the
            // response code is read below.
            BufferedInputStream(contentResolver.openInputStream(uriForFile)).use { finStream ->
                BufferedOutputStream(connection.outputStream).use { fotStream ->
                    finStream.copyTo(fotStream)

                }
            }


            // Any 2xx code counts as success. Otherwise the error body is logged and the exception
            // thrown here is caught below, so the picUpdate call is skipped and the user is told.
            val response = if (connection.responseCode in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream.use { errorStream ->
                    val json = ReadInputStream(errorStream)
                    Log.d("responseIF", "uploadFile: ${JSONObject(json)}")
                }
                throw Exception("Error uploading file")
            }

            // optString returns an empty string when fileName is missing, and that value is still
            // passed to updateAvatar; body text that is not JSON throws and lands in the catch.
            response.use {
                val json = ReadInputStream(it)
                img = JSONObject(json).optString("fileName")

                GlobalScope.launch {
                    async {
                        updateAvatar(img)
                    }.await()

                }
            }

        } catch (e: Exception) {
            Log.d("TestExeption", "uploadFile: Hello" )
            e.printStackTrace()
            runOnUiThread {
                findViewById<ProgressBar>(R.id.progress_image).visibility = View.GONE
                showToast(this, getString(R.string.upload_failed))
            }
        } finally {
            Log.d("TestFinally", "uploadFile: Hello" )
            // finally disconnects whether the upload succeeded or not.
            connection.disconnect()
        }
       delay(100)
    }

    /**
     * Joins the lines of a UTF-8 stream without line breaks, which keeps JSON intact; an empty
     * stream yields an empty string. Closing the reader on return also closes the stream.
     */
    fun ReadInputStream(inputStream: InputStream): String {
        val jsonBuilder = StringBuilder()
        BufferedReader(InputStreamReader(inputStream, Charset.forName("utf-8"))).use { bufferedReader ->
            var line = ""
            while ((bufferedReader.readLine()?.also { line = it }) != null) {
                jsonBuilder.append(line)
            }
        }
        return jsonBuilder.toString()
    }

    /**
     * isDialogBoxShow decides whether the geocoded locality is written into the location field.
     */
    fun getLocation(isDialogBoxShow: Boolean) {
        getLastLocation(this, this, isDialogBoxShow)
    }

    /**
     * Requests one high-accuracy fix. Without fine or coarse permission it reports failure and
     * returns without asking for permission. With a null Looper the callbacks arrive on the
     * calling thread, here the main thread.
     */
    fun getLastLocation(
        context: Activity,
        locationListnerInterface: LocationListnerInterface,
        isDialogBoxShow: Boolean
    ) {
//getting fustionLocation client from Google Play
        val mFusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(context)
// checking permission

        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) { locationListnerInterface.OnLocationFail("Permission Not granted"); return }

//asking Location of the device
        val mLocationRequest: LocationRequest = LocationRequest()
        // Updates arrive at most every 10 seconds, and only after the device moves 170 metres,
        // until the first usable fix removes the callback.
        mLocationRequest.interval = 10000
        mLocationRequest.fastestInterval = 10000
        mLocationRequest.smallestDisplacement = 170f // 170 m
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY //high accuracy
        // One Location object is reused for the reported fix, and only its latitude and longitude
        // are set.
        val fusionLocation = Location("Abc") // just a Location by name abc
// When location result is returned
        val mLocationCallback: LocationCallback = object : LocationCallback() {
            public override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult == null) {
                    return
                }
                if (locationResult.locations.isNotEmpty()) {

                    val latLng = LatLng(
                        locationResult.locations.get(0).latitude,
                        locationResult.locations.get(0).longitude
                    )
                    // on getting location setting the fusionLocation
                    fusionLocation.latitude = latLng.latitude
                    fusionLocation.longitude = latLng.longitude
                    locationListnerInterface.OnLocationSuccees(fusionLocation, isDialogBoxShow)
                    // Removing the callback after the first fix makes this a one-shot request. An
                    // empty result reports failure and leaves updates running.
                    mFusedLocationClient.removeLocationUpdates(this)
                } else {
                    locationListnerInterface.OnLocationFail("Can't Get Location")
                }
            }
        }

//requesting the above location Call Back
        mFusedLocationClient.requestLocationUpdates(
            mLocationRequest,
            mLocationCallback,
            null
        )
    }

    /**
     * Reverse-geocodes the fix to at most one address and stores its postal code, admin area,
     * feature name and country code, with empty-string fallbacks, for editProfile to send. The
     * locality goes into the location field only when isDialogBoxShow is true. An IOException from
     * the Geocoder is only printed, and the earlier values stay.
     */
    override fun OnLocationSuccees(location: Location, isDialogBoxShow: Boolean) {
        //Getting longitude and latitude from location
        val latitude = location.latitude
        val longitude = location.longitude

        val geocoder = Geocoder(
            baseContext, Locale.getDefault()
        )
        try {
            val addresses: List<Address> =
                geocoder.getFromLocation(latitude, longitude, 1)// 1 represents one results
            if (addresses.isNotEmpty()) {
                System.out.println(addresses.get(0).locality)
                val addresstr = addresses.get(0).locality

                postalCode = addresses.get(0).postalCode ?: ""
                adminArea = addresses.get(0).adminArea ?: ""
                featureName = addresses.get(0).featureName ?: ""
                countryCode = addresses.get(0).countryCode ?: ""
                Log.d(
                    "location",
                    """
             onLocationChanged: $longitude  $latitude  My Current City is: $addresstr
             """.trimIndent()
                )
                if (isDialogBoxShow) {
                    findViewById<TextInputEditText>(R.id.etLocation).setText(addresstr)
                }


            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Location failures are ignored, so a missing permission or an empty result leaves the form as
     * it was.
     */
    override fun OnLocationFail(string: String) {}
    /**
     * Runs on every return to this screen, including from ChangeNumberActivity and the image
     * pickers, and reloads the stored profile. Each field whose stored value is non-empty is
     * reset, replacing unsaved typing.
     */
    override fun onResume() {
        super.onResume()
        profileObj = MySharedPreferences.getInstance(this).profileData
        Log.d("profileObj", "onCreate: ${Gson().toJson(profileObj)}")
        setProfileData(profileObj)
    }
}
