/*
 * Shows a vertically paged video feed, loads it page by page from the server, and handles likes,
 * profile opening, sharing, reporting and follow changes for its items. A stored profile token
 * decides the feed request: an empty token uses the public feed, any other token uses the feed
 * request that sends it. onViewCreated binds the views and the player manager, onResume starts the
 * first load, and paging or pull-to-refresh start later loads. Each successful reply is merged
 * into one shared list with placeholder items between videos, and the list is handed to the
 * adapter. Item taps come back through one listener, which sends guests to the login screen and
 * otherwise likes, shares or opens the report and reason bottom sheets.
 */
package com.dalvatix.khabriya.fragments

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonObject
import com.dalvatix.khabriya.MyApp
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile
import com.dalvatix.khabriya.activity.LoginScreen
import com.dalvatix.khabriya.adapters.ReasonAdapter
import com.dalvatix.khabriya.fragments.home.HomeAdapter
import com.dalvatix.khabriya.fragments.home.HomeFragment
import com.dalvatix.khabriya.fragments.home.KohiiProvider
import com.dalvatix.khabriya.fragments.home.PlayerViewHolder
import com.dalvatix.khabriya.models.AllVideosItem
import com.dalvatix.khabriya.models.AllVideosResponse
import com.dalvatix.khabriya.models.BaseModel
import com.dalvatix.khabriya.models.LikePostResponse
import com.dalvatix.khabriya.models.LoginResponse
import com.dalvatix.khabriya.models.ReportVideoResponse
import com.dalvatix.khabriya.models.ViewsVideoResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities
import kohii.v1.core.MemoryMode
import kohii.v1.exoplayer.Kohii
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps all feed state in fields: the list the pager shows, the next page index, and the two
 * bottom sheets. Most fields are lateinit and set only in onViewCreated, so every method here
 * assumes the view has been created before it runs.
 */
@Suppress("LocalVariableName")
class GeneralFragment : Fragment(R.layout.fragment_news) {

    /**
     * Shared player manager from KohiiProvider. The fragment registers itself with it and adds the
     * pager as a bucket, and the same instance is passed to HomeAdapter.
     */
    lateinit var kohii: Kohii

    lateinit var swRefresh_fragment: SwipeRefreshLayout
    /**
     * Read once in onViewCreated from Settings.Secure and sent with every view-count request in
     * getViews.
     */
    lateinit var android_id: String
    var is_user_stop_video: Boolean = false

    lateinit var tv_report: TextView
    lateinit var tv_copyLink: TextView
    lateinit var tv_shareTo: TextView
    lateinit var tv_cancel: TextView
    lateinit var rv_Reason: RecyclerView
    lateinit var btn_cancel: TextView
    /**
     * Nullable, but it is set in onViewCreated and then dereferenced with !!, so the layout must
     * contain this view.
     */
    var ll_btm_report: LinearLayout? = null
    var ll_btm_reason: LinearLayout? = null
    lateinit var iv_top: ImageView
    lateinit var iv_down_report: ImageView
    lateinit var iv_down_reason: ImageView
    /**
     * Behaviors of the report and reason sheets. btmBehavior starts both hidden, and the open and
     * close methods move each one between hidden and collapsed or expanded.
     */
    private lateinit var btm_report: BottomSheetBehavior<LinearLayout>
    private lateinit var btm_reason: BottomSheetBehavior<LinearLayout>

    lateinit var pager: ViewPager2
    lateinit var shimmerFrameLayout: ShimmerFrameLayout
    lateinit var adapter: HomeAdapter
    /**
     * Sent as the category argument in both feed requests.
     */
    var type: String = "General"
    /**
     * Index of the page to request next. Refresh sets it to 0, and the pager adds one each time
     * the selected page is near the end.
     */
    var currentPagination = 0
    var layoutManager: LinearLayoutManager? = null
    /**
     * The items the pager shows, in display order, with placeholders mixed in among the videos.
     * Pager positions and the position given to changeFollowingStatus both index this list,
     * placeholders included.
     */
    var data_list: ArrayList<AllVideosItem> = arrayListOf()
    /**
     * Assigned only when a token is stored, so reading it while the user is a guest throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profileObj: LoginResponse
    lateinit var playerView: PlayerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gets the manager before the pager is added to it on the register line below.
        kohii = KohiiProvider.get(requireContext())

        pager = view.findViewById<ViewPager2>(R.id.container)
        shimmerFrameLayout = view.findViewById(R.id.shimmer)
        swRefresh_fragment = view.findViewById(R.id.swRefresh_fragment)
        ll_btm_report = view.findViewById<LinearLayout>(R.id.ll_btm_report)
        ll_btm_reason = view.findViewById<LinearLayout>(R.id.ll_btm_reason)
        rv_Reason = view.findViewById<RecyclerView>(R.id.rv_Reason)
        btn_cancel = view.findViewById<TextView>(R.id.btn_cancel)
        tv_report = view.findViewById<TextView>(R.id.tv_report)
        iv_top = view.findViewById<ImageView>(R.id.iv_top)
        tv_copyLink = view.findViewById<TextView>(R.id.tv_copyLink)
        tv_shareTo = view.findViewById<TextView>(R.id.tv_shareTo)
        tv_cancel = view.findViewById<TextView>(R.id.tv_cancel)
        iv_down_report = view.findViewById<ImageView>(R.id.iv_down_report)
        iv_down_reason = view.findViewById<ImageView>(R.id.iv_down_reason)
        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's parent is a
        // CoordinatorLayout and the view has a bottom sheet behavior set.
        btm_report = BottomSheetBehavior.from(ll_btm_report!!)
        btm_reason = BottomSheetBehavior.from(ll_btm_reason!!)
        // Both sheets start hidden and hideable, so the first openReportPage call sees
        // STATE_HIDDEN and opens the report sheet.
        btmBehavior()
        // get user data
        if (MySharedPreferences.getInstance(requireContext()).profileToken != "") {
            profileObj = MySharedPreferences.getInstance().profileData
        }
        // Registers the fragment as a Kohii manager with high memory mode and adds the pager as a
        // bucket, so playback follows the fragment's lifecycle and the visible page.
        kohii.register(this, MemoryMode.HIGH).addBucket(pager)

        // context is read with ?. here. The fragment is attached during onViewCreated, so the
        // resolver is available.
        android_id = Settings.Secure.getString(
            context?.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        // An empty profileToken means a guest. Guests get the public feed, while logged-in users
        // get the feed that sends their token. Refresh requests page 0 again, which replaces the
        // list.
        swRefresh_fragment.setOnRefreshListener {
            currentPagination = 0
            if (MySharedPreferences.getInstance(requireContext()).profileToken == "") {
                getVideos(currentPagination)
            } else {
                getAllVideos(currentPagination)
            }
        }
        // The spinner starts off. Only a pull turns it on, and the response handlers or
        // notifyAdapter turn it off again.
        swRefresh_fragment.isRefreshing = false
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                Log.d("TAG", "onPageScrolled: $position")

            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.e("Selected_Page", position.toString())
                // The scroll-to-top arrow shows from the ninth page (index 8) on and hides again
                // before it.
                if (position > 7) iv_top.visibility = View.VISIBLE
                else iv_top.visibility = View.GONE
                // The next page loads only when the selected page is exactly the fourth from the
                // end. After a first reply of 12 videos, data_list holds 14 items, so selecting
                // position 10 asks for page 1 with the same guest or token choice as refresh.
                if (position == data_list.size - 4) {
                    if (MySharedPreferences.getInstance(requireContext()).profileToken == "") {
                        currentPagination += 1
                        getVideos(currentPagination)
                    } else {
                        currentPagination += 1
                        getAllVideos(currentPagination)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                Log.d("TAG", "onPageScrollStateChanged: $state")
            }
        })

        iv_top.setOnClickListener {
            pager.currentItem = 0
        }

        // The adapter starts with the empty list. The first items come from the load that onResume
        // starts, and that load notifies this adapter.
        Set_Adapter(data_list)
    }
    /**
     * Runs on the UI thread, builds a JSON object with the video code and watch time, and writes
     * it to the log. activity!! throws if the fragment is detached when the method is called.
     */
    fun sendDataToSocket(videoCode:String,timeInterval:String){
        activity!!.runOnUiThread(Runnable {
            Log.e("onConnectFragment","Socket Connected!")
            Log.e("onConnectFragment"," Connected! ${videoCode}")

            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", videoCode)
                jsonObject.put("watch_time", timeInterval)
            } catch (e: Exception) {
                Log.d("tag", "attemptSend: ${e.message}")
                e.printStackTrace()
            }
            Log.d("TAG", "sendDataToSocket: $jsonObject")

        })

    }
    /**
     * Requests one page of the public feed with the stored coordinates and type. On success the
     * reply is merged into data_list, where page 0 replaces the list and later pages append to it,
     * and then the adapter is notified.
     */
    fun getVideos(currentPagination: Int) {
        // When offline, a toast is shown and, as in getAllVideos, the adapter is notified again so
        // the refresh spinner stops.
        if (MyApp.hasNetwork(requireContext())) {

            val lat = MySharedPreferences.getInstance(context).lat
            val long = MySharedPreferences.getInstance(context).long
            // Both !! operators throw at once if the client instance or the created call is null,
            // before anything is enqueued.
            val getAllVideos = RetrofitClient.instance_VERSION!!.getVideoFeed(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION, lat, long, type, currentPagination
            )!!
            getAllVideos.enqueue(object : Callback<AllVideosResponse> {
                override fun onResponse(
                    call: Call<AllVideosResponse>,
                    response: Response<AllVideosResponse>
                ) {
                    try {
                        // The loading state ends on any response, as in getAllVideos.
                        swRefresh_fragment.isRefreshing = false
                        shimmerFrameLayout.stopShimmer()
                        shimmerFrameLayout.visibility = View.GONE
                        pager.visibility = View.VISIBLE
                        // A non-2xx reply only ends the loading state. No toast is shown and
                        // data_list stays unchanged.
                        if (response.isSuccessful) {
                            if (response.body()?.success == true) {
                                val arrayList = arrayListOf<AllVideosItem>()
                                // If success is true but videos is null, !! throws. The catch
                                // below logs the error, and data_list is left as it was.
                                arrayList.addAll(response.body()?.videos!!)
                                // Page 0 (the first load or a refresh) replaces the list.
                                if (currentPagination == 0) data_list.clear()
                                // every fifth slot gets a placeholder item
                                for (i in 0 until response.body()!!.videos!!.size) {
                                    // Before every response index that is a nonzero multiple of 5
                                    // (5, 10, 15, ...) a placeholder whose only non-null field is
                                    // Int.MAX_VALUE is appended, so 12 videos give 12 videos plus
                                    // 2 placeholders, after the earlier pages.
                                    if (i % HomeFragment.ELEMENTS_PER_AD == 0 && i > 0) {
                                        data_list.add(
                                            AllVideosItem(
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                Int.MAX_VALUE,
                                                null
                                            )
                                        )
                                    }
                                    data_list.add(response.body()!!.videos!![i])
                                }
                                // The whole list is handed over, so the adapter sees both the new
                                // page and every earlier page.
                                notifyAdapter(data_list)
                                // arrayList is only used in this log line, to report the size of
                                // the page just received.
                                Log.d(
                                    "pager",
                                    "onResponse: ${pager.currentItem} ${arrayList.size}"
                                )
                            } else {
                                Toast.makeText(requireContext(), "Failed", Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A network or parsing failure ends the same loading state as a response does, and
                // tells the user to try again.
                override fun onFailure(call: Call<AllVideosResponse>, t: Throwable) {
                    t.printStackTrace()
                    swRefresh_fragment.isRefreshing = false
                    shimmerFrameLayout.stopShimmer()
                    shimmerFrameLayout.visibility = View.GONE
                    pager.visibility = View.VISIBLE
                    // Uses the pager's context instead of requireContext(), so the toast does not
                    // call requireContext() from inside the callback.
                    Toast.makeText(pager.context, R.string.try_again, Toast.LENGTH_SHORT).show()
                }

            })
        } else {
            Toast.makeText(
                requireContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT
            ).show()
            notifyAdapter(data_list)
        }
    }

    /**
     * Builds the single HomeAdapter for the pager, passing the player manager, the fragment's own
     * list and a click listener. Every action in that listener first checks for a stored token.
     */
    fun Set_Adapter(data_list: ArrayList<AllVideosItem>) {
        adapter =
            HomeAdapter(
                kohii,
                data_list,
                this@GeneralFragment,
                object : PlayerViewHolder.OnItemClickListener {
                    override fun onItemClick(
                        positon: Int,
                        item: AllVideosItem?,
                        view: View?
                    ) {
                        // The clicked child view's id picks the action. Ids not listed here do
                        // nothing.
                        when (view?.id) {
                            //open profile
                            R.id.ll_Top, R.id.ll_userDetails -> {
                                if (MySharedPreferences.getInstance(requireContext()).profileToken != "") {
                                    // userId goes through toString, so a missing id is passed as
                                    // the text "null".
                                    openProfile(item?.userId.toString())
                                } else {
                                    openLoginPage()
                                }
                            }
                            // for like
                            R.id.ll_like -> {
                                if (MySharedPreferences.getInstance(requireContext()).profileToken == "") {
                                    openLoginPage()
                                } else {
                                    // The icons are those of the tapped item's page.
                                    val row = (pager.getChildAt(0) as RecyclerView).findContainingItemView(view!!)!!
                                    row.findViewById<AppCompatImageView>(R.id.iv_unlike).visibility =
                                        View.GONE
                                    row.findViewById<AppCompatImageView>(R.id.like).visibility =
                                        View.VISIBLE
                                    // The icons switch before the request is sent. The reply then
                                    // updates only the count label through likeVideos.
                                    likeVideos(item?.id.toString(), "1")
                                }

                            }
                            //for unlike
                            R.id.ll_unlike -> {
                                if (MySharedPreferences.getInstance(requireContext()).profileToken == "") {
                                    openLoginPage()
                                } else {
                                    val row = (pager.getChildAt(0) as RecyclerView).findContainingItemView(view!!)!!
                                    row.findViewById<AppCompatImageView>(R.id.iv_unlike).visibility =
                                        View.VISIBLE
                                    row.findViewById<AppCompatImageView>(R.id.like).visibility =
                                        View.GONE
                                    // Same path as a like, with the icons swapped and choice "0".
                                    likeVideos(item?.id.toString(), "0")
                                }

                            }
                            //for share
                            R.id.ll_share -> {
                                if (MySharedPreferences.getInstance(requireContext()).profileToken == "") {
                                    openLoginPage()
                                } else {
                                    val text = " http://news-app.example/video/${item?.code}"
                                    // The text built here becomes the middle part of the longer
                                    // message that shareWhatsApp assembles.
                                    shareWhatsApp(requireContext(), text)
                                }
                            }
                            //for more
                            R.id.ivMore -> {
                                if (MySharedPreferences.getInstance(requireContext()).profileToken == "") {
                                    openLoginPage()
                                } else openReportPage(
                                    item?.id.toString(),
                                    item!!.code!!
                                )
                            }
                        }
                    }

                })

        // Attaching the adapter to the pager makes ViewPager2 create pages from data_list.
        pager.adapter = adapter
        // Keeps three pages on each side of the current one bound. The like handlers and pageOf
        // can only find rows that are bound.
        pager.offscreenPageLimit = 3

    }


    /**
     * Opens the report sheet collapsed if it is hidden, and sets it to non-hideable so a swipe
     * cannot dismiss it. Its four listeners are set again on each call, so they always act on the
     * id and code passed most recently.
     */
    fun openReportPage(id: String, code: String) {
        if (btm_report.state == BottomSheetBehavior.STATE_HIDDEN) {
            // Posting defers the state change to the sheet view's message queue, so it runs after
            // any pending layout.
            ll_btm_report!!.post {
                btm_report.isHideable = false
                btm_report.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        // The report entry hands the same id and code on to the reason sheet.
        tv_report.setOnClickListener { openReasonPage(id, code)
        }
        tv_copyLink.setOnClickListener { copyToClipboard(" http://news-app.example/video/$code") }
        tv_shareTo.setOnClickListener { shareIt(" http://news-app.example/video/$code") }
        tv_cancel.setOnClickListener { closeReportPage() }
        iv_down_report.setOnClickListener { closeReportPage() }
    }

    /**
     * Makes the sheet hideable again before hiding it, because a non-hideable sheet cannot reach
     * STATE_HIDDEN.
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
     * Swaps the sheets only when the report sheet is collapsed and the reason sheet is hidden. The
     * report sheet is then hidden, the reason sheet is expanded, and the reason list is filled for
     * this id.
     */
    fun openReasonPage(id: String, code: String) {
        if (btm_report.state == BottomSheetBehavior.STATE_COLLAPSED) {
            if (btm_reason.state == BottomSheetBehavior.STATE_HIDDEN) {
                ll_btm_reason!!.post {
                    btm_report.isHideable = true
                    btm_report.state = BottomSheetBehavior.STATE_HIDDEN
                    btm_reason.isHideable = false
                    btm_reason.state = BottomSheetBehavior.STATE_EXPANDED
                    openDialog(requireContext(), id)
                }
            }
        }
        // Both cancel paths go back to the report sheet for the same video, not to the feed.
        btn_cancel.setOnClickListener {
            closeReasonPage()
            openReportPage(id, code)
        }
        iv_down_reason.setOnClickListener {
            closeReasonPage()
            openReportPage(id, code)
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

    //share the link
    private fun shareIt(link: String) {
        // Plain-text ACTION_SEND with a subject and the link. The system picks the app that
        // receives it.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_SUBJECT, "Khabriya")
        intent.putExtra(Intent.EXTRA_TEXT, link)
        intent.type = "text/plain"
        startActivity(intent)
    }

    /**
     * Puts the link on the system clipboard as plain text labelled "url" and confirms with a
     * toast.
     */
    fun copyToClipboard(copyText: String) {
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
                as ClipboardManager
        val clip = ClipData.newPlainText("url", copyText)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(activity, getString(R.string.copy_link), Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Copies RetrofitClient.REASON into a new list and shows it in the reason sheet. The adapter
     * receives this fragment and the video id.
     */
    private fun openDialog(context: Context, id: String) {
        rv_Reason.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val arrayList: ArrayList<String> = arrayListOf()
        for (item in RetrofitClient.REASON) {
            arrayList.add(item)
        }
        val reasonAdapter = ReasonAdapter(this, arrayList, id)
        rv_Reason.adapter = reasonAdapter
    }

    /**
     * Sends the chosen reason for the video with the user's token. Only a successful reply closes
     * the sheets, and a failure is only logged.
     */
    fun reasonVideo(reason: String, id: String) {

        val reportvideo = RetrofitClient.instance_VERSION!!
            .reportVideo(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                MySharedPreferences.getInstance(requireContext()).profileToken,
                id,
                reason
            )!!
        reportvideo.enqueue(object : Callback<ReportVideoResponse> {
            override fun onResponse(
                call: Call<ReportVideoResponse>,
                response: Response<ReportVideoResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        if (response.body()?.success == true) {
                            // btmBehavior hides both sheets at once, and closeReasonPage then
                            // posts its own hide of the reason sheet.
                            btmBehavior()
                            closeReasonPage()
                        } else {
                            Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show()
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
     * Opens the other-user profile screen and passes the id as a string extra "ID".
     */
    fun openProfile(id: String) {
        val intent = Intent(requireContext(), ActivityOtherUserProfile::class.java)
        intent.putExtra("ID", id)
        startActivity(intent)
    }

    /**
     * Puts the message inside a fixed text and sends it only to the package set on the intent. If
     * that package is not installed, startActivity throws ActivityNotFoundException, which the
     * catch turns into a toast.
     */
    fun shareWhatsApp(mContext: Context, message: String) {
        val text =
            "Hey! I found this video on Khabriya app: " + message + "\n\n" + "Download Khabriya app on your phone for free to read lastest news in your language. Click to Download\nhttps://play.google.com/store/apps/details?id=com.dalvatix.khabriya"

        val whatsappIntent = Intent(Intent.ACTION_SEND)
        whatsappIntent.type = "text/html"
        whatsappIntent.setPackage("com.whatsapp")
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, text)
        try {
            mContext.startActivity(whatsappIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                mContext,
                getString(R.string.whatsapp_not_installed),
                Toast.LENGTH_LONG
            )
                .show()
        }
    }

    /**
     * Every action a guest may not use leads here. The feed stays underneath and is not reloaded
     * by this call.
     */
    fun openLoginPage() {
        startActivity(Intent(requireContext(), LoginScreen::class.java))
    }

    /**
     * Makes both sheets hideable and hidden at once without posting. This is used for the first
     * setup and after a report succeeds.
     */
    fun btmBehavior() {
        //bottom sheet
        btm_report.isHideable = true
        btm_reason.isHideable = true
        btm_report.state = BottomSheetBehavior.STATE_HIDDEN
        btm_reason.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * The page showing the video, whose labels a reply updates; not the first in the fragment's
     * view tree, which may be a neighbouring page's. Null while the video is not on a page.
     */
    private fun pageOf(videoId: String): View? =
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(
            data_list.indexOfFirst { it.id.toString() == videoId })?.itemView

    /**
     * Like and Unlike API Integration
     * Choice 1 for Like and 0 for Unlike
     */
    fun likeVideos(videoId: String, choice: String) {
        // Sends the like choice with the user's token. The reply is matched back to its page
        // through the video id, because the page may have scrolled away.
        val likeVideo = RetrofitClient.instance_VERSION!!
            .likePost(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                MySharedPreferences.getInstance(requireContext()).profileToken,
                videoId,
                choice
            )!!
        likeVideo.enqueue(object : Callback<LikePostResponse> {
            override fun onResponse(
                call: Call<LikePostResponse>,
                response: Response<LikePostResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        if (response.body()?.success == true) {
                            // Returns without a change when the video's page is no longer bound.
                            val row = pageOf(videoId) ?: return
                            // When data.liked is null, its string form is "null", and the label
                            // falls back to 0.
                            if (response.body()!!.data?.liked.toString() != "null" && response.body()!!.data?.totalLikes.toString() != null) {
                                row.findViewById<TextView>(R.id.tv_totalLike).text =
                                    response.body()!!.data?.liked.toString()
                            } else {
                                row.findViewById<TextView>(R.id.tv_totalLike).text =
                                    "0"
                            }
                        } else {
                            Toast.makeText(requireContext(), "Failed", Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<LikePostResponse>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    /**
     * Asks the server for the view count of the video, sending the device identifier read in
     * onViewCreated. The count is written into that video's page if the page is still bound.
     */
    fun getViews(videoId: String) {
        val getViews = RetrofitClient.instance_VERSION!!
            .getViews(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                videoId,
                android_id
            )!!

        getViews.enqueue(object : Callback<ViewsVideoResponse> {
            override fun onResponse(
                call: Call<ViewsVideoResponse>,
                response: Response<ViewsVideoResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        if (response.body()?.success == true) {
                            val row = pageOf(videoId) ?: return
                            // A null count turns into the text "null", which sends the label to 0.
                            if (response.body()?.count.toString() != "null" && response.body()?.count.toString() != null) {
                                row.findViewById<TextView>(R.id.tv_totalViews).text =
                                    response.body()?.count.toString()
                            } else {
                                row.findViewById<TextView>(R.id.tv_totalViews).text =
                                    "0"
                            }
                        } else {
                            Toast.makeText(requireContext(), "Failed", Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ViewsVideoResponse>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    /**
     * Both feed loaders end here, and so does the offline path. The spinner stops even when the
     * adapter throws, and the catch also covers a call before Set_Adapter has assigned adapter.
     */
    fun notifyAdapter(data_list: ArrayList<AllVideosItem>) {
        try {
            swRefresh_fragment.isRefreshing = false
            adapter.notifyAdapter(data_list)
        } catch (e: Exception) {
            Log.e(
                "CRASH",
                "226 Fragment home ================== CRASH ================== \n " + e
            )
        }
    }

    /**
     * The logged-in counterpart of getVideos. It sends the stored token with the same coordinates,
     * type and page index, and merges the reply into data_list with the same page-0 replace rule.
     */
    private fun getAllVideos(currentPagination: Int) {
        if (MyApp.hasNetwork(requireContext())) {

            val lat = MySharedPreferences.getInstance(context).lat
            val long = MySharedPreferences.getInstance(context).long

            // !! throws if the stored token is null. Callers only come here when the token is not
            // an empty string.
            val getAllVideos = RetrofitClient.instance_VERSION!!.getAllVideos(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                MySharedPreferences.getInstance(requireContext()).profileToken!!,
                lat,
                long,
                type,
                currentPagination,
            )!!
            getAllVideos.enqueue(object : Callback<AllVideosResponse> {
                override fun onResponse(
                    call: Call<AllVideosResponse>,
                    response: Response<AllVideosResponse>
                ) {
                    // As in the guest feed, the loading state ends on any response, including
                    // non-2xx responses.
                    swRefresh_fragment.isRefreshing = false
                    shimmerFrameLayout.stopShimmer()
                    shimmerFrameLayout.visibility = View.GONE
                    pager.visibility = View.VISIBLE
                    val arrayList = arrayListOf<AllVideosItem>()
                    try {
                        if (response.isSuccessful) {
                            swRefresh_fragment.isRefreshing = false

                            if (response.body()?.success == true) {
                                arrayList.addAll(response.body()?.videos!!)
                                // Clearing happens only after a successful reply, so a failed
                                // refresh keeps the pages already shown.
                                if (currentPagination == 0) data_list.clear()
                                // every fifth slot gets a placeholder item
                                for (i in 0 until response.body()!!.videos!!.size) {
                                    // Same placeholder rule as the guest feed. Before indexes 5,
                                    // 10, 15, ... of the response an Int.MAX_VALUE placeholder is
                                    // appended to data_list, and every video is kept.
                                    if (i % HomeFragment.ELEMENTS_PER_AD == 0 && i > 0) {
                                        data_list.add(
                                            AllVideosItem(
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                Int.MAX_VALUE,
                                                null
                                            )
                                        )
                                    }
                                    data_list.add(response.body()!!.videos!![i])
                                }
                                // Same handoff as the guest feed: the full merged list goes to the
                                // adapter.
                                notifyAdapter(data_list)
                            } else {
                                Toast.makeText(requireContext(), "Failed", Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<AllVideosResponse>, t: Throwable) {
                    t.printStackTrace()
                    swRefresh_fragment.isRefreshing = false
                    shimmerFrameLayout.stopShimmer()
                    shimmerFrameLayout.visibility = View.GONE
                    pager.visibility = View.VISIBLE
                    Toast.makeText(pager.context, R.string.try_again, Toast.LENGTH_SHORT).show()
                }

            })
        } else {
            Toast.makeText(
                requireContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT
            ).show()
            notifyAdapter(data_list)
        }
    }

    /**
     * A resume requests the current page only while data_list is empty (the first load), so the
     * pages shown are not appended again. The shimmer restarts first and is stopped by the
     * response handler.
     */
    override fun onResume() {
        super.onResume()
        shimmerFrameLayout.startShimmer()
        if (data_list.isNotEmpty()) return
        if (MySharedPreferences.getInstance(requireContext()).profileToken == "") {
            getVideos(currentPagination)
        } else {
            getAllVideos(currentPagination)
        }

    }

    /**
     * Stops the shimmer before the base pause. onResume starts it again, and the next response
     * handler hides it.
     */
    override fun onPause() {
        shimmerFrameLayout.stopShimmer()
        super.onPause()
    }

    /**
     * Sends a follow or unfollow for the user of the item at position in data_list. The item's
     * isfollowing changes only after the server reports success.
     */
    fun changeFollowingStatus(status: Boolean, position: Int) {
        val json = JsonObject().apply {
            // position must be an index into data_list, counting placeholders. An index outside
            // the list throws before the request is built.
            addProperty("follower_id", data_list[position].userId)
            addProperty("follow", status)
        }
        val call = RetrofitClient.instance_VERSION!!.changeFollowingStatus(json)!!
        call.enqueue(object : Callback<BaseModel> {
            override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                try {
                    if (response.isSuccessful) {
                        val baseModel = response.body()!!
                        if (baseModel.success) {
                            // Updates the local item in place and notifies the adapter with the
                            // whole list, so every page showing this item is rebound.
                            data_list[position].isfollowing = status
                            notifyAdapter(data_list)
                        }
                    } else {
                        // A non-2xx reply is parsed with Utilities.getErrorBody, and its message
                        // is shown to the user.
                        val errorBody = Utilities.getErrorBody(
                            response.errorBody()
                        )
                        Toast.makeText(requireContext(), errorBody.message, Toast.LENGTH_LONG)
                            .show()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // Any exception while handling the response, including a null body at !!, is
                    // shown to the user as a toast while the fragment is attached.
                    context?.let { Toast.makeText(it, ex.message, Toast.LENGTH_LONG).show() }
                }
            }

            override fun onFailure(call: Call<BaseModel>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
