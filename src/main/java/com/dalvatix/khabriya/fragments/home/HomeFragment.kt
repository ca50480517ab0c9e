/*
 * Shows a vertically paged video feed in a ViewPager2 whose pages play through Kohii. It fetches
 * pages from one of two Retrofit feed calls: a plain one when no profile token is stored, and one
 * that sends the token when a token exists. Both loaders write into the shared data_list, insert
 * an empty placeholder item after every ELEMENTS_PER_AD videos, and hand the list to HomeAdapter
 * through notifyAdapter. onPageSelected requests the next page near the end of the list, and
 * swipe-to-refresh starts again from page 0. Public methods that take a video id or a list
 * position drive two bottom sheets (report and reason) and fire single-shot like, follow, report
 * and view requests. onViewCreated must run first, because it assigns the lateinit fields every
 * other method reads.
 */
package com.dalvatix.khabriya.fragments.home

import android.app.Activity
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

class HomeFragment : Fragment(R.layout.fragment_news) {

    /**
     * Backing list for the pager, holding videos and placeholder items mixed together, so its size
     * and positions count both. The same instance goes to HomeAdapter in Set_Adapter and again on
     * each notifyAdapter call.
     */
    var data_list = ArrayList<AllVideosItem>()

    /**
     * Passed unchanged as the type argument of both feed requests.
     */
    var type = "News"
    /**
     * Page index sent to the feed API. It starts at 0, grows as pages load and goes back to 0 on a
     * refresh.
     */
    var currentPagination = 0

    var layoutManager: LinearLayoutManager? = null

    lateinit var pager: ViewPager2
    lateinit var iv_top: ImageView
    /**
     * Read once in onViewCreated from Settings.Secure and sent with every getViews request.
     */
    lateinit var android_id: String
    /**
     * Assigned only when a profile token is stored, so reading it without a token throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profileObj: LoginResponse

    lateinit var playerView: PlayerView
    lateinit var shimmerFrameLayout: ShimmerFrameLayout
    lateinit var adapter: HomeAdapter
    lateinit var swRefresh_fragment: SwipeRefreshLayout
    lateinit var rv_Reason: RecyclerView
    /**
     * Controls ll_btm_report. It moves between hidden and collapsed, and each change is posted to
     * the sheet's view.
     */
    private lateinit var btm_report: BottomSheetBehavior<LinearLayout>
    lateinit var tv_report: TextView
    lateinit var tv_copyLink: TextView
    lateinit var tv_shareTo: TextView
    lateinit var tv_cancel: TextView
    lateinit var iv_down_report: ImageView
    lateinit var btn_cancel: TextView

    lateinit var iv_down_reason: ImageView
    /**
     * Controls ll_btm_reason. It moves between hidden and expanded, and it is opened only from the
     * collapsed report sheet.
     */
    private lateinit var btm_reason : BottomSheetBehavior<LinearLayout>

    lateinit var kohii: Kohii

    var currentPage = -1

    var is_user_stop_video=false

    var ll_btm_report:LinearLayout?=null
    var ll_btm_reason:LinearLayout?=null
    companion object{
        /**
         * A page of 12 videos gets placeholders before video indices 5 and 10, so 14 items are
         * appended. A page of exactly 10 also ends with a placeholder, because the loop runs once
         * more at i == videoCount.
         */
        const val ELEMENTS_PER_AD = 5
    }


    /**
     * The order of these steps matters. Kohii is fetched before the adapter is built, because
     * HomeAdapter takes it. Both behaviors are assigned before btmBehavior hides them. The adapter
     * is attached last, and the feed callbacks reach the main thread only after this method
     * returns, so they find it set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        kohii = KohiiProvider.get(requireContext())

        pager = view.findViewById(R.id.container)
        shimmerFrameLayout= view.findViewById(R.id.shimmer)
        swRefresh_fragment= view.findViewById(R.id.swRefresh_fragment)
        ll_btm_report= view.findViewById(R.id.ll_btm_report)
        ll_btm_reason= view.findViewById(R.id.ll_btm_reason)
        rv_Reason= view.findViewById(R.id.rv_Reason)
        iv_top= view.findViewById(R.id.iv_top)
        btn_cancel= view.findViewById(R.id.btn_cancel)
        tv_report= view.findViewById(R.id.tv_report)
        tv_copyLink= view.findViewById(R.id.tv_copyLink)
        tv_shareTo= view.findViewById(R.id.tv_shareTo)
        tv_cancel= view.findViewById(R.id.tv_cancel)
        iv_down_report= view.findViewById(R.id.iv_down_report)
        iv_down_reason= view.findViewById(R.id.iv_down_reason)


        // BottomSheetBehavior.from needs the view to be a direct child of a CoordinatorLayout and
        // throws IllegalArgumentException otherwise.
        btm_report = BottomSheetBehavior.from(ll_btm_report!!)
        btm_reason = BottomSheetBehavior.from(ll_btm_reason!!)
        // Both sheets start hidden and hideable.
        btmBehavior()
        // Registers the fragment with Kohii and adds the pager as a bucket, so playback of the
        // player views inside the pager is managed against this fragment's lifecycle.
        kohii.register(this, MemoryMode.HIGH).addBucket(pager)

        android_id = Settings.Secure.getString(
            context?.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        // An empty stored token means logged out. The same test picks between getVideos and
        // getAllVideos here, on refresh and when paging.
        if (MySharedPreferences.getInstance(requireContext()).profileToken!="")
            profileObj = MySharedPreferences.getInstance().profileData
        // The shimmer placeholder keeps running until the first feed response hides it.
        shimmerFrameLayout.startShimmer()

        if (MySharedPreferences.getInstance(requireContext()).profileToken=="") {
            getVideos(currentPagination,requireContext())
        }
        else
            getAllVideos(currentPagination,requireContext())

        // A refresh requests page 0 again, and its result replaces data_list.
        swRefresh_fragment.setOnRefreshListener {

            currentPagination = 0
            if (MySharedPreferences.getInstance(requireContext()).profileToken=="") {
                getVideos(currentPagination,requireContext())
            }
            else
                getAllVideos(currentPagination,requireContext())

        }

        swRefresh_fragment.isRefreshing = false

        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int

            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                Log.d("TAG", "onPageScrolled: "+position)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // The back-to-top button shows from position 8 (the ninth item) onward, and
                // placeholder items count toward that position.
                if(position>7)
                {
                    iv_top.visibility=View.VISIBLE
                }else{
                    iv_top.visibility=View.GONE
                }


                Log.e("Selected_Page", "" + position+"  "+data_list.size)

                // Load the next page shortly before the end of the list is reached
                if (position==(data_list.size-4))
                {
                    if (MySharedPreferences.getInstance(requireContext()).profileToken=="") {
                        currentPagination += 1
                        getVideos(currentPagination,requireContext())
                    }
                    else {
                        currentPagination+=1
                        getAllVideos(currentPagination,requireContext())
                    }
                }



            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                Log.d("TAG", "onPageScrollStateChanged: "+state)
            }
        })


        iv_top.setOnClickListener {
                // Jumps to the first item, which also drops position below 8 and hides this button
                // through onPageSelected.
                pager.setCurrentItem(0)
        }

        Set_Adapter(data_list)
    }

    /**
     * Builds a JSON object holding the video code and the watch time, then writes it to the log on
     * the UI thread. activity!! throws NullPointerException if the fragment is not attached.
     */
    fun sendDataToSocket(videoCode: String, timeInterval:String)
    {
        activity!!.runOnUiThread {
            Log.e("onConnectFragment", "Socket Connected!")
            Log.e("onConnectFragment", " Connected! "+videoCode)

            val req = JSONObject()
            try {

                req.put("code", videoCode)
                req.put("watch_time", timeInterval)
            } catch (e: Exception) {
                Log.d("tag", "attemptSend: " + e.message)
                e.printStackTrace()
            }

            Log.d("TAG", "sendDataToSocket: "+req)
        }
    }


    /**
     * Loads one page of the feed without a token, using the latitude and longitude stored in
     * preferences. With no network it only shows a toast, stops the refresh spinner through
     * notifyAdapter and returns, leaving the shimmer running.
     */
    private fun getVideos(
        currentPagination: Int,
        context: Context)
    {
        if (!MyApp.hasNetwork(requireContext()))
        {
            Toast.makeText(requireContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
            notifyAdapter()
            return
        }

        val lat=MySharedPreferences.getInstance(context).lat
        val longitude=MySharedPreferences.getInstance(context).long

        val call: Call<AllVideosResponse> =
            RetrofitClient.instance_VERSION!!.getVideoFeed(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION,lat,longitude,type, currentPagination)!!
        call.enqueue(object :
            Callback<AllVideosResponse> {
            override fun onResponse(
                call: Call<AllVideosResponse>,
                response: Response<AllVideosResponse>
            ) {

                // The shimmer is hidden and the spinner stopped on any response, even an
                // unsuccessful one, which shows an error. After onFailure the shimmer stops but stays
                // shown, and the pager keeps its earlier visibility.
                shimmerFrameLayout.stopShimmer()
                shimmerFrameLayout.visibility=View.GONE
                pager.visibility = View.VISIBLE
                swRefresh_fragment.isRefreshing=false

                // This copy of the page is filled but never read again. The merge loop below reads
                // the response body directly.
                var list= ArrayList<AllVideosItem>()

                try
                {
                    if (response.isSuccessful) {

                        // A successful HTTP response whose success flag is not true changes
                        // nothing except the views above, and shows no toast.
                        if (response.body()?.success == true) {
                            // A null videos list throws here. The catch below absorbs the
                            // exception and leaves data_list unchanged.
                            list.addAll(response.body()?.videos!!)
                            // Page 0 (the first load or a refresh) starts the list again.
                            if (currentPagination == 0) data_list.clear()

                            var i=0
                            var videoCount=response.body()?.videos!!.size
                            // An empty item used as an ad placeholder follows every ELEMENTS_PER_AD videos
                            while(i<=videoCount)
                            {
                                if(i% ELEMENTS_PER_AD ==0 && i>0) {
                                    var obj= AllVideosItem()
                                    data_list.add(obj)
                                }
                                if (i<videoCount) {
                                    data_list.add(response.body()!!.videos!![i])
                                }
                                ++i
                            }

                            Log.d("all", "onResponse: "+data_list)
                            notifyAdapter()
                        }
                    } else
                        Toast.makeText(requireContext(), getString(R.string.error_no_stories), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The toast is guarded by isAdded because requireContext throws once the fragment is
            // detached. The list keeps whatever it held before.
            override fun onFailure(call: Call<AllVideosResponse>, t: Throwable) {
                t.printStackTrace()
                shimmerFrameLayout.stopShimmer()
                notifyAdapter()
                if (isAdded)
                    Toast.makeText(requireContext(), getString(R.string.error_no_stories), Toast.LENGTH_SHORT).show()
            }


        })
    }

    /**
     * Builds HomeAdapter around the given list and this fragment and attaches it to the pager.
     * offscreenPageLimit 3 keeps up to three pages on each side of the current one laid out.
     */
    fun Set_Adapter(data_list : ArrayList<AllVideosItem>) {

        adapter = HomeAdapter(kohii, data_list, this, object:
            PlayerViewHolder.OnItemClickListener {
            override fun onItemClick(positon: Int, item: AllVideosItem?, view: View?) {

            }
        })

        pager.adapter = adapter
        pager.offscreenPageLimit = 3
    }



    /**
     * Collapses the report sheet only when it is hidden. The state change is posted to the sheet's
     * view so it is applied after the current layout pass. Every call replaces the four click
     * listeners, so they always act on the id and code of the last video opened. The copied and
     * shared links are built from code.
     */
    fun openReportPage(id: String, code: String) {

        if(btm_report.state==BottomSheetBehavior.STATE_HIDDEN) {


            ll_btm_report!!.post(Runnable {
                btm_report!!.isHideable = false
                btm_report!!.state = BottomSheetBehavior.STATE_COLLAPSED
            })
        }

        tv_report.setOnClickListener {
                openReasonPage(id,code)
        }
        tv_copyLink.setOnClickListener {
            copyToClipboard(" http://news-app.example/video/" + code)
        }
        tv_shareTo.setOnClickListener {
                shareIt(" http://news-app.example/video/" + code)
        }
        tv_cancel.setOnClickListener {
            closeReportPage()
        }
        iv_down_report.setOnClickListener {
                closeReportPage()
        }
    }
    /**
     * Hides the report sheet unless it is already hidden. It makes the sheet hideable first,
     * because a non-hideable BottomSheetBehavior cannot enter STATE_HIDDEN.
     */
    fun closeReportPage(){

        if(btm_report!!!!.state!=BottomSheetBehavior.STATE_HIDDEN)
        {
            ll_btm_report!!.post(Runnable {
                btm_report!!.isHideable = true
                btm_report.state = BottomSheetBehavior.STATE_HIDDEN
            })
        }
    }
    /**
     * Switches from report to reason only when the report sheet is collapsed and the reason sheet
     * is hidden. In one posted step it hides the report sheet, expands the reason sheet and fills
     * the reason list. Cancel and the down arrow on the reason sheet reverse this and reopen the
     * report sheet for the same id and code.
     */
    fun openReasonPage(id: String, code: String){

        if(btm_report!!!!.state==BottomSheetBehavior.STATE_COLLAPSED){

            if(btm_reason!!!!.state==BottomSheetBehavior.STATE_HIDDEN) {

                ll_btm_reason!!.post(Runnable {
                    btm_report!!.isHideable = true
                    btm_report!!.state = BottomSheetBehavior.STATE_HIDDEN
                    btm_reason!!.isHideable = false
                    btm_reason!!.state = BottomSheetBehavior.STATE_EXPANDED
                    openDialog(requireContext(),id)
                }
                )
            }
        }

        btn_cancel.setOnClickListener{

            closeReasonPage()
            openReportPage(id,code)
        }

        iv_down_reason.setOnClickListener {

            closeReasonPage()
            openReportPage(id,code)
        }

    }
    /**
     * Hides the reason sheet unless it is already hidden, making it hideable first so the hidden
     * state can be applied.
     */
    fun closeReasonPage()
    {
        if(btm_reason!!.state!=BottomSheetBehavior.STATE_HIDDEN)
        {
            ll_btm_reason!!.post(Runnable {
                btm_reason!!.isHideable = true
                btm_reason!!.state = BottomSheetBehavior.STATE_HIDDEN
            })
        }
    }


    /**
     * Sends the link as plain text with a fixed subject. The intent is started directly rather
     * than through a chooser.
     */
    private fun shareIt(link: String) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Khabriya")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, link)
        sharingIntent.type = "text/plain"
        startActivity(sharingIntent)
    }

    /**
     * Puts the text on the system clipboard under the label "url" and confirms with a toast.
     */
    fun copyToClipboard(copyText: String) {

        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("url", copyText)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(activity, getString(R.string.copy_link), Toast.LENGTH_SHORT).show()
    }

    /**
     * Fills the reason list with a fresh copy of RetrofitClient.REASON. ReasonAdapter receives
     * this fragment and the video id.
     */
    private fun openDialog(context: Context,id : String) {
        rv_Reason.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        var reason = ArrayList<String>()
        reason.addAll(RetrofitClient.REASON)
            rv_Reason.adapter = ReasonAdapter(this,reason,id!!)
    }


    /**
     * Reports the video with the chosen reason, using the stored profile token. On success,
     * btmBehavior hides both sheets at once. Failures and unsuccessful responses are only logged,
     * and the sheets stay open.
     */
    fun reasonVideo(reason: String, id: String){
        val call: Call<ReportVideoResponse> =
            RetrofitClient.instance_VERSION!!.reportVideo(RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                MySharedPreferences.getInstance(requireContext()).profileToken,
                id,reason)!!
        call.enqueue(object : Callback<ReportVideoResponse> {
            override fun onResponse(call: Call<ReportVideoResponse>, response: Response<ReportVideoResponse>) {

                try
                {
                    if (response.isSuccessful) {
                        if (response.body()?.success == true) {
                            btmBehavior()
                            closeReasonPage()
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
     * Opens the other user's profile, passing the id as the "ID" extra.
     */
    fun openProfile(ID: String) {
        startActivity(Intent(requireContext(), ActivityOtherUserProfile::class.java).putExtra("ID",ID))
    }

    //Open Whatsapp
    fun shareWhatsApp(mContext: Context, message: String) {
        val videoText="Hey! I found this video on Khabriya app: $message"+"\n\nDownload Khabriya app on your phone for free to read latest news in your language. Click to Download"+
                "\nhttps://play.google.com/store/apps/details?id=com.dalvatix.khabriya"
        val sendIntent = Intent()
        sendIntent.action = "android.intent.action.SEND"
        sendIntent.type = "text/html"
        sendIntent.setPackage("com.whatsapp")
        sendIntent.putExtra(Intent.EXTRA_TEXT, videoText)
        try {
            mContext.startActivity(sendIntent)
            (mContext as Activity).finish()
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(mContext, getString(R.string.whatsapp_not_installed), Toast.LENGTH_LONG).show()
        }
    }

    fun openLoginPage(){
        startActivity(Intent(requireContext(), LoginScreen::class.java))
    }

    /**
     * Makes both sheets hideable and sets both to hidden directly, without posting. It is used at
     * start-up and after a successful report.
     */
    fun btmBehavior(){
        btm_report!!.isHideable = true
        btm_reason!!.isHideable=true

        btm_report!!.state = BottomSheetBehavior.STATE_HIDDEN
        btm_reason!!.state = BottomSheetBehavior.STATE_HIDDEN
    }

     /**
      * Sends the like choice for the video with the stored token and writes the result into the
      * tapped row's counter.
      */
     fun likeVideos(videoId: String, choice: String, tv_totalLike: TextView){
        val call: Call<LikePostResponse> =
            RetrofitClient.instance_VERSION!!.likePost(RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                MySharedPreferences.getInstance(requireContext()).profileToken,
                videoId,choice)!!
        call.enqueue(object : Callback<LikePostResponse> {
            override fun onResponse(call: Call<LikePostResponse>, response: Response<LikePostResponse>) {

                try
                {
                    if (response.isSuccessful) {
                        if (response.body()?.success == true) {
                                // The counter gets the text of data.liked. When data or liked is
                                // null that text is "null", and the counter shows 0 instead.
                                // Unsuccessful responses and failures leave the counter as it was.
                                if(response.body()!!.data?.liked.toString()!="null" && response.body()!!.data?.totalLikes.toString()!=null)
                                // The counter is the one of the row that was tapped.
                                tv_totalLike.text= response.body()!!.data?.liked.toString()
                              else tv_totalLike.text="0"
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
     * Reads the user id from data_list at position before sending anything, so an out-of-range
     * position throws IndexOutOfBoundsException here. Only after the server reports success is the
     * item's following flag changed and the whole adapter refreshed.
     */
    fun changeFollowingStatus(status : Boolean, position:Int)
    {
        var body= JsonObject()

        body.addProperty("follower_id", data_list[position].userId)
        body.addProperty("follow", status)
        val call = RetrofitClient.instance_VERSION!!.changeFollowingStatus(body)!!
        call.enqueue(object : Callback<BaseModel?> {
            override fun onResponse(
                call: Call<BaseModel?>,
                response: Response<BaseModel?>
            ) {
                try {
                    if (response.isSuccessful) {
                        if(response.body()!!.success) {
                            data_list[position].setIsfollowing(status)
                            notifyAdapter()
                        }
                    } else {
                        // On an HTTP error, the parsed error body's message is shown as a toast.
                        val errorBody = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(requireContext(),errorBody.message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Toast.makeText(requireContext(), e.message, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<BaseModel?>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Sends the video id together with this device's ANDROID_ID to getViews. Errors and failures
     * are only logged, and no view or list state is changed.
     */
    fun getViews(videoId: String){

        val views: Call<ViewsVideoResponse> =
            RetrofitClient.instance_VERSION!!.getViews(RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                videoId,android_id)!!
        views.enqueue(object : Callback<ViewsVideoResponse> {
            override fun onResponse(call: Call<ViewsVideoResponse>, response: Response<ViewsVideoResponse>) {
                try
                {
                    if (response.isSuccessful) {
                        if (response.body()?.success == true) {
                            if(response.body()!!.count.toString()!="null")
                                 response.body()!!.count.toString()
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
      * Stops the refresh spinner and passes data_list to the adapter. Any exception is logged
      * rather than thrown, which includes the UninitializedPropertyAccessException raised if
      * adapter has not been assigned yet.
      */
     fun notifyAdapter() {

         try {
             swRefresh_fragment.isRefreshing = false
             adapter.notifyAdapter(data_list)

         }catch (e:Exception)
         {
             Log.e("CRASH", "226 Fragment home ================== CRASH ================== \n $e")
         }
    }
    /*---------------------------Authorised All Videos--------------------------------*/
    private fun getAllVideos(
        currentPagination: Int,
        context: Context)
    {
        if (!MyApp.hasNetwork(requireContext()))
        {
            Toast.makeText(requireContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
            notifyAdapter()
            return
        }

        val lat=MySharedPreferences.getInstance(context).lat
        val longitude=MySharedPreferences.getInstance(context).long
        var token=MySharedPreferences.getInstance(requireContext()).profileToken

        val call: Call<AllVideosResponse> =
            RetrofitClient.instance_VERSION!!.getAllVideos(RetrofitClient.VIDEOS_CURRENT_API_VERSION,token,lat,longitude,type, currentPagination)!!
        call.enqueue(object :
            Callback<AllVideosResponse> {
            override fun onResponse(
                call: Call<AllVideosResponse>,
                response: Response<AllVideosResponse>
            ) {

                shimmerFrameLayout.stopShimmer()
                shimmerFrameLayout.visibility=View.GONE
                pager.visibility = View.VISIBLE
                swRefresh_fragment.isRefreshing=false

                var list= ArrayList<AllVideosItem>()

                try
                {
                    if (response.isSuccessful) {

                        if (response.body()?.success == true) {
                            list.addAll(response.body()?.videos!!)
                            // Page 0 (the first load or a refresh) starts the list again.
                            if (currentPagination == 0) data_list.clear()

                            var i=0
                            var videoCount=response.body()?.videos!!.size
                            // An empty item used as an ad placeholder follows every ELEMENTS_PER_AD videos
                            while(i<=videoCount)
                            {
                                if(i% ELEMENTS_PER_AD ==0 && i>0) {
                                    var obj=AllVideosItem()
                                    data_list.add(obj)
                                }
                                if (i<videoCount) {
                                    data_list.add(response.body()!!.videos!![i])
                                }
                                ++i
                            }

                            Log.d("all", "onResponse: "+data_list)
                            notifyAdapter()
                        }
                    } else
                        Toast.makeText(requireContext(), getString(R.string.error_no_stories), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<AllVideosResponse>, t: Throwable) {
                t.printStackTrace()
                shimmerFrameLayout.stopShimmer()
                notifyAdapter()
                if (isAdded)
                    Toast.makeText(requireContext(), getString(R.string.error_no_stories), Toast.LENGTH_SHORT).show()
            }


        })
    }



    /**
     * Stops the shimmer and rebinds every page through notifyDataSetChanged when the fragment
     * pauses.
     */
    override fun onPause() {
        super.onPause()
        shimmerFrameLayout.stopShimmer()

        adapter.notifyDataSetChanged()
        }

    override fun onResume() {
        super.onResume()
    }

}
