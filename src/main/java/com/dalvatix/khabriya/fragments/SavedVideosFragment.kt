/*
 * Shows a three-column grid of the videos for the user id held by ActivityOtherUserProfile,
 * fetched page by page through RetrofitClient and appended to allVideoItem. onCreateView binds the
 * views, wires the scroll listener and adapter, resets paging and requests page 0. Each successful
 * response appends its videos and calls notifyAdapter, which refreshes the adapter, clears
 * loadingMore and toggles the empty-state views. When the last item is fully visible the next page
 * is requested. The loadingMore LiveData both blocks repeat requests and drives the footer
 * progress bar.
 */
package com.dalvatix.khabriya.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.dalvatix.khabriya.MyApp
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile
import com.dalvatix.khabriya.activity.SingleVideoPlayList
import com.dalvatix.khabriya.adapters.OtherProfileVideoAdapter
import com.dalvatix.khabriya.models.AllVideosItem
import com.dalvatix.khabriya.models.LoginResponse
import com.dalvatix.khabriya.models.SavedVideoResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.showAlertSnackBar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SavedVideosFragment : RootFragment(), OtherProfileVideoAdapter.AdapterClick {

    var isLastPage = false
    var isLoading = false
    lateinit var rvSavedVideos: RecyclerView
    lateinit var shimmerFrameLayout: ShimmerFrameLayout
    lateinit var txtError: TextView
    lateinit var listNull: ImageView
    lateinit var progress: ProgressBar
    lateinit var rl_parent: RelativeLayout
    /**
     * Read from the stored profile in onCreateView; its display name goes along when a video is
     * opened.
     */
    lateinit var profileObj: LoginResponse
    /**
     * The adapter built in setAdapter gets this same list, and notifyAdapter passes it back after
     * each page.
     */
    var allVideoItem: ArrayList<AllVideosItem> = ArrayList()

    var adapter: OtherProfileVideoAdapter? = null

    /**
     * Starts with no value; it becomes false after a response or failure and true while a
     * scroll-triggered page is in flight.
     */
    var loadingMore = MutableLiveData<Boolean>()
    /**
     * Zero-based page index sent with each request; it is raised before a load and lowered again
     * if that load fails.
     */
    var currentPage = 0


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_saved_videos, container, false)

        rvSavedVideos = root.findViewById(R.id.rvSavedVideos)
        shimmerFrameLayout = root.findViewById(R.id.shimmer)
        txtError = root.findViewById(R.id.txtError)
        rl_parent = root.findViewById(R.id.rl_parent)
        listNull = root.findViewById(R.id.listNull)
        progress = root.findViewById(R.id.progress)
        // The !! throws if no profile is stored, so this screen needs a signed-in user.
        profileObj = MySharedPreferences.getInstance(requireContext()).profileData!!

        // Must run before getVideos because it creates the adapter that notifyAdapter
        // dereferences.
        initScrollListener()

        // The list and the page are fragment fields that outlive the view, so they start again
        // before the first page is fetched to avoid duplicated items or skipped pages.
        allVideoItem.clear()
        currentPage = 0
        getVideos();

        return root
    }

    private fun getVideos() {
        if (MyApp.hasNetwork(requireContext())) {
            isLoading = false

            // userId is a static field on ActivityOtherUserProfile, and the !! throws if it was
            // never set.
            val mCall = RetrofitClient.getInstance_VERSION()!!.userProfileVideosDataResponse(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                MySharedPreferences.getInstance(requireContext()).profileToken, ActivityOtherUserProfile.userId!!, false, currentPage
            )

            mCall!!.enqueue(object : Callback<SavedVideoResponse> {
                override fun onResponse(
                    call: Call<SavedVideoResponse>,
                    response: Response<SavedVideoResponse>
                ) {
                    shimmerFrameLayout.stopShimmer()
                    shimmerFrameLayout.visibility = View.GONE
                    rl_parent.visibility = View.VISIBLE
                    // A page that did not come is asked for again by the next scroll.
                    if (response.body()?.success != true) {
                        if (currentPage > 0) currentPage--
                        loadingMore.value = false
                    }
                    try {

                        if (response.isSuccessful) {
                            if (response.body()?.success == true) {
                                allVideoItem.addAll(response.body()?.videos!!)
                                Log.d("mLIVEvIDEO", "onResponse: $allVideoItem")

                                notifyAdapter()
                            } else {
                                Toast.makeText(requireContext(), "Failed", Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<SavedVideoResponse>, t: Throwable) {
                    t.printStackTrace()
                    shimmerFrameLayout.stopShimmer()
                    shimmerFrameLayout.visibility = View.GONE
                    rl_parent.visibility = View.VISIBLE
                    Toast.makeText(rvSavedVideos.context, R.string.try_again, Toast.LENGTH_SHORT).show()
                    // If the request for page 3 fails, the index returns to 2, so the next bottom
                    // scroll raises it to 3 and retries the same page.
                    if (currentPage > 0) currentPage--
                    loadingMore.value = false
                }

            })
        } else {
            showAlertSnackBar(rvSavedVideos, getString(R.string.error_internet))
            // Offline, the list is left as it is, but notifyAdapter still clears loadingMore and
            // shows the empty message if nothing has loaded.
            notifyAdapter()

        }
    }


    fun setAdapter() {

        // Three columns per row; up to 20 off-screen item views stay cached.
        rvSavedVideos.layoutManager = GridLayoutManager(requireContext(), 3)
        rvSavedVideos.setItemViewCacheSize(20)

        adapter = OtherProfileVideoAdapter(requireContext(), allVideoItem, this@SavedVideosFragment)
        // Set on the new adapter before it is attached; an attached one would throw.
        adapter?.setHasStableIds(true)
        rvSavedVideos.adapter = adapter
    }

    /**
     * Passes the full loaded list and the tapped index, as a string, so the player can move
     * through every loaded video.
     */
    override fun openVideo(position: Int) {
        startActivity(
            Intent(requireContext(), SingleVideoPlayList::class.java)
                .putExtra("allVideoList", Gson().toJson(allVideoItem))
                .putExtra("position", position.toString())
                .putExtra("username", profileObj.data?.displayName)
        )
    }


    private fun initScrollListener() {
        try {

            // The progress bar shows only from page 2 onward: after the first scroll load
            // currentPage is 1 and the bar stays hidden, and on the next load it is 2 and the bar
            // shows.
            loadingMore.observe(requireActivity()) {

                if (it) {
                    if (currentPage > 1) {
                        progress.visibility = View.VISIBLE
                    } else {
                        progress.visibility = View.GONE
                    }

                } else {
                    progress.visibility = View.GONE
                }
            }

            rvSavedVideos.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    try {

                        // Until loadingMore holds a value, the !! below throws into the catch, so
                        // no extra page is requested before the first response or failure.
                        val layoutManager = recyclerView.layoutManager as GridLayoutManager?

                        if (MyApp.hasNetwork(requireContext()) && !loadingMore.value!! && allVideoItem.isNotEmpty()) {
                            //if loading not in progress
                            if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == allVideoItem.size - 1) {
                                //bottom of list!
                                currentPage++

                                getVideos()
                                // Set after enqueue but before any callback, because Retrofit
                                // delivers responses later on the main thread; this stops further
                                // scrolls from requesting again meanwhile.
                                loadingMore.value = true
                            }
                        }

                    } catch (ex: java.lang.Exception) {
                        Log.e(
                            "CRASH",
                            "132 Fragment home ==== CRASH ==== \n $ex"
                        )
                    }
                }
            })
            setAdapter()


        } catch (ex: java.lang.Exception) {
            Log.e(
                "CRASH",
                "134 Fragment home ==== CRASH ==== \n $ex"
            )
        }
    }

    /**
     * Called after a successful page and when offline; any exception, such as a missing adapter,
     * is logged rather than thrown.
     */
    fun notifyAdapter() {
        try {
            adapter!!.notifyAdapter(allVideoItem)
            loadingMore.value = false
            if (allVideoItem.size == 0 || allVideoItem.isEmpty()) {
                txtError.text = resources.getString(R.string.no_video_yet)
                txtError.visibility = View.VISIBLE
                listNull.visibility = View.VISIBLE
            } else {
                txtError.text = resources.getString(R.string.loading)
                txtError.visibility = View.GONE
                listNull.visibility = View.GONE
            }
        } catch (ex: java.lang.Exception) {
            Log.e(
                "CRASH",
                "notifyAdapter ==== CRASH ==== \n $ex"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The shimmer restarts on every resume and stops in onPause; once the first response hides
        // it, restarting it has no visible effect.
        shimmerFrameLayout.startShimmer()
    }

    override fun onPause() {
        shimmerFrameLayout.stopShimmer()
        super.onPause()
    }

}
