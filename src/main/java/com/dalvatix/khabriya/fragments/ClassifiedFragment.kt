/*
 * Shows a paged, full-screen video feed for the "Classified" category in a ViewPager2, with a
 * shimmer until the first reply and pull-to-refresh. Each load goes through getVideos when no
 * profile token is stored, or through getAllVideos with the token; both fill the shared data_list
 * with server videos and empty placeholder items, then pass that same list to HomeAdapter through
 * notifyAdapter. currentPagination is shared state: a refresh sets it to 0, and selecting a page
 * four from the end advances it. Row taps arrive at one listener that opens a profile, the login
 * screen, a like request, the report sheets or a share intent. The views found in onViewCreated
 * must exist before any network reply arrives, because every callback writes to them.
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

class ClassifiedFragment : Fragment(R.layout.fragment_news) {
    /**
     * The one list shared with HomeAdapter, which gets this same instance in Set_Adapter. It holds
     * server videos mixed with empty AllVideosItem placeholders, so its indices are adapter
     * positions and not positions within a server page.
     */
    var data_list: ArrayList<AllVideosItem> = ArrayList()
    lateinit var adapter: HomeAdapter

    lateinit var rv_Reason: RecyclerView
    lateinit var tv_report: TextView
    lateinit var tv_copyLink: TextView
    lateinit var tv_shareTo: TextView
    lateinit var tv_cancel: TextView
    lateinit var iv_down_report: ImageView
    lateinit var iv_down_reason: ImageView
    lateinit var btn_cancel: TextView
    /**
     * Nullable, yet dereferenced with !! in onViewCreated and in the sheet methods, so the layout
     * must contain both containers.
     */
    var ll_btm_report: LinearLayout? = null
    var ll_btm_reason: LinearLayout? = null
    /**
     * Built in onViewCreated from the two containers. Every show and hide goes through these
     * behaviors. isHideable is switched together with the state, so a visible sheet cannot be
     * dragged away until a close method makes it hideable again.
     */
    private lateinit var btm_report: BottomSheetBehavior<LinearLayout>
    private lateinit var btm_reason: BottomSheetBehavior<LinearLayout>

    /**
     * Zero-based page index for the feed. It advances when the pager nears the end and goes back
     * to 0 on a refresh.
     */
    var currentPagination = 0
    var layoutManager: LinearLayoutManager? = null

    /**
     * Assigned only when a profile token is stored. Reading it while unassigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profileObj: LoginResponse

    /**
     * Read once in onViewCreated and sent by getViews as the device identifier, in place of a
     * profile token.
     */
    lateinit var android_id: String

    /**
     * Category value sent with every feed request from both getVideos and getAllVideos.
     */
    var type = "Classified"

    var is_user_stop_video = false

    lateinit var kohii: Kohii
    lateinit var pager: ViewPager2
    lateinit var shimmerFrameLayout: ShimmerFrameLayout
    lateinit var iv_top: ImageView
    lateinit var swRefresh_fragment: SwipeRefreshLayout

    lateinit var playerView: PlayerView


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shared player manager from KohiiProvider. Further down the pager is registered as its
        // bucket, so playback follows the page on screen.
        kohii = KohiiProvider.get(requireContext())

        pager = view.findViewById(R.id.container)

        shimmerFrameLayout = view.findViewById(R.id.shimmer)

        swRefresh_fragment = view.findViewById(R.id.swRefresh_fragment)


        ll_btm_report = view.findViewById(R.id.ll_btm_report)
        ll_btm_reason = view.findViewById(R.id.ll_btm_reason)


        rv_Reason = view.findViewById(R.id.rv_Reason) as RecyclerView
        btn_cancel = view.findViewById(R.id.btn_cancel) as TextView
        iv_top = view.findViewById(R.id.iv_top) as ImageView

        tv_report = view.findViewById(R.id.tv_report) as TextView
        tv_copyLink = view.findViewById(R.id.tv_copyLink) as TextView
        tv_shareTo = view.findViewById(R.id.tv_shareTo) as TextView
        tv_cancel = view.findViewById(R.id.tv_cancel) as TextView
        iv_down_report = view.findViewById(R.id.iv_down_report) as ImageView
        iv_down_reason = view.findViewById(R.id.iv_down_reason) as ImageView

        // Both behaviors must exist before btmBehavior runs below, which hides the two sheets when
        // the view opens.
        btm_report = BottomSheetBehavior.from(ll_btm_report!!)
        btm_reason = BottomSheetBehavior.from(ll_btm_reason!!)
        // The stored profile is loaded only when a token exists. Guest sessions leave profileObj
        // unassigned.
        if (MySharedPreferences.getInstance(requireContext()).profileToken != "") {
            profileObj =
                MySharedPreferences.getInstance().getProfileData();
        }
        btmBehavior()

        // Registers this fragment with Kohii in HIGH memory mode and makes the pager the container
        // whose children host players.
        kohii.register(this, MemoryMode.HIGH).addBucket(pager)

        android_id =
            Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)

        // A pull-to-refresh requests page 0 again, which replaces the list, through the guest or
        // the logged-in endpoint.
        swRefresh_fragment.setOnRefreshListener {
            currentPagination = 0
            if (MySharedPreferences.getInstance(requireContext()).profileToken == "") {
                getVideos(currentPagination)
            } else {
                getAllVideos(currentPagination)
            }
        }
        // The view starts with the spinner off. Only a swipe shows it, and every reply, failure,
        // offline branch and notifyAdapter call turns it off again.
        swRefresh_fragment.setRefreshing(false)

        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                Log.d("TAG", "onPageScrolled: " + position)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.e("Selected_Page", position.toString())
                // Positions 8 and above show the back-to-top button. Tapping it jumps to page 0,
                // and that selection hides the button again.
                if (position > 7) {
                    iv_top.visibility = View.VISIBLE
                } else {
                    iv_top.visibility = View.GONE
                }

                // Load the next page shortly before the end of the list
                if (position == data_list.size - 4) {
                    // The match is exact, and the counter is incremented before the call. Example:
                    // with 14 items, selecting position 10 asks for the next page. A list of fewer
                    // than 4 items gives a negative target that never matches, and a jump that
                    // skips position 10 makes no request.
                    if (MySharedPreferences.getInstance(requireContext()).profileToken == "") {
                        getVideos(++currentPagination)
                    } else {
                        getAllVideos(++currentPagination)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                Log.d("TAG", "onPageScrollStateChanged: " + state)
            }
        })


        iv_top.setOnClickListener {
            pager.setCurrentItem(0)
        }

        // The adapter is created last, around the still-empty list. onResume then requests the
        // first page.
        Set_Adapter(data_list)
    }

    /**
     * Guest feed: location, category and page are sent with no token. When offline it shows a
     * toast and stops the refresh spinner. The loading views are cleared for any response or
     * failure. A success flag that is not true shows "Failed".
     */
    fun getVideos(currentPagination: Int) {
        // The page number is used as passed in. When the call comes from the near-end branch, the
        // counter has already been advanced even if the device turns out to be offline.
        if (MyApp.Companion.hasNetwork(requireContext())) {

            // Location comes from stored preferences and is sent as stored. Only the category and
            // page vary between calls.
            val lat = MySharedPreferences.getInstance(context).lat
            val longt = MySharedPreferences.getInstance(context).long
            val call: Call<AllVideosResponse> =
                RetrofitClient.getInstance_VERSION()!!
                    .getVideoFeed(
                        RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                        lat,
                        longt,
                        type,
                        currentPagination
                    )!!
            call.enqueue(object : Callback<AllVideosResponse> {
                override fun onResponse(
                    call: Call<AllVideosResponse>,
                    response: Response<AllVideosResponse>
                ) {
                    try {
                        // The loading views are reset first, inside the try. An HTTP error
                        // therefore hides the shimmer but leaves data_list and the pager content
                        // untouched, with no toast.
                        swRefresh_fragment.isRefreshing = false
                        shimmerFrameLayout.stopShimmer()
                        shimmerFrameLayout.visibility = View.GONE
                        pager.visibility = View.VISIBLE
                        if (response.isSuccessful) {
                            val allVideos = response.body()
                            val videoList: ArrayList<AllVideosItem> = ArrayList()
                            if (allVideos != null && allVideos.success == true) {

                                // A successful reply whose video list is null throws here. The
                                // catch below prints the error, and data_list stays as it was.
                                videoList.addAll(response.body()?.videos!!)
                                // Page 0 (the first load or a refresh) replaces the list.
                                if (currentPagination == 0) data_list.clear()
                                // An empty placeholder item is appended after every fifth video
                                for (i in 0 until response.body()!!.videos!!.size) {
                                    // i restarts at 0 for each page, so a page never starts with a
                                    // placeholder. Example with ELEMENTS_PER_AD of 5 and 12
                                    // videos: videos 0–4, a placeholder, videos 5–9, a
                                    // placeholder, videos 10–11, giving 14 new items.
                                    if ((i % HomeFragment.ELEMENTS_PER_AD == 0) && i != 0) {
                                        data_list.add(AllVideosItem())
                                    }
                                    data_list.add(response.body()!!.videos!![i])
                                }

                                // The same list instance goes to the adapter after every change,
                                // so the adapter and the fragment never hold diverging copies.
                                notifyAdapter(data_list)
                                Log.d(
                                    "pager",
                                    "onResponse: " + pager.currentItem + " " + videoList.size
                                )
                            } else {
                                Toast.makeText(
                                    requireContext(),
                                    "Failed",
                                    Toast.LENGTH_LONG
                                ).show()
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
            Toast.makeText(requireContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT)
                .show()
            // Offline, the list is only redrawn unchanged. notifyAdapter stops the refresh
            // spinner, but the shimmer and the pager visibility are left as they are.
            notifyAdapter(data_list)
        }
    }

    fun sendDataToSocket(videoCode: String, timeInterval: String) {
        this@ClassifiedFragment.activity!!.runOnUiThread {
            Log.e("onConnectFragment", "Socket Connected!")
            Log.e("onConnectFragment", " Connected! $videoCode")

            val data = JSONObject()
            try {
                data.put("code", videoCode)
                data.put("watch_time", timeInterval)
            } catch (e: Exception) {
                Log.d("tag", "attemptSend: " + e.message)
                e.printStackTrace()
            }

            Log.d("TAG", "sendDataToSocket: $data")
        }
    }


    /**
     * Builds the single HomeAdapter around the given list, plus a click listener that dispatches
     * on the tapped view's id. Every branch first checks for a stored token and opens LoginScreen
     * when there is none. Views with other ids are ignored.
     */
    fun Set_Adapter(data_list: ArrayList<AllVideosItem>) {


        adapter = HomeAdapter(kohii, data_list, this,
            object : PlayerViewHolder.OnItemClickListener {
                override fun onItemClick(positon: Int, item: AllVideosItem?, view: View?) {
                    when (view?.id) {

                        // Image and type-code taps both open the poster's profile by userId. If
                        // the item is null, Kotlin's toString turns the id into the string "null".
                        R.id.tvImage -> {
                            if (MySharedPreferences.getInstance(requireContext()).profileToken != "") {
                                openProfile(item?.userId.toString())
                            } else {
                                openLoginPage()
                            }
                        }
                        R.id.tvTypeCode -> {
                            if (MySharedPreferences.getInstance(requireContext()).profileToken != "") {
                                openProfile(item?.userId.toString())
                            } else {
                                openLoginPage()
                            }
                        }
                        R.id.iv_like -> {
                            if (MySharedPreferences.getInstance(requireContext()).profileToken != "") {
                                // The icons are those of the tapped item's page.
                                val row = (pager.getChildAt(0) as RecyclerView).findContainingItemView(view!!)!!
                                row.findViewById<AppCompatImageView>(R.id.iv_unlike)
                                    .visibility = View.GONE
                                row.findViewById<AppCompatImageView>(R.id.like).visibility =
                                    View.VISIBLE
                                // The icons switch at once, before the server answers. likeVideos
                                // later updates the count label from the reply. "1" is sent for a
                                // like here and "0" in the unlike branch.
                                likeVideos(item?.id.toString(), "1")
                            } else {
                                openLoginPage()
                            }
                        }
                        // Mirror of the like branch: it shows the outline icon, hides the filled
                        // one and sends "0".
                        R.id.iv_unlike -> {

                            if (MySharedPreferences.getInstance(requireContext()).profileToken != "") {
                                val row = (pager.getChildAt(0) as RecyclerView).findContainingItemView(view!!)!!
                                row.findViewById<AppCompatImageView>(R.id.iv_unlike)
                                    .visibility = View.VISIBLE
                                row.findViewById<AppCompatImageView>(R.id.like).visibility =
                                    View.GONE
                                likeVideos(item?.id.toString(), "0")
                            } else {
                                openLoginPage()
                            }
                        }
                        R.id.ivMore -> {
                            if (MySharedPreferences.getInstance(requireContext()).profileToken != "") {
                                // The !! on code throws if the tapped item has no code. The report
                                // sheet then never opens.
                                openReportPage(item?.id.toString(), item?.code!!)
                            } else {
                                openLoginPage()
                            }

                        }
                        R.id.ivShare -> {
                            if (MySharedPreferences.getInstance(requireContext()).profileToken != "") {
                                // The share goes to the single app package chosen in
                                // shareWhatsApp, with a link built from the item's code.
                                shareWhatsApp(
                                    requireContext(),
                                    " http://share-host.example/video/${item?.code}"
                                )
                            } else {
                                openLoginPage()
                            }
                        }
                    }
                }
            })

        // Assigning a new adapter replaces any earlier one. Set_Adapter runs once per view
        // creation.
        pager.adapter = adapter

        // Keeps three pages on each side of the current one laid out. Their holders stay bound, so
        // pageOf can still find a nearby video when its reply arrives.
        pager.offscreenPageLimit = 3
    }

    /**
     * Shows the report sheet collapsed when it is hidden, posting the change so it runs after the
     * pending layout pass. The four listeners are set again on each call, so they carry this
     * item's id and code instead of a previous item's. Turning isHideable off stops the user from
     * dragging the sheet away.
     */
    fun openReportPage(id: String, code: String) {
        if (btm_report.state == BottomSheetBehavior.STATE_HIDDEN) {
            ll_btm_report!!.post {
                btm_report.isHideable = false
                btm_report.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        tv_report.setOnClickListener {
            openReasonPage(id, code)
        }
        tv_copyLink.setOnClickListener {
            copyToClipboard(" http://share-host.example/video/" + code)
        }
        tv_shareTo.setOnClickListener {
            shareIt(" http://share-host.example/video/" + code)
        }
        tv_cancel.setOnClickListener {
            closeReportPage()
        }
        iv_down_report.setOnClickListener {
            closeReportPage()
        }

    }

    /**
     * Makes the sheet hideable before hiding it, because a behavior that is not hideable does not
     * move to STATE_HIDDEN. Posting keeps the order consistent with openReportPage's posted block.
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
     * Moves from the report sheet to the reason sheet only when the report sheet is collapsed and
     * the reason sheet hidden. Both state changes and the reason list fill happen in one posted
     * block. The cancel button and the down arrow hide the reasons and call openReportPage, which
     * finds the report sheet hidden and collapses it again.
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
        btn_cancel.setOnClickListener {
            closeReasonPage()
            openReportPage(id, code)

        }
        iv_down_reason.setOnClickListener {
            closeReasonPage()
            openReportPage(id, code)

        }

    }

    /**
     * Same pattern as closeReportPage: it is a no-op when already hidden, and otherwise a posted
     * switch to hideable and hidden.
     */
    fun closeReasonPage() {
        if (btm_reason.state != BottomSheetBehavior.STATE_HIDDEN) {
            ll_btm_reason!!.post {
                btm_reason.isHideable = true
                btm_reason.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    /**
     * Sends the link as plain text with a fixed subject, straight through ACTION_SEND without a
     * chooser wrapper.
     */
    private fun shareIt(url: String) {

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.action = Intent.ACTION_SEND

        //subject to share
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Khabriya")

        //description to share
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
        sharingIntent.type = "text/plain"
        startActivity(sharingIntent)

    }

    /**
     * Puts the text on the primary clip under the label "url" and confirms with a toast.
     * requireActivity throws if the fragment is no longer attached.
     */
    fun copyToClipboard(copyText: String) {
        val clipboard =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("url", copyText)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(
            activity,
            getString(R.string.copy_link),
            Toast.LENGTH_SHORT
        )
            .show()
    }

    /**
     * Copies the reasons from RetrofitClient.getREASON() into a new list and binds a new
     * ReasonAdapter, carrying this fragment and the video id. Each opening of the reason sheet
     * replaces the previous adapter.
     */
    private fun openDialog(context: Context, id: String) {
        rv_Reason.layoutManager = LinearLayoutManager(context)
        val reasonList: ArrayList<String> = ArrayList()
        for (i in RetrofitClient.getREASON()) {
            reasonList.add(i)
        }
        rv_Reason.adapter = ReasonAdapter(this@ClassifiedFragment, reasonList, id)


    }


    /**
     * Reports the video id with the chosen reason under the stored token. On success, btmBehavior
     * hides both sheets. A reply without success shows "Failed", while HTTP errors and network
     * failures are only printed.
     */
    fun reasonVideo(reason: String, id: String) {
        val call: Call<ReportVideoResponse> =
            RetrofitClient.getInstance_VERSION()!!
                .reportVideo(
                    RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                    MySharedPreferences.getInstance(requireContext()).profileToken,
                    id,
                    reason
                )!!
        call.enqueue(object : Callback<ReportVideoResponse> {
            override fun onResponse(
                call: Call<ReportVideoResponse>,
                response: Response<ReportVideoResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        val reportResponse = response.body()
                        if (reportResponse != null && reportResponse.success == true) {
                            btmBehavior()
                            closeReasonPage()
                        } else {
                            Toast.makeText(
                                context,
                                "Failed",
                                Toast.LENGTH_LONG
                            ).show()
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
     * Opens ActivityOtherUserProfile with the user id in the extra named "ID".
     */
    fun openProfile(ID: String) {
        startActivity(
            Intent(requireContext(), ActivityOtherUserProfile::class.java).putExtra(
                "ID",
                ID
            )
        )
    }


    /**
     * Wraps the message in fixed promotional text and sends it as text/html to one app package
     * only. If that package is not installed, startActivity throws ActivityNotFoundException, and
     * a toast reports it instead.
     */
    fun shareWhatsApp(mContext: Context, message: String) {
        val str =
            "Hey! I found this video on Khabriya app: $message\n\nDownload Khabriya app on your phone for free to read lastest news in your language. Click to Download\nhttps://play.google.com/store/apps/details?id=com.dalvatix.khabriya"
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/html"
        intent.setPackage("com.whatsapp")
        intent.putExtra(Intent.EXTRA_TEXT, str)
        try {
            mContext.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                mContext,
                getString(R.string.whatsapp_not_installed),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun openLoginPage() {
        startActivity(Intent(requireContext(), LoginScreen::class.java))
    }

    /**
     * Hides both sheets at once, at start and after a report succeeds. Unlike the close methods,
     * it sets the states directly instead of posting them.
     */
    fun btmBehavior() {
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
     * Sends the like choice for the video under the stored token. On a successful reply, the page
     * holding the video is looked up again through pageOf, because the user may have scrolled
     * since the tap. A reply without success shows "Failed", and failures are only printed.
     */
    fun likeVideos(videoId: String, choice: String) {
        val call: Call<LikePostResponse> =
            RetrofitClient.getInstance_VERSION()!!
                .likePost(
                    RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                    MySharedPreferences.getInstance(requireContext()).profileToken,
                    (videoId),
                    choice
                )!!
        call.enqueue(object : Callback<LikePostResponse> {
            override fun onResponse(
                call: Call<LikePostResponse>,
                response: Response<LikePostResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        val videoLike = response.body()
                        if (videoLike != null && videoLike.success == true) {
                            // This returns from onResponse, so the label is left as it is when the
                            // video is no longer bound to a page, for instance after scrolling
                            // more than offscreenPageLimit pages away.
                            val row = pageOf(videoId) ?: return
                            if (videoLike.data?.liked.toString() != "null"&&videoLike.data?.totalLikes.toString() != null) {
                                row.findViewById<TextView>(R.id.tv_totalLike)
                                    .setText(videoLike.data?.liked.toString())
                            }else{
                                row.findViewById<TextView>(R.id.tv_totalLike)
                                    .setText("0")
                            }
                        } else {
                            Toast.makeText(
                                requireContext(),
                                "Failed",
                                Toast.LENGTH_LONG
                            ).show()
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
     * Records a view of the video for this device's ANDROID_ID, without the profile token, and
     * writes the returned count into tv_totalViews on the video's page. A null count shows "0",
     * and a video no longer on a page gets no update.
     */
    fun getViews(videoId: String) {
        val call: Call<ViewsVideoResponse> =
            RetrofitClient.getInstance_VERSION()!!
                .getViews(
                    RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                    (videoId),
                    android_id
                )!!
        call.enqueue(object : Callback<ViewsVideoResponse> {
            override fun onResponse(
                call: Call<ViewsVideoResponse>,
                response: Response<ViewsVideoResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        val videoViews = response.body()
                        if (videoViews != null && videoViews.success == true) {
                            val row = pageOf(videoId) ?: return
                            if (videoViews.count?.toString() != "null"&&videoViews.count?.toString() != null) {
                                row.findViewById<TextView>(R.id.tv_totalViews)
                                    .setText(videoViews.count?.toString())
                            } else {
                                row.findViewById<TextView>(R.id.tv_totalViews)
                                    .setText("0")
                            }
                        } else {
                            Toast.makeText(
                                requireContext(),
                                "Failed",
                                Toast.LENGTH_LONG
                            ).show()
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
     * Every path that changes data_list ends here. It also stops the pull-to-refresh spinner. Any
     * exception from the adapter call, such as reading adapter before Set_Adapter has assigned it,
     * is logged instead of crashing.
     */
    fun notifyAdapter(data_list: ArrayList<AllVideosItem>) {
        try {
            swRefresh_fragment.isRefreshing = false
            adapter.notifyAdapter(data_list)
        } catch (exception: Exception) {
            Log.e(
                "CRASH",
                "226 Fragment home ================== CRASH ================== \n $exception"
            )
        }
    }

    /**
     * Logged-in feed: the same request as getVideos, with the profile token added. As in
     * getVideos, the loading views are cleared for any response, HTTP errors included. When
     * offline it also calls notifyAdapter with the current list.
     */
    private fun getAllVideos(currentPagination: Int) {
        // Same branching as getVideos. The only difference in the request is the token read from
        // preferences.
        if (MyApp.Companion.hasNetwork(requireContext())) {


            val lat = MySharedPreferences.getInstance(context).lat
            val longt = MySharedPreferences.getInstance(context).long
            val token = MySharedPreferences.getInstance(requireContext()).profileToken
            val call: Call<AllVideosResponse> =
                RetrofitClient.getInstance_VERSION()!!
                    .getAllVideos(
                        RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                        token,
                        lat,
                        longt,
                        type,
                        currentPagination
                    )!!

            call.enqueue(object : Callback<AllVideosResponse> {
                override fun onResponse(
                    call: Call<AllVideosResponse>,
                    response: Response<AllVideosResponse>
                ) {

                    // These resets run outside the try and before the status check, so they happen
                    // for every reply. The second spinner reset inside the try has no further
                    // effect.
                    swRefresh_fragment.isRefreshing = false
                    shimmerFrameLayout.stopShimmer()
                    shimmerFrameLayout.visibility = View.GONE
                    pager.visibility = View.VISIBLE
                    val allVideos = response.body()
                    val videoList: ArrayList<AllVideosItem> = ArrayList()
                    try {
                        if (response.isSuccessful) {
                            swRefresh_fragment.isRefreshing = false
                            if (allVideos != null && allVideos.success == true) {
                                // As in getVideos, a null video list in a successful reply throws
                                // into the catch, and the list stays unchanged.
                                videoList.addAll(response.body()?.videos!!)
                                // Page 0 (the first load or a refresh) replaces the list.
                                if (currentPagination == 0) data_list.clear()
                                // An empty placeholder item is appended after every fifth video
                                for (i in 0 until response.body()!!.videos!!.size) {
                                    // Same placeholder rule as getVideos: positions restart for
                                    // each page, and no placeholder is inserted before the first
                                    // video of a page.
                                    if ((i % HomeFragment.ELEMENTS_PER_AD == 0) && i != 0) {
                                        data_list.add(AllVideosItem())
                                    }
                                    data_list.add(response.body()!!.videos!![i])
                                }
                                notifyAdapter(data_list)
                            } else {
                                Toast.makeText(
                                    requireContext(),
                                    "Failed",
                                    Toast.LENGTH_LONG
                                ).show()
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
            Toast.makeText(requireContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT)
                .show()
            notifyAdapter(data_list)
        }


    }

    /**
     * Each resume starts the shimmer; only while data_list is empty (the first load) does it
     * request the current page, so the pages shown are not appended again. The first response or
     * onPause stops it.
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

    override fun onPause() {
        // Stops the shimmer before the base call. onResume restarts it when the fragment returns,
        // whether or not it is still visible.
        shimmerFrameLayout.stopShimmer()
        super.onPause()

    }

    /**
     * layoutPosition is an index into data_list, placeholder items included. The local isfollowing
     * flag changes only after the server reports success. A null success body throws at
     * baseModel!!, and the catch block shows that exception's message as a toast while the
     * fragment is attached. A non-2xx response shows the message parsed from the error body.
     */
    fun changeFollowingStatus(status: Boolean, layoutPosition: Int) {

        val params = JsonObject()
        // The user id is read now, so an index past the end of data_list throws here, before any
        // request is sent.
        params.addProperty("follower_id", data_list[layoutPosition].userId)
        params.addProperty("follow", status)

        val call: Call<BaseModel> = RetrofitClient.getInstance_VERSION()!!
            .changeFollowingStatus(params)!!
        call.enqueue(object : Callback<BaseModel> {
            override fun onResponse(
                call: Call<BaseModel>,
                response: Response<BaseModel>
            ) {
                try {
                    if (response.isSuccessful) {
                        val baseModel = response.body()
                        if (baseModel!!.success) {

                            // The index is applied to data_list as it stands when the reply
                            // arrives. A refresh in between changes which item gets the new flag,
                            // and an index now past the end throws into the catch.
                            data_list[layoutPosition].isfollowing = status
                            notifyAdapter(data_list)

                        }
                    } else {
                        val errorBody = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(
                            requireContext(),
                            errorBody.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    context?.let { Toast.makeText(it, e.message, Toast.LENGTH_LONG).show() }

                }
            }

            override fun onFailure(call: Call<BaseModel>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

}
