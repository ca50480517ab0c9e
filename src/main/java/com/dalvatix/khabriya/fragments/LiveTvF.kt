/*
 * Shows TV languages as a two-column grid and opens the channel list for the language tapped.
 * onCreateView binds the views, sets up the grid and calls getLanguageList, which swipe-to-refresh
 * also calls. Each successful response replaces mLanguageList and builds a fresh TvLanguageAdapter
 * with this fragment as its click listener. The adapter calls openDialog with a position, which is
 * looked up in mLanguageList, so the list and the adapter must come from the same response. The
 * shimmer runs between onResume and onPause and is hidden once any reply or failure arrives.
 */
package com.dalvatix.khabriya.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.dalvatix.khabriya.MyApp
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.activity.ChannelListActivity
import com.dalvatix.khabriya.adapters.TvLanguageAdapter
import com.dalvatix.khabriya.models.tv.TvLanguageModel
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveTvF : RootFragment(), TvLanguageAdapter.AdapterClick {

    lateinit var rvTvLanguage: RecyclerView
    lateinit var swRefresh: SwipeRefreshLayout
    lateinit var shimmer: ShimmerFrameLayout
    lateinit var txtNoData: TextView

    /**
     * Backing list for the adapter; openDialog indexes into it, so it is reassigned only together
     * with a new adapter.
     */
    var mLanguageList: ArrayList<TvLanguageModel> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_live_tv_, container, false)

        Utilities.changeStatusBarColor(requireActivity())

        swRefresh = view.findViewById(R.id.swRefresh)
        swRefresh.setOnRefreshListener { getLanguageList() }
        shimmer = view.findViewById(R.id.shimmer)
        rvTvLanguage = view.findViewById(R.id.rvTvLanguage)
        txtNoData = view.findViewById(R.id.txtNoData)

        val gridLayoutManager = GridLayoutManager(activity, 2)
        rvTvLanguage.layoutManager = gridLayoutManager

        // Sets the shared navigation value to 3; openDialog sets the same value again before
        // moving to the channel list.
        Variables.navigation = 3

        setAdapter()

        getLanguageList()

        return view
    }

    private fun getLanguageList() {
        // Connectivity is checked first; without a network only a toast is shown and no request is
        // made.
        if (MyApp.hasNetwork(requireContext())) {
            val call = RetrofitClient.getInstanceTV()?.getTvLanguageList()
            call?.enqueue(object : Callback<ArrayList<TvLanguageModel>> {
                override fun onResponse(
                    call: Call<ArrayList<TvLanguageModel>>,
                    response: Response<ArrayList<TvLanguageModel>>
                ) {
                    shimmer.stopShimmer()
                    shimmer.visibility = GONE
                    // Ends the pull-to-refresh spinner, so a reload started by a swipe stops
                    // animating once the reply arrives.
                    swRefresh.isRefreshing = false
                    // body() is null for non-2xx responses; then the list shown stays as it was.
                    mLanguageList = response.body() ?: return
                    rvTvLanguage.adapter = TvLanguageAdapter(mLanguageList, this@LiveTvF)
                    // With 0 items the grid is hidden and txtNoData is shown; with one or more
                    // items the grid is shown.
                    if (mLanguageList.isEmpty()) {
                        rvTvLanguage.visibility = GONE
                        txtNoData.visibility = VISIBLE
                    } else {
                        rvTvLanguage.visibility = VISIBLE
                        txtNoData.visibility = GONE
                    }
                }

                override fun onFailure(call: Call<ArrayList<TvLanguageModel>>, t: Throwable) {
                    shimmer.stopShimmer()
                    shimmer.visibility = GONE
                    // On failure the grid is made visible again and still shows whatever list it
                    // held before.
                    rvTvLanguage.visibility = VISIBLE
                    swRefresh.isRefreshing = false
                }
            })
        } else {
            Toast.makeText(
                requireContext(),
                "" + getString(R.string.error_internet),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun setAdapter() {
    }

    /**
     * Example: tapping the second tile gives position 1, so mLanguageList[1].insert_language is
     * passed as the "language" extra to ChannelListActivity.
     */
    override fun openDialog(position: Int) {
        Variables.navigation = 3
        val intent = Intent(requireContext(), ChannelListActivity::class.java)
        intent.putExtra("language", mLanguageList[position].insert_language)
        startActivity(intent)
    }

    override fun onResume() {
        // The shimmer animates only while the fragment is resumed; onPause stops it.
        shimmer.startShimmer()
        super.onResume()
    }

    override fun onPause() {
        shimmer.stopShimmer()
        super.onPause()
    }
}
