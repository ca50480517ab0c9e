/*
 * Hosts three tabs (news, live TV and the video list) by swapping fragments into R.id.frame and
 * toggling the header views to match. The shared Variables.navigation value drives its lifecycle.
 * Click handlers set it before launching other screens, onResume reads and consumes it in initView
 * to pick the tab on return, and onPause finishes the activity whenever it is 0. Login state comes
 * from the stored profile token, which gates the camera and profile buttons and decides whether
 * the avatar is loaded.
 */
package com.dalvatix.khabriya.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.dalvatix.khabriya.MyApp
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.fragments.LiveTvF
import com.dalvatix.khabriya.fragments.NewsHomeF
import com.dalvatix.khabriya.fragments.VideoListF
import com.dalvatix.khabriya.models.LoginResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.Functions
import com.dalvatix.khabriya.utils.LocaleHelper
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.SharedPrefranceHelper
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables
import io.socket.emitter.Emitter
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    lateinit var app: MyApp
    val RequestPermissionCode = 11
    // Assigned only in onResume when a profile token is stored. The profile click reads it only
    // under the same condition, so the two checks must stay in step or the lateinit access throws.
    lateinit var profileObj: LoginResponse

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_main)



        // Passes each of these folder paths to Functions.make_directry every time the activity is
        // created.
        Functions.make_directry(Variables.app_showing_folder)
        Functions.make_directry(Variables.app_hided_folder)

        Functions.make_directry(Variables.draft_app_folder)


        // Copies the saved token into RetrofitClient's static header field before onResume adds
        // any fragment.
        RetrofitClient.API_TOKEN_HEADER = MySharedPreferences.getInstance(this).profileToken
        llNewsInactive.setOnClickListener {

            // When no categories have been chosen, the user is sent to PreferenceActivity and this
            // activity finishes instead of showing the news tab.
            if (MySharedPreferences.getInstance(this@MainActivity)
                    .getString(MySharedPreferences.Key.CATEGORIES_CHOSEN).isNullOrBlank()
            ) {

                val intent = Intent(this@MainActivity, PreferenceActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                // Setting 1 keeps onPause from finishing the activity. On the next onResume,
                // initView shows news again and resets the value to 0.
                Variables.navigation = 1
                ivCamera.visibility = View.GONE
                ivVideo.visibility = View.VISIBLE
                ivSearch.visibility = View.VISIBLE
                llNewsActive.visibility = View.VISIBLE
                txtPrefe.visibility = View.VISIBLE
                llNewsInactive.visibility = View.GONE
                llLiveTvActive.visibility = View.GONE
                llLiveTvInactive.visibility = View.VISIBLE
                llActionBar.visibility = View.VISIBLE
                moveToFragment(NewsHomeF())
            }

        }
        llLiveTvInactive.setOnClickListener {
            // A value of 3 makes a later onResume redraw the live TV tab through initView.
            Variables.navigation = 3
            ivCamera.visibility = View.GONE
            ivSearch.visibility = View.INVISIBLE
            ivVideo.visibility = View.VISIBLE
            llNewsActive.visibility = View.GONE
            llNewsInactive.visibility = View.VISIBLE
            llLiveTvActive.visibility = View.VISIBLE
            llLiveTvInactive.visibility = View.GONE
            llActionBar.visibility = View.VISIBLE
            txtPrefe.visibility = View.GONE
            moveToFragment(LiveTvF())
        }
        ivVideo.setOnClickListener {
            // The video tab uses 0, so any pause while the value is still 0 makes onPause finish
            // the activity.
            Variables.navigation = 0
            moveToFragment(VideoListF())
            ivCamera.visibility = View.VISIBLE
            ivVideo.visibility = View.GONE
            llNewsActive.visibility = View.GONE
            llNewsInactive.visibility = View.VISIBLE
            llLiveTvActive.visibility = View.GONE
            llLiveTvInactive.visibility = View.VISIBLE
            llActionBar.visibility = View.GONE
        }
        ivCamera.setOnClickListener {
            // An empty stored token means no login. Only a logged-in user gets CameraActivity;
            // everyone else is sent to LoginScreen.
            if (MySharedPreferences.getInstance(this).profileToken != "") {
                startActivity(Intent(this, CameraActivity::class.java))
            } else {
                startActivity(Intent(this, LoginScreen::class.java))
            }

        }

        txtPrefe.setOnClickListener {
            // Set to 1 so this activity survives the pause and returns to the news tab afterwards.
            Variables.navigation = 1

            startActivity(Intent(this, PreferenceActivity::class.java))

        }

        ivSearch.setOnClickListener {
            Variables.navigation = 1
            startActivity(Intent(this, SearchActivity::class.java))
        }

        iv_profile.setOnClickListener {
            if (MySharedPreferences.getInstance(this).profileToken == "")
                openLoginPage()
            else
                startActivity(
                    Intent(this, ActivityOtherUserProfile::class.java).putExtra(
                        "ID",
                        profileObj.data?.id.toString()
                    )
                )
        }
    }

    fun openLoginPage() {
        startActivity(Intent(this, LoginScreen::class.java))
    }

    // Applies and consumes Variables.navigation. Values 1, 2 and 3 reset it to 0, and 4 leaves
    // both the value and the screen untouched. Any other value, including 0, shows the news tab.
    // Fragments here replace the one in frame, so a return does not stack another.
    private fun initView() {
        when (Variables.navigation) {
            1 -> {
                Variables.navigation = 0
                ivCamera.visibility = View.GONE
                ivVideo.visibility = View.VISIBLE
                ivSearch.visibility = View.VISIBLE
                llNewsActive.visibility = View.VISIBLE
                txtPrefe.visibility = View.VISIBLE
                llNewsInactive.visibility = View.GONE
                llLiveTvActive.visibility = View.GONE
                llLiveTvInactive.visibility = View.VISIBLE
                llActionBar.visibility = View.VISIBLE
                supportFragmentManager.beginTransaction()
                    .replace(R.id.frame, NewsHomeF())
                    .commit()
            }
            // Only resets the flag; the tab and fragment already shown stay as they are.
            2 ->
                Variables.navigation = 0


            3 -> {
                Variables.navigation = 0
                ivCamera.visibility = View.GONE
                ivSearch.visibility = View.INVISIBLE
                ivVideo.visibility = View.VISIBLE
                llNewsActive.visibility = View.GONE
                llNewsInactive.visibility = View.VISIBLE
                llLiveTvActive.visibility = View.VISIBLE
                llLiveTvInactive.visibility = View.GONE
                llActionBar.visibility = View.VISIBLE
                txtPrefe.visibility = View.GONE
                supportFragmentManager.beginTransaction()
                    .replace(R.id.frame, LiveTvF())
                    .commit()

            }
            4 -> {
            }
            else -> {
                // The navigation value is not reset here, so a value of 0 stays 0 and the next
                // onPause still finishes the activity.
                ivCamera.visibility = View.GONE
                ivVideo.visibility = View.VISIBLE
                ivSearch.visibility = View.VISIBLE
                llNewsActive.visibility = View.VISIBLE
                llNewsInactive.visibility = View.GONE
                llLiveTvActive.visibility = View.GONE
                llLiveTvInactive.visibility = View.VISIBLE
                llActionBar.visibility = View.VISIBLE
                txtPrefe.visibility = View.VISIBLE
                supportFragmentManager.beginTransaction()
                    .replace(R.id.frame, NewsHomeF())
                    .commit()

            }
        }
    }

    // Uses replace without a back stack entry, so pressing back never returns to a previous tab
    // and leaves the activity instead.
    fun moveToFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, fragment)
            .commit()
    }


    override fun onResume() {
        super.onResume()
        // An extra "from" equal to "profile" forces the video tab on every resume for as long as
        // this intent is kept. This path skips initView and sets navigation to 0 directly.
        if (intent.getStringExtra("from") == "profile") {
            Variables.navigation = 0
            moveToFragment(VideoListF())
            ivCamera.visibility = View.VISIBLE
            ivVideo.visibility = View.GONE
            llNewsActive.visibility = View.GONE
            llNewsInactive.visibility = View.VISIBLE
            llLiveTvActive.visibility = View.GONE
            llLiveTvInactive.visibility = View.VISIBLE
            llActionBar.visibility = View.GONE
        } else
            initView()

        if (MySharedPreferences.getInstance(this).profileToken != "") {
            profileObj =
                MySharedPreferences.getInstance(this@MainActivity).profileData

            Log.d("TAG", "onCreate: ${Gson().toJson(profileObj)}")
            Log.d(
                "TAG",
                "profileUrl: ${
                    SharedPrefranceHelper(this@MainActivity).getValue(
                        SharedPrefranceHelper.videoAndPicUrl
                    )
                }" + profileObj.data?.avatar
            )
            // Loads the stored avatar value and shows the placeholder while loading or if the load
            // fails.
            Glide.with(this)
                .applyDefaultRequestOptions(
                    RequestOptions()
                        .placeholder(R.drawable.placeholderuser)
                        .error(R.drawable.placeholderuser)
                )
                .load(
                    SharedPrefranceHelper(this@MainActivity).getValue(SharedPrefranceHelper.avatar)
                )
                .into(iv_profile)
        }
        // Reapplies the saved language on each resume when one is stored; an empty value leaves
        // the current locale unchanged.
        if (!TextUtils.isEmpty(
                SharedPrefranceHelper(this).getValue(SharedPrefranceHelper.languageLocale)
            )
        ) {
            LocaleHelper.setLocale(
                this,
                SharedPrefranceHelper(this).getValue(SharedPrefranceHelper.languageLocale)
            )
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // A value of 0 lets onPause finish the activity as it leaves.
        Variables.navigation = 0
    }

    override fun onPause() {
        super.onPause()
        // For example, on the video tab navigation is 0, so switching away from the app finishes
        // MainActivity. After the search click sets it to 1, the pause keeps the activity alive
        // and onResume later shows news.
        if (Variables.navigation == 0) {
            Log.e("onPause", "onPause")
            finish()
        }
    }

    private val onConnect = Emitter.Listener { args ->
        Log.d("onConnect", "connected...")
    }

}
