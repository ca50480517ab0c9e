/*
 * Shows the TV channels for the language given in the launching intent's "language" extra as a
 * two-column grid. setAdapter, called from onCreate, binds ChannelAdapter to mList and starts the
 * first fetch through RetrofitClient.getInstanceTV; swipe-to-refresh repeats that fetch. Both
 * network callbacks end the refresh spinner and swap the shimmer placeholder for the list before
 * notifiAdaptor redraws it. Tapping a channel opens TvStreamingNewActivity with that channel's
 * stream URL and id.
 */
package com.dalvatix.khabriya.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.dalvatix.khabriya.MyApp
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.adapters.ChannelAdapter
import com.dalvatix.khabriya.models.tv.ChannelModel
import com.dalvatix.khabriya.network.ApiInterface
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.showAlertSnackBar
import kotlinx.android.synthetic.main.activity_channel_list.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChannelListActivity : BaseActivity(), ChannelAdapter.AdapterClick {
    /**
     * The adapter gets this object in setAdapter, so it must be refilled in place rather than
     * reassigned.
     */
    var mList = ArrayList<ChannelModel>()
    var adapter: ChannelAdapter? = null
    lateinit var mInterstitialAd: InterstitialAd


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_channel_list)
        setAdapter()
        backTv.setOnClickListener {
            onBackPressed()
        }
        swRefresh.setOnRefreshListener {
            getChannelList()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun getChannelList() {
        // Without a network no request is sent and only a snackbar appears; the shimmer and list
        // visibility stay as they were.
        if (MyApp.hasNetwork(this)) {
            val apiService: ApiInterface? = RetrofitClient.getInstanceTV()
            val call = apiService?.getChannelList(intent.getStringExtra("language"))
            call?.enqueue(object : Callback<ArrayList<ChannelModel>> {
                // On failure mList is left untouched, so rows from an earlier load stay visible.
                override fun onFailure(call: Call<ArrayList<ChannelModel>>, t: Throwable) {
                    swRefresh.isRefreshing = false
                    shimmer.stopShimmer()
                    shimmer.visibility = View.GONE
                    rvChannelList.visibility = View.VISIBLE
                    notifiAdaptor()
                }

                override fun onResponse(call: Call<ArrayList<ChannelModel>>, response: Response<ArrayList<ChannelModel>>) {
                    swRefresh.isRefreshing = false
                    shimmer.stopShimmer()
                    shimmer.visibility = View.GONE
                    rvChannelList.visibility = View.VISIBLE
                    // Clears and refills the same list object the adapter holds, so
                    // notifyDataSetChanged sees the new rows. An error status has no body and
                    // leaves the list empty.
                    mList.clear()
                    mList.addAll(response.body() ?: arrayListOf())
                    notifiAdaptor()
                }
            })
        } else {
            rvChannelList.showAlertSnackBar(getString(R.string.error_internet))
        }

    }

    fun setAdapter() {
        val gridLayoutManager = GridLayoutManager(this, 2)
        rvChannelList.layoutManager = gridLayoutManager
        adapter = ChannelAdapter(this@ChannelListActivity, mList, this)
        rvChannelList.adapter = adapter
        // The first load starts only after the adapter exists, because both callbacks call
        // notifiAdaptor, which dereferences it with !!.
        getChannelList()

    }

    fun notifiAdaptor() {
        // The adapter is notified either way; with an empty list the no-data text is shown too.
        adapter!!.notifyDataSetChanged()
        if (mList.size > 0) {
            txtNoData.visibility = View.GONE

        } else {
            txtNoData.visibility = View.VISIBLE

        }
    }

    override fun openDialog(position: Int) {
        // The position indexes mList, the same list the adapter draws, so the tapped row and the
        // opened stream match.
        startActivity(Intent(this, TvStreamingNewActivity::class.java).putExtra("url", mList[position].stream_url).putExtra("channel_id",mList[position].id))
    }

    override fun onResume() {
        // The shimmer restarts on every resume, including after a load has already hidden it with
        // GONE.
        shimmer.startShimmer()
        super.onResume()
    }

    override fun onPause() {
        shimmer.stopShimmer()
        super.onPause()

    }
}
