/*
 * Plays a swipeable list of videos passed in as JSON through the launching intent, and offers
 * edit, delete, like, share, copy-link and report actions on them. onCreate decodes the list,
 * hands it to Home_Adapter inside a ViewPager2 that Kohii manages, and jumps to the requested
 * start page. Page scrolls copy the visible item's fields into the lateinit properties that the
 * edit and delete actions read later. Two bottom sheets, report and then reason, are switched by
 * posting state changes onto their views. Delete, like and report requests go out asynchronously
 * through RetrofitClient, using the profile token from MySharedPreferences.
 */
package com.dalvatix.khabriya.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.exoplayer2.Player
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.adapters.Home_Adapter
import com.dalvatix.khabriya.adapters.SingleReasonAdapter
import com.dalvatix.khabriya.fragments.home.KohiiProvider
import com.dalvatix.khabriya.fragments.home.PlayerViewHolder
import com.dalvatix.khabriya.models.AllVideosItem
import com.dalvatix.khabriya.models.LikePostResponse
import com.dalvatix.khabriya.models.NotiVidResponse
import com.dalvatix.khabriya.models.ReportVideoResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.showToast

import java.lang.reflect.Type

import kohii.v1.core.MemoryMode
import kohii.v1.exoplayer.Kohii

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SingleVideoPlayList : BaseActivity(), Player.EventListener {
    private var adapter: Home_Adapter? = null
    private lateinit var btm_report: BottomSheetBehavior<LinearLayout>
    private lateinit var btm_reason: BottomSheetBehavior<LinearLayout>
    lateinit var kohii: Kohii

    /**
     * Details of the video now on screen. code is first set in Set_Adapter, and all of them are
     * refreshed on each onPageScrolled, so reading title or the others before the first scroll
     * callback throws UninitializedPropertyAccessException.
     */
    lateinit var code : String
    lateinit var title : String
    lateinit var description : String
    lateinit var tags : String
    lateinit var category : String
    lateinit var language : String
    lateinit var published : String
    lateinit var url : String

    /**
     * Replaced in onCreate by the list decoded from the "allVideoList" extra; the page callback
     * indexes into it by page position.
     */
    var data_list = ArrayList<AllVideosItem>()
    var layoutManager: LinearLayoutManager? = null
    var ll_btm_report: LinearLayout? = null
    var ll_btm_reason: LinearLayout? = null
    var is_user_stop_video = false
    /**
     * Start page, sent by the caller as a string extra and parsed in onCreate.
     */
    var position: Int=0
    /**
     * Owner name from the intent, compared with the signed-in user's display name to decide
     * whether the edit/delete menu is shown.
     */
    var username: String? = null

    /**
     * adapter is null when the decoded list was empty, and then this is a no-op; the same holds in
     * onPause.
     */
    override fun onStop() {
        super.onStop()
        adapter?.stopPlayer()
    }
    override fun onPause() {
        super.onPause()
        adapter?.stopPlayer()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        Utilities.changeStatusBarColor(this@SingleVideoPlayList)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_video_play_list)
        Utilities.changeStatusBarBlackColor(this@SingleVideoPlayList)
        ll_btm_report = findViewById(R.id.ll_btm_report)
        ll_btm_reason = findViewById(R.id.ll_btm_reason)
        // BottomSheetBehavior.from needs a view whose layout params carry a BottomSheetBehavior,
        // as inside a CoordinatorLayout, and throws IllegalArgumentException otherwise.
        btm_report = BottomSheetBehavior.from(ll_btm_report!!)
        btm_reason = BottomSheetBehavior.from(ll_btm_reason!!)
        kohii = KohiiProvider.get(this)
        // Registering the activity and adding the ViewPager2 as a bucket lets Kohii bind and
        // release players for the pages inside that container.
        val manager = kohii.register(this, MemoryMode.HIGH)
        manager.addBucket(findViewById<ViewPager2>(R.id.recylerview))
        // Both sheets are hidden before any content is loaded, so the open and close methods start
        // from STATE_HIDDEN.
        btmBehavior()
        if (intent != null) {
            // The !! throws if the extra is missing, and toInt throws NumberFormatException if it
            // is not a whole number.
            position = intent.getStringExtra("position")!!.toInt()
            val videoListJson = intent.getStringExtra("allVideoList")
            username = intent.getStringExtra("username")

            Log.d("position", "onCreate: $position $username")

            // The anonymous TypeToken subclass keeps the generic ArrayList<AllVideosItem> type at
            // runtime, so Gson builds typed items instead of maps.
            val token: Type = object : TypeToken<ArrayList<AllVideosItem?>?>() {}.getType()
             data_list= Gson().fromJson(videoListJson,token)
            Log.d("dataList", "onCreate: $data_list")
            // With an empty list no adapter is created, the progress bar stays visible and the
            // player-stopping calls in onPause and onStop do nothing.
            if (data_list.isNotEmpty())
                Set_Adapter(position,data_list)
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
          finish()
        }
        // The comparison is case-sensitive. The !! throws if the stored profile has no data
        // object.
        if (username.equals(MySharedPreferences.getInstance(this@SingleVideoPlayList).profileData.data!!.displayName)){
            findViewById<ImageView>(R.id.iv_more).visibility=View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.iv_more).visibility=View.GONE
        }

        // The listener is set even when the icon is hidden; a GONE view cannot receive clicks.
        findViewById<ImageView>(R.id.iv_more).setOnClickListener {
           openDialog()
        }

        findViewById<ViewPager2>(R.id.recylerview).registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback(){
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                Log.d("TAG", "onPageScrolled: $position")

                // Keep the details of the visible video for the edit screen
                code = data_list[position].code.toString()
                title = data_list[position].title.toString()
                description = data_list[position].description.toString()
                tags = data_list[position].tags.toString()
                category = data_list[position].category.toString()
                language = data_list[position].language.toString()
                published = data_list[position].published.toString()
                url = data_list[position].url.toString()


            }
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.e("Selected_Page" , position.toString())
                Log.d("code", "onPageSelected: $code")
            }
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                Log.d("TAG", "onPageScrollStateChanged: $state")
            }
        })
    }

    /**
     * Builds a small popup anchored at the top-end corner, shifted by x=40 and y=90 in window
     * layout units. The transparent window background lets the more_item layout draw its own
     * shape.
     */
    fun openDialog(){
        val dialog = Dialog(this@SingleVideoPlayList)
        dialog.setContentView(R.layout.more_item)
        val window: Window = dialog.getWindow()!!
        val wlp: WindowManager.LayoutParams = window.getAttributes()
        wlp.gravity = Gravity.TOP or Gravity.END
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.y= 90
        wlp.x= 40

        window.attributes = wlp
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        // The views are looked up on the dialog, after setContentView, because they belong to the
        // more_item layout, not the activity.
        val editVideo = dialog.findViewById<TextView>(R.id.txtEdit)
        val deleteVideo = dialog.findViewById<TextView>(R.id.txtDelete)
        editVideo.setOnClickListener {
            dialog.dismiss()

            Log.e("code:", "" + code)
            if (code != null) {
                // Passes the fields captured from the page currently shown, so the edit screen
                // opens the video the user is looking at.
                val intent = Intent(this, EditVideoScreen::class.java)


                intent.putExtra("videoCode", code)
                intent.putExtra("title", title)
                intent.putExtra("description", description)
                intent.putExtra("tags", tags)
                intent.putExtra("category", category)
                intent.putExtra("language", language)
                intent.putExtra("published", published)
                intent.putExtra("url", url)
                startActivity(intent)
                // Finishing removes this player, so going back from the edit screen does not
                // return here.
                finish()


            }
        }

        // Deletion is not done directly; it waits for the user to confirm in AskOption's dialog.
        deleteVideo.setOnClickListener {
            AskOption().show()

        }
    }
    /**
     * Builds, but does not show, a confirm dialog. The positive button deletes the video whose
     * code is currently held, and both buttons dismiss it.
     */
    private fun AskOption() : AlertDialog {
       var myQuittingDialogBox: AlertDialog = AlertDialog.Builder(this) //set message, title, and icon
            .setTitle(getString(R.string.delete))
           .setMessage(getString(R.string.do_you_really_want_to_delete))
           .setIcon(R.drawable.ic_round_delete_forever_24)
            .setPositiveButton(getString(R.string.delete),
                DialogInterface.OnClickListener { dialog, whichButton ->
                    callApiToDeleteVideo()
                      dialog.dismiss()
                }) //setPositiveButton
           .setNegativeButton(getString(R.string.cancel),
               DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }) //setNegativeButton
            .create()
        return myQuittingDialogBox
    }

    /**
     * Both sheets are made hideable so that STATE_HIDDEN is allowed. The open methods later set
     * isHideable false so an open sheet cannot be swiped away.
     */
    fun btmBehavior() {
        btm_report.isHideable = true
        btm_reason.isHideable = true
        btm_report.state = BottomSheetBehavior.STATE_HIDDEN
        btm_reason.state = BottomSheetBehavior.STATE_HIDDEN
    }
    /**
     * The other user's id travels under the key "ID".
     */
    fun openProfile(id: String) {
        startActivity(Intent(this@SingleVideoPlayList, ActivityOtherUserProfile::class.java).putExtra("ID",id))

    }
    /**
     * Deletes the video identified by code, which is the page shown at the time of the call, not
     * necessarily when the menu was opened.
     */
    fun callApiToDeleteVideo(){

        val sharedPreference = MySharedPreferences.getInstance(this@SingleVideoPlayList)
        val token: String = sharedPreference.profileToken

        val call = RetrofitClient.getInstance_VERSION()!!
            .deleteVideo(
                token,
                RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                code)

        call?.enqueue(object : Callback<NotiVidResponse> {
            override fun onResponse(
                call: Call<NotiVidResponse>,
                response: Response<NotiVidResponse>
            ) {
                try {

                    // The screen closes only for an HTTP success whose body says success == true.
                    // Any other response leaves it open with no message.
                    if (response.isSuccessful) {
                        // An empty body makes !! throw NullPointerException, which the catch turns
                        // into the upload_failed toast.
                        if (response.body()!!.success==true) {
                            finish()
                        }
                    }
                    Log.d("uploadVideoResponse", "onResponse: ${response.body()}")
                } catch (e: Exception) {
                    showToast(this@SingleVideoPlayList,getString(R.string.upload_failed))
                }

            }

            // A network failure only prints to standard output; the user sees nothing.
            override fun onFailure(call: Call<NotiVidResponse>, t: Throwable) {
                print("error")
            }
        })
    }
    /**
     * Creates the adapter over the decoded list and routes each item click by the id of the
     * clicked view.
     */
    fun Set_Adapter(position: Int, data_list: ArrayList<AllVideosItem>) {

        layoutManager = LinearLayoutManager(this)
        adapter = Home_Adapter(kohii,this@SingleVideoPlayList, data_list, object : PlayerViewHolder.OnItemClickListener {
            override fun onItemClick(positon: Int, item: AllVideosItem?, view: View?) {
                when (view?.id) {
                    R.id.ivUserImage -> {
                        openProfile(item?.userId.toString())
                    }
                    R.id.txtUserName -> {
                        findViewById<TextView>(R.id.txtUserName).text=username
                        openProfile(item?.userId.toString())
                    }
                    // like sends choice "0" and iv_unlike sends "1". The icon swap happens before the
                    // server replies and is not reverted if the call fails.
                    R.id.like -> {
                        findViewById<AppCompatImageView>(R.id.iv_unlike).visibility=View.VISIBLE
                        findViewById<AppCompatImageView>(R.id.like).visibility=View.GONE
                        likeVideos(item?.id.toString(), "0")
                    }
                    R.id.iv_unlike -> {
                        findViewById<AppCompatImageView>(R.id.iv_unlike).visibility=View.GONE
                        findViewById<AppCompatImageView>(R.id.like).visibility=View.VISIBLE
                        likeVideos(item?.id.toString(), "1")
                    }
                    R.id.ivShare -> {
                        // The shared text carries a link built from the item's code.
                        shareWhatsApp(this@SingleVideoPlayList," http://newsapp.example/video/"+item?.code)
                    }
                    // The !! throws if the item or its code is null.
                    R.id.ivMore -> openReportPage(item?.id.toString(),item?.code!!)
                }

            }
        })
        // Stable ids take effect only if Home_Adapter returns a distinct getItemId per item; they
        // must be set before the adapter is attached.
        adapter!!.setHasStableIds(true)
        findViewById<ViewPager2>(R.id.recylerview).adapter = adapter
        // Setting code here lets edit and delete work even before any page callback has run.
        code = data_list[position].code.toString()
        // smoothScroll is true, so the pager animates to the start page.
        findViewById<ViewPager2>(R.id.recylerview).setCurrentItem(position,true)
        findViewById<ProgressBar>(R.id.p_bar).visibility=View.GONE
    }

    /**
     * The state change is posted to the sheet view, so it runs after the current layout pass.
     * isHideable is cleared so the open sheet cannot be dragged closed.
     */
    fun openReportPage(videoId: String,code: String) {
        if (btm_report.state == BottomSheetBehavior.STATE_HIDDEN) {
            ll_btm_report!!.post {
                btm_report.isHideable = false
                btm_report.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        // Listeners are set again on every call, so they capture this call's videoId and code and
        // replace the earlier ones.
        findViewById<TextView>(R.id.tv_report).setOnClickListener {  openReasonPage(videoId,code) }
        findViewById<TextView>(R.id.tv_copyLink).setOnClickListener { copyToClipboard(" http://newsapp.example/video/"+code) }
        findViewById<TextView>(R.id.tv_shareTo).setOnClickListener { shareIt(" http://newsapp.example/video/"+code) }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { closeReportPage() }
        findViewById<ImageView>(R.id.iv_down_report).setOnClickListener { closeReportPage() }
    }
    /**
     * Hideable is restored first, because STATE_HIDDEN is not accepted while isHideable is false.
     */
    fun closeReportPage() {
        if (btm_report.state != BottomSheetBehavior.STATE_HIDDEN) {
            ll_btm_report!!.post {
                btm_report.isHideable = true
                btm_report.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }
    /**
     * Switches from the report sheet to the reason sheet only when report is collapsed and reason
     * is hidden. Report is hidden, reason is expanded and the reason list is filled, all in one
     * posted block.
     */
    fun openReasonPage(videoId: String,code: String) {
        if (btm_report.state == BottomSheetBehavior.STATE_COLLAPSED) {
            if (btm_reason.state == BottomSheetBehavior.STATE_HIDDEN) {
                ll_btm_reason!!.post {
                    btm_report.isHideable = true
                    btm_report.state = BottomSheetBehavior.STATE_HIDDEN
                    btm_reason.isHideable = false
                    btm_reason.state = BottomSheetBehavior.STATE_EXPANDED
                    openDialog(this,videoId)
                }
            }
        }
        // Cancel and the down arrow both close the reason sheet and reopen the report sheet for
        // the same video.
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            closeReasonPage()
            openReportPage(videoId, code)
        }

        findViewById<ImageView>(R.id.iv_down_reason).setOnClickListener {
            closeReasonPage()
            openReportPage(videoId, code)
        }
    }

    fun closeReasonPage() {
        if (btm_reason.state != BottomSheetBehavior.STATE_HIDDEN) {
            ll_btm_reason!!.post {
                btm_reason.isHideable = true
                btm_reason.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    /**
     * Copies each entry of RetrofitClient.REASON into a new list and shows it vertically. The
     * adapter gets the video id and this activity along with the reasons.
     */
    private fun openDialog(context: Context, videoId: String) {
        findViewById<RecyclerView>(R.id.rv_Reason).setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        val list: MutableList<String> =
            java.util.ArrayList()
        for (s in RetrofitClient.REASON) {
            list.add(s)
        }

        findViewById<RecyclerView>(R.id.rv_Reason).setAdapter(SingleReasonAdapter(list, videoId, this@SingleVideoPlayList))

    }

    /**
     * Sends the link as plain text with the app name as subject. No chooser is forced, and no
     * ActivityNotFoundException is caught here.
     */
    private fun shareIt(link: String) {
        val share = Intent(Intent.ACTION_SEND)
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_SUBJECT, "NewsApp")
        share.putExtra(Intent.EXTRA_TEXT, link)
        share.type = "text/plain"
        startActivity(share)
    }

    /**
     * The clip label is "url". A toast confirms the copy.
     */
    fun copyToClipboard(copyText: String?) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText("url", copyText)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, getString(R.string.copy_link), Toast.LENGTH_SHORT).show()
    }

    /**
     * Reports the video with the chosen reason. The call passes the API version before the token,
     * unlike deleteVideo, which passes the token first.
     */
    fun reasonVideo(reason: String, videoId: String) {

        val call: Call<ReportVideoResponse> = RetrofitClient.getInstance_VERSION()!!
            .reportVideo(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION, MySharedPreferences.getInstance(this@SingleVideoPlayList).profileToken,
                videoId,
                reason
            )
        call.enqueue(object : Callback<ReportVideoResponse> {
            override fun onResponse(
                call: Call<ReportVideoResponse>,
                response: Response<ReportVideoResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        val reportResponse = response.body()
                        // Nothing visible happens on success; only a body whose success is not
                        // true shows the "Failed" toast.
                        if (reportResponse?.success == true) {

                        } else {
                            Toast.makeText(
                                this@SingleVideoPlayList,
                                "Failed",
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ReportVideoResponse>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * setPackage limits the send to that one app package. If that package is not installed,
     * startActivity throws ActivityNotFoundException, which is caught below. The message is the
     * invite text, the link and a store link.
     */
    fun shareWhatsApp(mContext: Activity, message: String) {
        val smsBody = "Hey! I found this video on NewsApp app: $message"+"\n\nDownload NewsApp app on your phone for free to read lastest news in your language. Click to Download\nhttps://play.google.com/store/apps/details?id=com.dalvatix.khabriya"
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/html"
        intent.setPackage("com.whatsapp")
        intent.putExtra(Intent.EXTRA_TEXT, smsBody)
        try {
            mContext.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // WhatsApp is not installed
            Toast.makeText(
                mContext,
                getString(R.string.whatsapp_not_installed), Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Sends a like choice for the video and, on success, writes the returned liked count into
     * tv_totalLike.
     */
    private fun likeVideos(videoId: String, choice: String) {

        val call: Call<LikePostResponse> = RetrofitClient.getInstance_VERSION()!!
            .likePost(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION, MySharedPreferences.getInstance(this@SingleVideoPlayList).profileToken,
                videoId,
                choice
            )
        // The callback runs on the main thread, so it can update the TextView directly.
        call.enqueue(object : Callback<LikePostResponse> {
            override fun onResponse(
                call: Call<LikePostResponse>, response: Response<LikePostResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        val likeResponse = response.body()
                        if (likeResponse != null && likeResponse.success == true) {
                            // A null liked becomes the text "null", which this compares
                            // against; that case shows 0.
                            if (likeResponse.data?.liked.toString() != "null") {
                                if (likeResponse.data?.liked.toString() != null) {
                                    findViewById<TextView>(R.id.tv_totalLike).setText(
                                        likeResponse.data?.liked.toString()
                                    )
                                } else {
                                    findViewById<TextView>(R.id.tv_totalLike).setText("0")
                                }
                            } else {
                                findViewById<TextView>(R.id.tv_totalLike).setText("0")
                            }
                        } else {
                            // Shown when the body is null or success is not true. Responses that
                            // are not HTTP 2xx get no message at all.
                            Toast.makeText(
                                this@SingleVideoPlayList,
                                "Failed",
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Network failures are only printed; the icon already swapped in the click handler
            // stays as it is.
            override fun onFailure(call: Call<LikePostResponse>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
