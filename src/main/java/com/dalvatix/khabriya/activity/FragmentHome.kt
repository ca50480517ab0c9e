/*
 * Shows a paged news feed for one category in a RecyclerView, with shimmer placeholders while the
 * list is empty. onCreate reads the category id and title from the arguments. onActivityCreated
 * wires the listeners and sets the adapter before getAllNews asks for the first page, so the
 * adapter exists when callbacks arrive. getAllNews advances pageNo and enqueues a Retrofit call,
 * and each result is appended to mNewsList and passed through notifyAdapter, which pushes the list
 * to the adapter and clears the refresh spinner and the loadingMore flag. Scrolling to the last
 * item or pulling to refresh starts the next fetch.
 */
package com.dalvatix.khabriya.activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.dalvatix.khabriya.MyApp
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.adapters.RecyclAdapter
import com.dalvatix.khabriya.fragments.RootFragment
import com.dalvatix.khabriya.models.news.NewsMainResponse
import com.dalvatix.khabriya.models.news.NewsResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.showAlertSnackBar
import com.dalvatix.khabriya.utils.showToast
import com.dalvatix.khabriya.utils.Variables
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentHome : RootFragment() {
    var adapter: RecyclAdapter? = null
    /**
     * Last page number asked for. getAllNews raises it before each request and a failed request
     * lowers it again, so 0 means nothing has been fetched yet.
     */
    var pageNo = 0
    private var mLayoutManager: LinearLayoutManager? = null
    lateinit var recycler_view_fragment: RecyclerView
    lateinit var shimmer: ShimmerFrameLayout
    var mContext: Context? = null
    var categoryTitle: String = ""
    /**
     * Picks the request in getAllNews: 1, the default, calls getNewsData on instanceStats with
     * mCategory_id, while 0 calls getAllNews on instance with no category.
     */
    var LIST_TYPE = 1
    var mNewsList = ArrayList<NewsResponse>()
    /**
     * True while a page started by scrolling is loading. It holds no value until notifyAdapter
     * first sets it to false.
     */
    var loadingMore = MutableLiveData<Boolean>()
    /**
     * Passed to the adapter as both title arguments, at setup and on every notifyAdapter call.
     */
    var mNewsTitle = "My News Feed"
    var mCategory_id = ""

    /**
     * Builds a new fragment whose arguments carry the two keys onCreate reads. It is a member
     * function, so a caller needs an instance to call it.
     */
    fun newInstance(categoryID: String, categoryTitle: String): FragmentHome {
        val homeFragment = FragmentHome()
        val args = Bundle()
        args.putString("CategoryID", categoryID)
        args.putString("CategoryTitle", categoryTitle)
        homeFragment.arguments = args
        return homeFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // A key absent from the bundle becomes the text "null" through toString.
            mCategory_id = arguments?.getString("CategoryID").toString()
            categoryTitle = arguments?.getString("CategoryTitle").toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        recycler_view_fragment = view.findViewById(R.id.recycler_view_fragment)
        shimmer = view.findViewById(R.id.shimmer)
        mContext = context
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).text = categoryTitle
        initScrollListener()
        getAllNews()

    }

    private fun setAdapter(title: String) {
        // A new layout manager and adapter are made on each call, and the adapter starts with
        // mNewsList as it is at that moment, which is empty on first setup.
        mLayoutManager = LinearLayoutManager(activity)
        recycler_view_fragment.layoutManager = mLayoutManager
        adapter = RecyclAdapter(
            mNewsList,
            requireActivity(),
            title,
            title,
            false
        )
        recycler_view_fragment.adapter = adapter
    }

    private fun initScrollListener() {
        try {
            // The observer is tied to the activity's lifecycle, not the fragment view's. The
            // bottom progress bar shows only for pages after the first, because page 1 uses the
            // shimmer instead.
            loadingMore.observe(requireActivity()) { aBoolean ->
                if (aBoolean) {
                    if (pageNo > 1) requireView().findViewById<ProgressBar>(R.id.progress).visibility =
                        View.VISIBLE else requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.swRefresh_fragment)
                .setOnRefreshListener {
                    // Pull to refresh drops the old list and resets the counter, so getAllNews
                    // raises pageNo to 1 and the next response fills the fresh list. The adapter
                    // keeps the old list until notifyAdapter hands it the new one.
                    pageNo = 0
                    mNewsList = ArrayList()
                    getAllNews()
                }
            // The spinner is cleared at setup. After a pull, notifyAdapter clears it when the
            // fetch ends or when the device is offline.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swRefresh_fragment).isRefreshing =
                false
            recycler_view_fragment.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    try {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                        if (MyApp.hasNetwork(requireContext())) {
                            if (!loadingMore.value!!) {
                                if (mNewsList!!.isNotEmpty() && layoutManager != null) {
                                    // This fires when the last item is fully visible. The flag is
                                    // set before the fetch, so its offline branch and the later
                                    // callbacks on the main thread are what clear it.
                                    if (layoutManager.findLastCompletelyVisibleItemPosition() == mNewsList!!.size - 1) {
                                        //bottom of list!
                                        loadingMore.value = true
                                        getAllNews()
                                    }
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        Log.e("CRASH", "132 Fragment home ==== CRASH ==== \n $e")
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // This runs only when the scroll state changes. The back-to-top button shows
                    // once the first visible row is past position 0, for example at row 3, and
                    // hides when row 0 is in view again.
                    if (layoutManager.findFirstVisibleItemPosition() > 0) {
                        requireView().findViewById<ImageView>(R.id.iv_top).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_top).visibility = View.GONE
                    }
                }
            })
            setAdapter(mNewsTitle)
            requireView().findViewById<ImageView>(R.id.iv_top).setOnClickListener {
                recycler_view_fragment.smoothScrollToPosition(
                    0
                )
            }
        } catch (e: java.lang.Exception) {
            Log.e("CRASH", "134 Fragment home ==== CRASH ==== \n $e")
        }
    }

    private fun getAllNews() {
        try {
            if (MyApp.hasNetwork(requireContext())) {
                // pageNo is raised before the request so that the call asks for the next page.
                // From 0, a first call asks for "1" and hides the bottom bar; from 1, a scroll
                // asks for "2" and shows it.
                if (++pageNo > 1)
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                else
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

                when (LIST_TYPE) {
                    0 -> {
                        val netService = RetrofitClient.instance

                        netService?.getAllNews(pageNo.toString())?.enqueue(object :
                            Callback<NewsMainResponse> {
                            // The page is asked for again on the next scroll or pull.
                            override fun onFailure(call: Call<NewsMainResponse>, t: Throwable) {
                                pageNo--
                                notifyAdapter()
                            }

                            override fun onResponse(
                                call: Call<NewsMainResponse>,
                                response: Response<NewsMainResponse>
                            ) {

                                // Any response, even an error code, hides the shimmer and shows
                                // the list. notifyAdapter then brings the shimmer back if the list
                                // is still empty.
                                shimmer.stopShimmer()
                                shimmer.visibility = View.GONE
                                recycler_view_fragment.visibility = View.VISIBLE
                                try {
                                    // A null body makes the cast throw, so the catch shows the
                                    // no-stories message and the list keeps its old items.
                                    mNewsList!!.addAll(
                                        (response.body()
                                            ?.getNewsResponseArrayList()) as ArrayList<NewsResponse>
                                    )
                                } catch (e: Exception) {
                                    activity!!.showToast(getString(R.string.error_no_stories))
                                }
                                notifyAdapter()
                            }
                        })
                    }
                    1 -> {
                        val netService = RetrofitClient.instanceStats

                        netService?.getNewsData(pageNo.toString(), mCategory_id)?.enqueue(object :
                            Callback<NewsMainResponse> {
                            override fun onFailure(call: Call<NewsMainResponse>, t: Throwable) {
                                Log.e("Error", "" + t.message)
                                // The counter steps back, for example from 3 to 2, so the next
                                // request asks for page 3 again.
                                pageNo--
                                notifyAdapter()
                            }

                            override fun onResponse(
                                call: Call<NewsMainResponse>,
                                response: Response<NewsMainResponse>
                            ) {

                                shimmer.stopShimmer()
                                shimmer.visibility = View.GONE
                                recycler_view_fragment.visibility = View.VISIBLE
                                try {
                                    mNewsList!!.addAll(
                                        (response.body()
                                            ?.getNewsResponseArrayList()) as ArrayList<NewsResponse>
                                    )
                                } catch (e: Exception) {
                                    Toast.makeText(
                                        requireContext(),
                                        getString(R.string.error_no_stories),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                notifyAdapter()
                            }
                        })
                    }
                }

            } else {
                // Offline, no request is made and pageNo is not raised. notifyAdapter still runs,
                // so the refresh spinner and loadingMore are cleared.
                showAlertSnackBar(
                    recycler_view_fragment,
                    getString(R.string.error_internet)
                )
                notifyAdapter()
            }
        } catch (e: java.lang.Exception) {
            Log.e("CRASH", "202 Fragment home ==== CRASH ==== \n $e")
        }
    }

    /**
     * This runs after every fetch outcome and needs the adapter set up by initScrollListener
     * first. Anything that throws here is only logged.
     */
    fun notifyAdapter() {
        try {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swRefresh_fragment).isRefreshing =
                false
            adapter!!.notifyAdapter(
                mNewsList,
                mNewsTitle,
                mNewsTitle
            )
            // Clearing the flag here lets the next scroll to the bottom fetch again.
            loadingMore.value = false
            // An empty list, as after a refresh that failed or returned nothing, brings the
            // shimmer back in place of the list.
            if (mNewsList!!.size == 0) {
                shimmer.visibility = View.VISIBLE
                recycler_view_fragment.visibility = View.GONE
            } else {
                shimmer.visibility = View.GONE
                recycler_view_fragment.visibility = View.VISIBLE
            }
        } catch (e: java.lang.Exception) {
            Log.e("CRASH", "226 Fragment home ==== CRASH ==== \n $e")
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets the shared Variables.navigation to 1 each time this screen resumes.
        Variables.navigation = 1
        // The shimmer runs only while the fragment is resumed, because onPause stops it.
        shimmer.startShimmer()

    }

    override fun onPause() {
        shimmer.stopShimmer()
        super.onPause()
    }


}
