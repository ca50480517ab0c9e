/*
 * Shows the videos of the user whose id ActivityOtherUserProfile holds, as a three-column grid
 * loaded one page at a time. onCreateView wires the views, registers the loadingMore observer and
 * the scroll listener, builds the adapter over allVideoItem, then requests page 0. Each good
 * response appends to that list and calls notifyAdapter, which refreshes the grid, clears
 * loadingMore and toggles the empty-state views. Reaching the last item raises CurrentPage and
 * requests the next page, and a failed page lowers it again. Tapping a cell opens the player with
 * the whole loaded list.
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
import androidx.appcompat.app.AlertDialog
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

class MyVideosFragment : RootFragment(), OtherProfileVideoAdapter.AdapterClick {

    /**
     * Read once in onCreateView; its display name is passed to the player in openVideo.
     */
    lateinit var profileObj: LoginResponse
    lateinit var rvMyVideos: RecyclerView
    lateinit var txtError: TextView
    lateinit var listNull: ImageView
    lateinit var shimmerFrameLayout: ShimmerFrameLayout
    lateinit var rl_parent: RelativeLayout
    lateinit var progress: ProgressBar
    /**
     * Holds every page loaded so far, in order; the same list is handed to the adapter and sent
     * whole to the player.
     */
    var allVideoItem = ArrayList<AllVideosItem>()
    var isLastPage: Boolean = false
    var isLoading: Boolean = false
    /**
     * Zero-based page of the last request; raised before a next-page request and lowered again
     * when that page fails, never below 0.
     */
    var CurrentPage = 0
    /**
     * True while a next page is in flight; the scroll listener pages only when it is false, and
     * the observer in initScrollListener drives the bottom progress bar from it.
     */
    var loadingMore: MutableLiveData<Boolean> = MutableLiveData()
    var adapter: OtherProfileVideoAdapter? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_videos, container, false)
        rvMyVideos = view.findViewById(R.id.rvMyVideos)
        txtError = view.findViewById(R.id.txtError)
        listNull = view.findViewById(R.id.listNull)
        shimmerFrameLayout = view.findViewById(R.id.shimmer)
        rl_parent = view.findViewById(R.id.rl_parent)
        progress = view.findViewById<View>(R.id.progress) as ProgressBar

        // The !! throws if no profile is saved, so this screen needs a signed-in user.
        profileObj = MySharedPreferences.getInstance(requireContext()).profileData!!
        // Must run before getVideos, because it creates the adapter that notifyAdapter uses and
        // the observer for loadingMore.
        initScrollListener()
        // allVideoItem and CurrentPage are fields, so they outlive a destroyed view. Clearing the
        // list and starting again at page 0 keeps a recreated view from showing items twice or
        // skipping pages.
        allVideoItem.clear()
        CurrentPage = 0
        getVideos()
        return view
    }

    /**
     * Called by the adapter with the index of the tapped cell.
     */
    override fun openVideo(position: Int) {

        // An item whose fileId is "101" gets a dialog with the processing-wait message instead of
        // the player; a null fileId goes to the player.
        if (allVideoItem[position].fileId != null && allVideoItem[position].fileId == "101") {
            val alertDialog =
                AlertDialog.Builder(requireActivity()).setMessage(getString(R.string.video_processed_wait))
                    .setNegativeButton(getString(R.string.ok)) { dialog, which ->
                        dialog.dismiss()
                    }
            alertDialog.show()
        } else {
            // The player gets the full loaded list as JSON and the index as a string, e.g. the
            // fourth cell sends "3". The launch goes through RootFragment.startActivity, which
            // adds FLAG_ACTIVITY_REORDER_TO_FRONT.
            startActivity(
                Intent(requireContext(), SingleVideoPlayList::class.java)
                    .putExtra("allVideoList", Gson().toJson(allVideoItem))
                    .putExtra("position", position.toString())
                    .putExtra("username",
                        profileObj.data?.displayName))

        }

    }

    // loads one page of the viewed user's videos
    private fun getVideos() {

        // With no network no request is made, but notifyAdapter still runs, so an empty list shows
        // the no-video views and loadingMore is reset.
        if (MyApp.hasNetwork(requireContext())) {

            isLoading = false

            // Asks for page CurrentPage of the user whose id ActivityOtherUserProfile holds,
            // sending the saved profile token.
            val call: Call<SavedVideoResponse> =
                RetrofitClient.instance_VERSION!!.userProfileVideosDataResponse(
                    RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                    MySharedPreferences.getInstance(activity).profileToken,
                    ActivityOtherUserProfile.userId!!, true, CurrentPage
                )!!
            // Retrofit delivers these callbacks on the main thread after getVideos returns, so the
            // scroll listener sets loadingMore to true before either callback can set it back to
            // false.
            call.enqueue(object : Callback<SavedVideoResponse> {
                override fun onResponse(
                    call: Call<SavedVideoResponse>,
                    response: Response<SavedVideoResponse>
                ) {
                    // The shimmer placeholder only stands in for the first load; any response
                    // swaps it for the real layout.
                    shimmerFrameLayout.stopShimmer()
                    shimmerFrameLayout.visibility = View.GONE
                    rl_parent.visibility = View.VISIBLE
                    // A page that did not come is asked for again by the next scroll.
                    if (response.body()?.success != true) {
                        if (CurrentPage > 0) CurrentPage--
                        loadingMore.value = false
                    }

                    try {
                        // An HTTP error skips both branches: the page number was already stepped
                        // back above, but no toast is shown.
                        if (response.isSuccessful) {
                            if (response.body()?.success == true) {
                                //success
                                allVideoItem.addAll(response.body()?.videos!!)
                                Log.d("mLIVEvIDEO", "onResponse: ${allVideoItem}")
                                notifyAdapter()

                            } else {
                                Toast.makeText(requireContext(), "Failed", Toast.LENGTH_LONG)
                                    .show()
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // On a network or parsing failure the layout changes as in onResponse, then the
                // page is stepped back so the next scroll to the end asks for the same page again.
                override fun onFailure(call: Call<SavedVideoResponse>, t: Throwable) {
                    t.printStackTrace()
                    shimmerFrameLayout.stopShimmer()
                    shimmerFrameLayout.visibility = View.GONE
                    rl_parent.visibility = View.VISIBLE
                    Toast.makeText(rvMyVideos.context, R.string.try_again, Toast.LENGTH_SHORT).show()
                    if (CurrentPage > 0) CurrentPage--
                    loadingMore.value = false
                }
            })
        } else {
            rvMyVideos.showAlertSnackBar(getString(R.string.error_internet))
            notifyAdapter()
        }

    }

    fun setAdapter() {
        // Three cells per row; the view cache keeps up to 20 off-screen item views ready when
        // scrolling back.
        rvMyVideos.layoutManager = GridLayoutManager(requireContext(), 3)
        rvMyVideos.setItemViewCacheSize(20)

        adapter = OtherProfileVideoAdapter(
            requireContext(),
            allVideoItem, this
        )
        // Set on the new adapter before it is attached; an attached one would throw.
        adapter?.setHasStableIds(true)

        rvMyVideos.adapter = adapter
    }

    private fun initScrollListener() {
        try {

            // Tied to the activity's lifecycle, not the view's. The bar shows only from page 2 on:
            // loadingMore true with CurrentPage 1 keeps it gone, with 2 shows it.
            loadingMore.observe(requireActivity()) {
                if (it) {
                    if (CurrentPage > 1) {
                        progress.visibility = View.VISIBLE
                    } else {
                        progress.visibility = View.GONE
                    }

                } else {
                    progress.visibility = View.GONE
                }
            }



            rvMyVideos.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    try {
                        val layoutManager =
                            recyclerView.layoutManager as GridLayoutManager?
                        if (MyApp.hasNetwork(requireContext())) {
                            // Pages only when nothing is in flight and the last list item is fully
                            // visible; with 30 items the position must be 29, then page 0 becomes
                            // 1 and that page is requested.
                            if (!loadingMore.value!!) {
                                if (!allVideoItem.isEmpty()) {
                                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == allVideoItem.size - 1) {
                                        CurrentPage++
                                        getVideos()
                                        loadingMore.value = true
                                    }
                                }
                            }
                        }

                    } catch (e: Exception) {
                        Log.e("CRASH", "132 Fragment home ==== CRASH ==== \n $e")
                    }
                }
            })
            // Runs before any data arrives, so the first response already finds an adapter to
            // notify.
            setAdapter()
        } catch (e: Exception) {
            Log.e("CRASH", "134 Fragment home ==== CRASH ==== \n $e")
        }
    }

    /**
     * Apart from the failure paths, this is where loadingMore is cleared, so each good page ends
     * the in-flight state here.
     */
    fun notifyAdapter() {
        try {
            adapter!!.notifyAdapter(allVideoItem)
            loadingMore.value = false

            // A non-empty list hides the empty-state text and image; an empty one shows both with
            // the no-video message.
            if (allVideoItem.size != 0 && !allVideoItem.isEmpty()) {
                txtError.text = resources.getString(R.string.loading)
                txtError.visibility = View.GONE
                listNull.visibility = View.GONE

            } else {
                txtError.text = resources.getString(R.string.no_video_yet)
                txtError.visibility = View.VISIBLE
                listNull.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            Log.e("CRASH", "226 Fragment home ==== CRASH ==== \n $e")
        }
    }

    override fun onPause() {
        shimmerFrameLayout.stopShimmer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The shimmer animates only while the fragment is resumed, matching the stop in onPause.
        shimmerFrameLayout.startShimmer()
    }


}
