/*
 * Shows a user profile screen that serves both the signed-in user's own profile and other users'
 * profiles. onResume drives the loading: it reads the target id from the current intent, requests
 * profile details, attaches the paging scroll listener and the grid adapter, and requests reward
 * totals. The profile response decides the layout. The own profile gets the tab bar with the two
 * video fragments set up in getOwnProfile, plus edit, logout and referral controls. Anyone else
 * gets follow buttons and a three-column grid that userProfileVideoData fills page by page through
 * mListVideosFeed. Follow changes post to the server and then reload the whole profile, while the
 * backHandle flag, cleared by most navigation taps, chooses whether back just finishes or restarts
 * MainActivity.
 */
package com.dalvatix.khabriya.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dalvatix.khabriya.MyApp
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.adapters.OtherProfileVideoAdapter
import com.dalvatix.khabriya.fragments.MyVideosFragment
import com.dalvatix.khabriya.fragments.SavedVideosFragment
import com.dalvatix.khabriya.models.AllVideosItem
import com.dalvatix.khabriya.models.BaseModel
import com.dalvatix.khabriya.models.LoginResponse
import com.dalvatix.khabriya.models.RewardsResponse
import com.dalvatix.khabriya.models.UserProfileDetailsResponse
import com.dalvatix.khabriya.models.UserProfileVideosResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.PrefsUrl
import com.dalvatix.khabriya.utils.RoundishImageView
import com.dalvatix.khabriya.utils.SharedPrefranceHelper
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables
import com.dalvatix.khabriya.utils.isTapable
import com.dalvatix.khabriya.utils.trackFirebase
import java.text.DecimalFormat
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the grid adapter's click target through openVideo, so a tap on a grid item comes back
 * here with that item's index in mListVideosFeed.
 */
class ActivityOtherUserProfile : BaseActivity(),
    OtherProfileVideoAdapter.AdapterClick {

    companion object {
        /**
         * Process-wide copy of the id last shown by any instance of this screen, rewritten in
         * onCreate and onResume; being in the companion, it outlives the activity.
         */
        var userId: String? = null
    }

    /**
     * Id of the profile being shown, read from the "ID" extra; it is reread on every resume so an
     * intent delivered through onNewIntent takes effect.
     */
    var ID: String? = null
    /**
     * Follow state just requested by changeFollowingStatus; set before the request is sent and
     * read by manageFollowingStatus only after the server reports success.
     */
    var isFollowing = false
    /**
     * Last successful profile details, set only inside the profile callback; the follow buttons
     * that read it are wired only after that point.
     */
    lateinit var userProfileResponse: UserProfileDetailsResponse
    lateinit var userProfileVideosResponse: UserProfileVideosResponse
    /**
     * Signed-in user's stored profile, or an empty one for a guest; assigned in onCreate.
     */
    lateinit var profileObj: LoginResponse
    lateinit var rewardsResponse: RewardsResponse
    lateinit var shimmerFrameLayout: ShimmerFrameLayout
    lateinit var ll_appBar: LinearLayout

    /**
     * Backing list of the grid: cleared when page 0 arrives and appended for later pages. The
     * adapter receives this same list, so its indexes match the position openVideo gets.
     */
    var mListVideosFeed: ArrayList<AllVideosItem> = ArrayList()

    var userVideos: ArrayList<AllVideosItem> = ArrayList()
    /**
     * True while a page request started by scrolling is in flight; notifyAdapter sets it back to
     * false, and the scroll listener asks for another page only while it is false.
     */
    var loadingMore: MutableLiveData<Boolean> = MutableLiveData()
    var adapter: OtherProfileVideoAdapter? = null
    /**
     * Zero-based page number sent with each videos request; 0 also means the list is replaced
     * rather than appended.
     */
    var currentPage = 0
    /**
     * When true, back only closes this screen; when false it starts MainActivity in a cleared
     * task. It starts from the "back_handle" extra and is cleared by follow, unfollow and
     * navigation taps.
     */
    var backHandle = false

    /**
     * Last earnings amount as formatted by getReward.
     */
    var dataShow = ""

    /**
     * The pattern keeps at least one integer digit and exactly two decimals, so 3.5 prints as
     * "3.50" and 0 as "0.00". A new formatter is built on each call.
     */
    fun getDecimalFormatTwoDigits(): DecimalFormat {
        return DecimalFormat("######0.00")
    }

    /**
     * Binds views and static listeners. onResume runs after this and does the network loading, so
     * the shimmer and app bar fields must be bound here first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        Log.d("TAG", "onCreateCall: ")
        setContentView(R.layout.activity_other_user_profile)
        trackFirebase(this, "ActivityOtherUserProfile", "ActivityOtherUserProfile")

        shimmerFrameLayout = findViewById(R.id.shimmer) as ShimmerFrameLayout
        ll_appBar = findViewById(R.id.ll_appBar) as LinearLayout

        ID = intent.getStringExtra("ID").toString()
        // The flag is read only when the extra is present; without it backHandle stays false and
        // back leads to MainActivity.
        if (intent.hasExtra("back_handle"))
            backHandle = intent.getBooleanExtra("back_handle", false)
        ActivityOtherUserProfile.userId = ID
        // Builds the two tabs and puts MyVideosFragment in the container; the container only
        // becomes visible if the profile turns out to be the user's own.
        getOwnProfile()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.settingsImg).setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))

        }
        // profileObj is the stored profile when a profile token is stored, else an empty one (a
        // guest). The own-profile check in userProfileData depends on it.
        if (MySharedPreferences.getInstance(this).profileToken != "") {
            profileObj = MySharedPreferences.getInstance().profileData
        } else {
            profileObj = LoginResponse()
        }

        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            startActivity(Intent(this, EditProfile::class.java))
        }

        findViewById<ImageView>(R.id.iv_logout).setOnClickListener {
            // Clears all three local stores, restarts from the splash screen and closes this
            // screen.
            MySharedPreferences.getInstance(this).clear()
            SharedPrefranceHelper(this).clear()
            PrefsUrl(this).clear()
            val i = Intent(this, SplashActivity::class.java)
            startActivity(i)
            finish()
        }

        findViewById<Button>(R.id.btn_refer).setOnClickListener {
            startActivity(Intent(this, ReferralScreen::class.java))
        }
    }

    /**
     * Runs the default back handling first, then either just finishes or opens MainActivity with
     * "from" set to "profile". The clear-task and new-task flags make MainActivity the root of a
     * fresh task.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (backHandle) {
            finish()
        } else {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("from", "profile")
            startActivity(intent)

            finish()
        }

    }

    /**
     * Fetches profile details for id using the stored token and the versioned API, then lays out
     * the screen either for the own profile or for another user's. Called from onResume and again
     * after every successful follow change.
     */
    fun userProfileData(id: String) {
        // Read before the call so it can fill in for a missing location on the own profile.
        val cityName = MySharedPreferences.getInstance(this).city
        val call = RetrofitClient.instance_VERSION!!.userProfileData(
            RetrofitClient.VIDEOS_CURRENT_API_VERSION,
            MySharedPreferences.getInstance(this).profileToken, id
        )!!
        call.enqueue(object : Callback<UserProfileDetailsResponse?> {
            override fun onResponse(
                call: Call<UserProfileDetailsResponse?>,
                response: Response<UserProfileDetailsResponse?>
            ) {
                // Any response, success or error, ends the loading shimmer and reveals the app
                // bar.
                shimmerFrameLayout.stopShimmer()
                shimmerFrameLayout.visibility = View.GONE
                ll_appBar.visibility = View.VISIBLE

                try {
                    if (response.isSuccessful) {
                        // The followers, following and rewards rows get their listeners only when
                        // the body carries a verified flag, true or false; the name passed on is
                        // the display name as text.
                        if (response.body()?.user?.verified != null) {
                            openFollowScreen("${response.body()?.user?.displayName}", id)
                        }
                        // A successful response with no body throws here and ends in the toast
                        // from the catch below.
                        userProfileResponse = response.body()!!
                        if (userProfileResponse.success == true) {
                            // Badge by level for verified users: 0 shows the round verified icon,
                            // 2 the blue tick and 1 the golden mic. Unverified users and any other
                            // level have it hidden.
                            if (userProfileResponse.user?.verified == true && userProfileResponse.user?.level == 0) {
                                findViewById<ImageView>(R.id.iv_verified).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_verified).setImageResource(R.drawable.ic_round_verified_24)
                            } else if (userProfileResponse.user?.verified == true && userProfileResponse.user?.level == 2) {
                                findViewById<ImageView>(R.id.iv_verified).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_verified).setImageResource(R.drawable.ic_blue_tick)
                            } else if (userProfileResponse.user?.verified == true && userProfileResponse.user?.level == 1) {
                                findViewById<ImageView>(R.id.iv_verified).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_verified).setImageResource(R.drawable.golden_mic)
                            } else {
                                findViewById<ImageView>(R.id.iv_verified).visibility = View.GONE
                            }

                            Glide.with(this@ActivityOtherUserProfile).applyDefaultRequestOptions(
                                RequestOptions()
                                    .error(R.drawable.placeholderuser)
                                    .placeholder(R.drawable.placeholderuser)
                            ).load(
                                SharedPrefranceHelper(this@ActivityOtherUserProfile).getValue(
                                    SharedPrefranceHelper.videoAndPicUrl
                                ) + userProfileResponse.user?.avatar
                            ).into(findViewById<RoundishImageView>(R.id.iv_user))

                            // Both ids are turned into strings, so a missing id on either side
                            // compares as "null". A guest's empty profileObj has no id, so every
                            // profile is another user's.
                            if ("${userProfileResponse.user?.id}" == ("${profileObj.data?.id}")) {
                                findViewById<TextView>(R.id.tv_following).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_follow).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_logout).visibility = View.VISIBLE
                                // The own profile falls back to the user name when no display name
                                // is set; other users' profiles always show the display name.
                                if (userProfileResponse.user?.displayName != null) {
                                    findViewById<TextView>(R.id.tvUserName).text =
                                        "${userProfileResponse.user?.displayName}"
                                }else{
                                    findViewById<TextView>(R.id.tvUserName).text = "${userProfileResponse.user?.userName}"
                                }

                                if (userProfileResponse.user?.location != null) {
                                    findViewById<TextView>(R.id.tvLocation).text =
                                        "${userProfileResponse.user?.location}"
                                } else {
                                    findViewById<TextView>(R.id.tvLocation).text = cityName
                                }

                                findViewById<TextView>(R.id.tvAbout).text =
                                    "${userProfileResponse.user!!.about}"
                                findViewById<TextView>(R.id.tvTotalFollowers).text =
                                    "${userProfileResponse.user?.followers}"
                                findViewById<TextView>(R.id.tvTotalFollowing).text =
                                    "${userProfileResponse.user?.followings}"

                                // Rewards fall back to "0". getReward writes the same text from
                                // its own request, so whichever response lands last decides what
                                // is shown.
                                if (userProfileResponse.rewards != null) {
                                    findViewById<TextView>(R.id.tv_rewards).text =
                                        "" + userProfileResponse.rewards
                                } else {
                                    findViewById<TextView>(R.id.tv_rewards).text = "0"
                                }
                                // Own profile: the fragment container and tabs are shown and the
                                // grid is hidden.
                                findViewById<FrameLayout>(R.id.videoViewPager).visibility =
                                    View.VISIBLE
                                findViewById<RecyclerView>(R.id.recyclerViewProfile).visibility = View.GONE
                                findViewById<TabLayout>(R.id.videoTabs).visibility = View.VISIBLE
                                findViewById<Button>(R.id.btn_refer).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_earned).visibility = View.VISIBLE
                                // Stores the full avatar URL, made of the saved media base plus
                                // the avatar path, under the avatar key.
                                SharedPrefranceHelper(this@ActivityOtherUserProfile).setValue(SharedPrefranceHelper.avatar, SharedPrefranceHelper(
                                    this@ActivityOtherUserProfile).getValue(SharedPrefranceHelper.videoAndPicUrl) + userProfileResponse.user?.avatar)
                            } else {
                                // The follow buttons start from the server's isfollowing flag;
                                // manageFollowingStatus later toggles the same pair.
                                if (userProfileResponse.isfollowing == true) {
                                    findViewById<TextView>(R.id.tv_following).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_follow).visibility = View.GONE
                                } else {
                                    findViewById<TextView>(R.id.tv_following).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_follow).visibility = View.VISIBLE
                                }
                                findViewById<Button>(R.id.btn_refer).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_earned).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_logout).visibility = View.GONE
                                findViewById<TextView>(R.id.tvUserName).text = "${userProfileResponse.user?.displayName}"
                                findViewById<TextView>(R.id.tvAbout).text = "${userProfileResponse.user?.about}"
                                findViewById<TextView>(R.id.tvLocation).text = "${userProfileResponse.user?.location}"
                                findViewById<TextView>(R.id.tvTotalFollowers).text =
                                    "${userProfileResponse.user?.followers}"
                                findViewById<TextView>(R.id.tvTotalFollowing).text =
                                    "${userProfileResponse.user?.followings}"
                                // The rewards row is hidden for other users, so its click handler
                                // cannot be reached on their profiles.
                                findViewById<LinearLayout>(R.id.ll_rewards).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.recyclerViewProfile).visibility = View.VISIBLE
                                findViewById<FrameLayout>(R.id.videoViewPager).visibility = View.GONE
                                findViewById<TabLayout>(R.id.videoTabs).visibility = View.GONE
                                // This reloads the first page of the viewed user's published
                                // videos.
                                currentPage = 0
                                userProfileVideoData(id, true)
                                // Follow taps are wired only here, once userProfileResponse holds
                                // this user's id, which changeFollowingStatus sends.
                                getFollow()
                            }
                        }
                    } else {
                        // A non-2xx reply shows the parsed server message in a long toast.
                        val error = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            }

            // Only logs the failure.
            override fun onFailure(call: Call<UserProfileDetailsResponse?>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Requests page currentPage of the given user's videos, sending ispublished as given, and
     * appends them to the grid for anyone but the signed-in user. Callers set currentPage before
     * calling.
     */
    fun userProfileVideoData(id: String, ispublished: Boolean) {
        val call = RetrofitClient.instance_VERSION!!.userProfileVideosData(
            RetrofitClient.VIDEOS_CURRENT_API_VERSION,
            MySharedPreferences.getInstance(this).profileToken, id, ispublished, currentPage
        )!!
        call.enqueue(object : Callback<UserProfileVideosResponse?> {
            override fun onResponse(
                call: Call<UserProfileVideosResponse?>,
                response: Response<UserProfileVideosResponse?>
            ) {
                shimmerFrameLayout.stopShimmer()
                shimmerFrameLayout.visibility = View.GONE
                ll_appBar.visibility = View.VISIBLE

                try {
                    if (response.isSuccessful) {
                        // Page 0 replaces the list and later pages append. Example: after page 0
                        // brings 12 items, page 1 adds its items after index 11.
                        if (currentPage == 0) {
                            mListVideosFeed.clear()
                        }
                        userProfileVideosResponse = response.body()!!
                        if (userProfileVideosResponse.success == true) {
                            // Compares the requested id with the signed-in id as text, the same
                            // check userProfileData uses, so the own profile's videos never enter
                            // this grid.
                            if (id != ("${profileObj.data?.id}")) {
                                findViewById<RecyclerView>(R.id.recyclerViewProfile).visibility =
                                    View.VISIBLE
                                findViewById<FrameLayout>(R.id.videoViewPager).visibility =
                                    View.GONE
                                findViewById<TabLayout>(R.id.videoTabs).visibility = View.GONE
                                for (item in userProfileVideosResponse.videos!!) {
                                    // Null entries in the page are dropped.
                                    item?.let { it1 -> mListVideosFeed.add(it1) }
                                }
                                // Hands the list to the adapter and clears loadingMore, which lets
                                // the next page be requested.
                                notifyAdapter()

                            }
                        }
                    } else {
                        val error = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<UserProfileVideosResponse?>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Fetches the signed-in user's reward totals with the stored token and fills the points and
     * earned texts; the response is also kept in rewardsResponse.
     */
    fun getReward() {
        val rewards = RetrofitClient.instance_VERSION!!.getRewards(
            RetrofitClient.VIDEOS_CURRENT_API_VERSION,
            MySharedPreferences.getInstance(this).profileToken
        )!!
        rewards.enqueue(object : Callback<RewardsResponse?> {
            override fun onResponse(
                call: Call<RewardsResponse?>,
                response: Response<RewardsResponse?>
            ) {
                try {
                    if (response.isSuccessful) {
                        rewardsResponse = response.body()!!
                        if (rewardsResponse.success == true) {
                            // Points go into the same text that userProfileData fills from its
                            // rewards field.
                            findViewById<TextView>(R.id.tv_rewards).text =
                                "${rewardsResponse.data?.points}"
                            // Two-decimal formatting, so an amount of 3.5 becomes "3.50". The text
                            // is the label string, a space, that amount, then a period and a
                            // newline.
                            dataShow = getDecimalFormatTwoDigits().format(rewardsResponse.data?.amount)
                            findViewById<TextView>(R.id.tv_earned).text =
                                getString(R.string.current_earned_amounr) + " " + dataShow + ".\n"
                        } else {
                            findViewById<TextView>(R.id.tv_rewards).text = "0"
                        }
                    } else {
                        val error = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<RewardsResponse?>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Wires the follow and unfollow buttons: following is sent at once, while unfollowing asks for
     * confirmation first. A tap counts only when isTapable() returns true, and each counted tap
     * clears backHandle.
     */
    fun getFollow() {
        findViewById<TextView>(R.id.tv_follow)?.setOnClickListener(View.OnClickListener {
            if (isTapable()) {
                backHandle = false
                changeFollowingStatus(true)
            }
        })
        findViewById<TextView>(R.id.tv_following)?.setOnClickListener(View.OnClickListener {
            if (isTapable()) {
                backHandle = false
                showUnfollowDialog()
            }
        })
    }

    /**
     * Sends the followers and following rows to FollowScreen with the name, the profile id and a
     * "from" of "Follow" or "Following", and the rewards row to CongratulationScreen. Each profile
     * reload sets these listeners again.
     */
    fun openFollowScreen(userName: String, id: String) {
        findViewById<LinearLayout>(R.id.ll_followers).setOnClickListener {
            backHandle = false
            startActivity(Intent(this, FollowScreen::class.java).putExtra("userName", userName).putExtra("id",id).putExtra("from", "Follow"))
        }
        findViewById<LinearLayout>(R.id.ll_following).setOnClickListener {
            backHandle = false
            startActivity(Intent(this, FollowScreen::class.java).putExtra("userName", userName).putExtra("id",id).putExtra("from", "Following"))
        }
        // This reads rewardsResponse, which is set only once getReward has succeeded. A tap before
        // that does nothing.
        findViewById<LinearLayout>(R.id.ll_rewards).setOnClickListener {
            if (!::rewardsResponse.isInitialized) return@setOnClickListener
            backHandle = false
            val intent = Intent(this, CongratulationScreen::class.java)
                .putExtra("rewards", "${rewardsResponse.data?.points}")
                .putExtra("amount", "${rewardsResponse.data?.amount}")
                .putExtra("withdrawal_amount", rewardsResponse.data?.withdrawal_amount)
                .putExtra("withdrawal_points", rewardsResponse.data?.withdrawal_points)
                .putExtra("fee", rewardsResponse.data?.fee)
            startActivity(intent)
        }
    }

    /**
     * No does nothing and the dialog can be cancelled; only Yes sends the unfollow.
     */
    private fun showUnfollowDialog() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.unfollow_user_message)).setCancelable(true)
            .setNegativeButton(
                getString(R.string.no)
            ) { dialog: DialogInterface?, id: Int -> }
            .setPositiveButton(
                getString(R.string.yes)
            ) { dialog: DialogInterface?, id: Int ->
                changeFollowingStatus(
                    false
                )
            }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Posts the follow or unfollow for the shown user's id, taken from the last profile response.
     * On success it sets the two buttons from isFollowing, then reloads the profile, which
     * refreshes the counts and restarts the video grid at page 0.
     */
    private fun changeFollowingStatus(status: Boolean) {
        isFollowing = status
        val `object` = JsonObject()
        // The id is sent as text and the status as a JSON boolean.
        `object`.addProperty("follower_id", "${userProfileResponse.user?.id}")
        `object`.addProperty("follow", status)

        val call = RetrofitClient.instance_VERSION!!.changeFollowingStatus(`object`)!!
        call.enqueue(object : Callback<BaseModel?> {
            override fun onResponse(call: Call<BaseModel?>, response: Response<BaseModel?>) {
                try {
                    if (response.isSuccessful) {
                        val apiResponse = response.body()!!
                        // A 2xx body whose success is false leaves the buttons as they were.
                        if (apiResponse.success) {
                            manageFollowingStatus()

                            // Reloads with ID, the id read from the intent, rather than with the
                            // id that was sent.
                            ID?.let { userProfileData(it) }
                        }
                    } else {
                        val error = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(
                            this@ActivityOtherUserProfile,
                            error.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@ActivityOtherUserProfile, e.message, Toast.LENGTH_LONG)
                        .show()
                }
            }

            override fun onFailure(call: Call<BaseModel?>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Shows exactly one of the two buttons, matching isFollowing.
     */
    private fun manageFollowingStatus() {
        if (isFollowing) {
            findViewById<TextView>(R.id.tv_following).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_follow).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_following).visibility = View.GONE
            findViewById<TextView>(R.id.tv_follow).visibility = View.VISIBLE
        }
    }

    /**
     * Adds the My videos and drafts tabs, selects the first and loads MyVideosFragment into the
     * container; the listener swaps fragments on later tab changes. Only onCreate calls it, so the
     * tabs are added once.
     */
    fun getOwnProfile() {
        findViewById<TabLayout>(R.id.videoTabs).addTab(
            findViewById<TabLayout>(R.id.videoTabs).newTab().setText(getString(R.string.my_videos))
        )
        findViewById<TabLayout>(R.id.videoTabs).addTab(
            findViewById<TabLayout>(R.id.videoTabs).newTab()
                .setText(getString(R.string.draft_video))
        )

        // Tab 0 is selected before the listener is attached, so the first fragment comes only from
        // the transaction below.
        findViewById<TabLayout>(R.id.videoTabs)!!.selectTab(findViewById<TabLayout>(R.id.videoTabs)!!.getTabAt(0))
        supportFragmentManager!!.beginTransaction().replace(R.id.videoViewPager, MyVideosFragment())
            .commit()

        findViewById<TabLayout>(R.id.videoTabs)!!.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Each tab change builds a new fragment instance; positions other than 0 and 1 are
                // ignored.
                when (tab.position) {
                    0 -> moveToFragment(MyVideosFragment())
                    1 -> moveToFragment(SavedVideosFragment())
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Replaces whatever sits in the container without adding to the back stack, so back does not
     * step through tabs.
     */
    private fun moveToFragment(fragment: Fragment) {
        supportFragmentManager!!.beginTransaction().replace(R.id.videoViewPager, fragment).commit()
    }


    /**
     * Three-column grid bound to mListVideosFeed itself, with this activity as click target; each
     * call builds a fresh adapter.
     */
    fun setAdapter() {
        findViewById<RecyclerView>(R.id.recyclerViewProfile).layoutManager =
            GridLayoutManager(this, 3)
        adapter = OtherProfileVideoAdapter(
            this,
            mListVideosFeed,
            this
        )
        findViewById<RecyclerView>(R.id.recyclerViewProfile).adapter = adapter
    }

    /**
     * Links loadingMore to the shimmer, adds the paging listener and then sets the adapter. It
     * runs on every resume.
     */
    private fun initScrollListener() {
        try {
            loadingMore.observe(this, { loadMore: Boolean ->
                if (loadMore) {
                    // The shimmer shows only while the first page loads; later pages load without
                    // it.
                    if (currentPage == 0) {
                        shimmerFrameLayout.startShimmer()
                        shimmerFrameLayout.visibility = View.VISIBLE
                    } else {
                        shimmerFrameLayout.stopShimmer()
                        shimmerFrameLayout.visibility = View.GONE
                    }
                } else {
                    shimmerFrameLayout.stopShimmer()
                    shimmerFrameLayout.visibility = View.GONE
                }
            })

            findViewById<RecyclerView>(R.id.recyclerViewProfile).addOnScrollListener(
                object :
                    RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        try {
                            val layoutManager = recyclerView.layoutManager as GridLayoutManager?
                            if (MyApp.hasNetwork(this@ActivityOtherUserProfile)) {
                                if (!loadingMore.value!! && mListVideosFeed.isNotEmpty()) {
                                    // Fires when the last item is fully visible. Example: with 12
                                    // items, position 11 in view moves currentPage from 0 to 1 and
                                    // requests page 1.
                                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == mListVideosFeed.size - 1) {
                                        //bottom of list!
                                        currentPage++
                                        ID?.let { userProfileVideoData(it, true) }
                                        // Marks a request in flight so later scroll events do not
                                        // ask again until notifyAdapter resets it.
                                        loadingMore.setValue(true)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("CRASH", "132 Fragment home ==== CRASH ==== \n $e")
                        }
                    }
                })
            setAdapter()
        } catch (e: Exception) {
            Log.e("CRASH", "134 Fragment home ==== CRASH ==== \n $e")
        }
    }

    /**
     * Passes the list to the adapter when one exists and clears loadingMore; any exception is
     * swallowed.
     */
    fun notifyAdapter() {
        try {
            if (adapter != null) {
                adapter!!.notifyAdapter(mListVideosFeed)
            }
            loadingMore.value = false
        } catch (e: Exception) {
        }
    }

    /**
     * Opens the tapped video in SingleVideoPlayList, passing the whole list as JSON and the index
     * as text.
     */
    override fun openVideo(position: Int) {
        // A file id of "101" marks a video that is still being processed
        if (mListVideosFeed[position].fileId != null) {
            val fileId = mListVideosFeed[position].fileId
            if ("101" == fileId) {
                androidx.appcompat.app.AlertDialog.Builder(this)
                    .setMessage(getString(R.string.video_processed))
                    .setNegativeButton(getString(R.string.ok)) { dialog: DialogInterface, which: Int ->
                        dialog.dismiss()
                    }
                    .show()
                return
            }
        }

        // The shown user's display name goes along as "username".
        val intent = Intent(this, SingleVideoPlayList::class.java)
            .putExtra("allVideoList", Gson().toJson(mListVideosFeed))
            .putExtra("position", "" + position)
            .putExtra("username", userProfileResponse.user?.displayName)

        startActivity(intent)
    }

    /**
     * Restarts the shimmer and reloads everything for the id in the current intent: profile
     * details, the paging setup and rewards all run again on each return to this screen.
     */
    override fun onResume() {
        super.onResume()
        Log.d("TAG", "onResumeCall: ")
        Variables.screenUpdate = false
        shimmerFrameLayout.startShimmer()
        shimmerFrameLayout.visibility = View.VISIBLE

        // Rereads the extra so an intent stored by onNewIntent is used.
        ID = intent.getStringExtra("ID").toString()
        Log.d("ID", "onResume: $ID")
        ActivityOtherUserProfile.userId = ID
        ActivityOtherUserProfile.userId?.let { userProfileData(it) }
        initScrollListener()
        getReward()
    }


    /**
     * Stops the animation while the screen is hidden; onResume starts it again.
     */
    override fun onPause() {
        shimmerFrameLayout.stopShimmer()
        super.onPause()
    }

    /**
     * Stores the new intent so the next onResume reads its ID; nothing reloads here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }


}
