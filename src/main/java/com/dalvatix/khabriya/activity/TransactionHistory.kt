/*
 * Shows the user's transaction history with a reward total. onCreate shows the total passed in the
 * launching intent, sets up the list and back button, and loads an Ad Manager banner. Each
 * onResume starts the shimmer placeholder and calls getTransaction, which sends an asynchronous
 * Retrofit request with the stored profile token. Both Retrofit callbacks stop and hide the
 * shimmer and reveal the total and list. A non-empty successful response refills transactionList
 * and attaches a new TransactionAdapter, while empty data, error bodies and exceptions end in a
 * toast.
 */
package com.dalvatix.khabriya.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.adapters.TransactionAdapter
import com.dalvatix.khabriya.models.DataItem
import com.dalvatix.khabriya.models.ErrorBody
import com.dalvatix.khabriya.models.TransactionResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.trackFirebase
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransactionHistory : BaseActivity() {
    /**
     * Backing list handed to each TransactionAdapter; it is cleared and refilled in place, so the
     * adapter and this activity share one instance.
     */
    var transactionList: ArrayList<DataItem> = ArrayList<DataItem>();
    /**
     * Assigned only after a successful response; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var  transactionResponse:TransactionResponse;
    lateinit var  shimmerFrameLayout:ShimmerFrameLayout;
    /**
     * A missing "rewards" extra yields null, which toString() turns into the text "null", and that
     * text is displayed.
     */
    lateinit var  rewards:String;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_transaction_history)

        trackFirebase(this,"TransactionHistory","TransactionHistory")


        if (intent!=null){
          rewards= intent.getStringExtra("rewards").toString()
          findViewById<TextView>(R.id.totalRewards).text=rewards;
        }

        // Must be assigned here because onResume, which runs after onCreate, calls startShimmer on
        // it.
        shimmerFrameLayout = findViewById(R.id.shimmer);

        // Only the layout manager is set now; the adapter is attached in getTransaction once data
        // exists.
        findViewById<RecyclerView>(R.id.rv_transactionHistory).layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish();
        }

        var mAdView = findViewById<AdManagerAdView>(R.id.adManagerAdView)

        loadBannerAdsNew(mAdView)

    }

    /**
     * Attaches a listener that only logs load success or failure, then requests a standard banner
     * for the given AdView.
     */
    private fun loadBannerAd(mAdView: AdView) {

        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                Log.e("AvailNowScreen", "AvailNowScreen")

            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Joins the error's domain, numeric code and message into one string for the log
                // line below.
                val error = String.format(
                    "domain: %s, code: %d, message: %s",
                    loadAdError.domain,
                    loadAdError.code,
                    loadAdError.message

                )
                Log.e(
                    "HomeAdapter",
                    "The banner ad failed to load with error: $error. Attempting to load the next banner ad in the items list."
                )


            }
        }
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }


    /**
     * Builds an Ad Manager request and loads it into the banner; the listener's callbacks only log
     * or do nothing.
     */
    private fun loadBannerAdsNew(mAdView: AdManagerAdView) {
        val adRequest = AdManagerAdRequest.Builder().build()

        mAdView.loadAd(adRequest)

        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {

                Log.e("loadBannerAdsNew:", "onAdLoaded")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e("loadBannerAdsNew:", "onAdFailedToLoad")
            }


            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.e("loadBannerAdsNew:", "onAdOpened")
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.

            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        }
    }


    fun getTransaction(){

       // The !! operators throw NullPointerException if the client or the call is null, and that
       // exception propagates out of onResume.
       var call= RetrofitClient.getInstance_VERSION()!!
            .getTransaction(RetrofitClient.VIDEOS_CURRENT_API_VERSION, MySharedPreferences.getInstance(this).profileToken)!!

        // Retrofit on Android runs these callbacks on the main thread, so they can update views
        // directly.
        call.enqueue(object : Callback<TransactionResponse> {
            override fun onResponse(call: Call<TransactionResponse>, response: Response<TransactionResponse>) {
                shimmerFrameLayout.stopShimmer()
                shimmerFrameLayout.visibility = View.GONE
                findViewById<TextView>(R.id.totalRewards).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_rewards).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_transactionHistory).visibility = View.VISIBLE

                // Clearing and notifying before parsing removes rows from an earlier load even
                // when this response is empty or fails.
                transactionList.clear();
                findViewById<RecyclerView>(R.id.rv_transactionHistory).adapter?.notifyDataSetChanged()
                try {
                    if (response.isSuccessful){
                        // A null body or null data makes !! throw; the catch below shows the
                        // exception message as a toast.
                        transactionResponse=response.body()!!
                        // An empty list only shows a toast, leaving the list cleared above.
                        if (transactionResponse.data!!.isEmpty()){
                            Toast.makeText(this@TransactionHistory, "No Transaction", Toast.LENGTH_SHORT).show()
                        }
                        else
                        {
                            transactionList.addAll(transactionResponse.data!!);
                            // A new adapter is attached on each successful non-empty load,
                            // wrapping the same transactionList.
                            findViewById<RecyclerView>(R.id.rv_transactionHistory).adapter= TransactionAdapter(this@TransactionHistory,transactionList)
                        }
                    }else{
                        // For non-2xx responses the error body is parsed into ErrorBody and its
                        // message is shown.
                        val errorResponse: ErrorBody = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(applicationContext, errorResponse.message, Toast.LENGTH_LONG).show()
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            }

            // Network or conversion failure: unlike onResponse, the list is not cleared, and a
            // fixed error string is shown.
            override fun onFailure(call: Call<TransactionResponse>, t: Throwable) {
                shimmerFrameLayout.stopShimmer()
                shimmerFrameLayout.visibility = View.GONE
                findViewById<TextView>(R.id.totalRewards).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_rewards).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_transactionHistory).visibility = View.VISIBLE
                t.printStackTrace()
                Toast.makeText(applicationContext, getString(R.string.error_no_stories), Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        shimmerFrameLayout.startShimmer();

        // Reloads on every return to the foreground, not just the first time the screen opens.
        getTransaction();
    }

    override fun onPause() {
        // Stops the animation while the screen is not visible; onResume restarts it.
        shimmerFrameLayout.stopShimmer();
        super.onPause()
    }

}
