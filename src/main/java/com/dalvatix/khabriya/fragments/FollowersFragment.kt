/*
 * Loads the followers of the user whose id arrives in the fragment arguments and shows them in a
 * vertical list. A shimmer runs while the request is pending, and a placeholder appears when the
 * list is empty. onCreateView binds the views and starts loadFollowers, which sends the request
 * with the stored profile token. The Retrofit callback hides the shimmer and then either fills the
 * list through FollowerAdapter or shows a toast. onResume and onPause start and stop the shimmer
 * animation as the fragment resumes and pauses.
 */
package com.dalvatix.khabriya.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.adapters.FollowerAdapter
import com.dalvatix.khabriya.models.FollowersItem
import com.dalvatix.khabriya.models.FollowersResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FollowersFragment : RootFragment() {

    lateinit var rv_Follower: RecyclerView
    lateinit var shimmerFrameLayout: ShimmerFrameLayout
    lateinit var tv_placeHolder: TextView
    /**
     * Each successful response replaces this list rather than filling it, and the new adapter is
     * given the replacement.
     */
    var followers = ArrayList<FollowersItem>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_followers, container, false)

        tv_placeHolder = view.findViewById(R.id.tv_placeHolder)
        rv_Follower = view.findViewById(R.id.rv_Follower)
        shimmerFrameLayout = view.findViewById(R.id.shimmer)

        rv_Follower.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A missing bundle or id yields the text "null" through toString, and that text is sent as
        // the user id.
        val args = arguments
        loadFollowers(args?.getString("id").toString())


        return view
    }

    /**
     * Runs asynchronously: it returns at once, and the views are updated later from the callback,
     * which relies on onCreateView having set the lateinit views. The API client and the created
     * call are unwrapped with !!, so a null there throws here rather than in the callback.
     */
    fun loadFollowers(userId: String) {

        val followersList =
            RetrofitClient.instance_VERSION!!.getFollowersList(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION, MySharedPreferences.getInstance(
                    requireContext()
                ).profileToken, userId
            )
        followersList!!.enqueue(object : Callback<FollowersResponse?> {
            override fun onResponse(
                call: Call<FollowersResponse?>,
                response: Response<FollowersResponse?>
            ) {

                // The shimmer is hidden on any HTTP response, even an error status, and on a
                // network failure.
                shimmerFrameLayout?.stopShimmer()
                shimmerFrameLayout?.visibility = View.GONE
                // The catch also covers a null followers list in a successful body, and
                // requireContext failing once the fragment is detached.
                try {
                    // A non-2xx status shows nothing beyond hiding the shimmer.
                    if (response.isSuccessful) {
                        if (response.body()?.success == true) {
                            followers?.clear()
                            followers = response.body()?.followers!!
                            if (followers.isEmpty()) {
                                tv_placeHolder.visibility = View.VISIBLE
                                rv_Follower.visibility = View.GONE
                            } else {
                                tv_placeHolder.visibility = View.GONE
                                rv_Follower.visibility = View.VISIBLE
                                rv_Follower.adapter =
                                    FollowerAdapter(requireContext(), followers)
                            }
                            Log.d("mLIVEvIDEO", "onResponse: " + followers)
                        } else {
                            Toast.makeText(requireContext(), "Failed", Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()

                }
            }

            // Failure is logged and the user is asked to try again.
            override fun onFailure(call: Call<FollowersResponse?>, t: Throwable) {
                t.printStackTrace()
                shimmerFrameLayout.stopShimmer()
                shimmerFrameLayout.visibility = View.GONE
                Toast.makeText(rv_Follower.context, R.string.try_again, Toast.LENGTH_SHORT).show()
            }
        })

    }

    /**
     * The shimmer is restarted on every resume, including after a response has already hidden it.
     */
    override fun onResume() {
        super.onResume()
        shimmerFrameLayout.startShimmer()
    }

    override fun onPause() {
        shimmerFrameLayout.stopShimmer()
        super.onPause()
    }
}
