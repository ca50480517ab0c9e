/*
 * Fetches the list of accounts followed by the user whose id arrives in the fragment arguments,
 * and shows it in a vertical RecyclerView. onCreateView binds the views and starts the request
 * right away, so one network call runs each time the view is created. The Retrofit callback hides
 * the shimmer, swaps in the returned list and chooses between the list and a placeholder text.
 * onResume and onPause start and stop the shimmer, and both rely on onCreateView having already
 * assigned it.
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
import com.dalvatix.khabriya.adapters.FollowingAdaptor
import com.dalvatix.khabriya.models.FollowingItem
import com.dalvatix.khabriya.models.FollowingResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FollowingFragment : RootFragment(){
    /**
     * Holds the list last received from the server; each successful response replaces it whole
     * rather than appending to it.
     */
    var followings: ArrayList<FollowingItem> = ArrayList()
    lateinit var rv_followingF: RecyclerView
    lateinit var shimmerFrameLayout: ShimmerFrameLayout
    lateinit var tv_placeHolder: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_following, container, false)

        tv_placeHolder = view.findViewById<TextView>(R.id.tv_placeHolder)


        rv_followingF = view.findViewById<RecyclerView>(R.id.rv_followingF)
        shimmerFrameLayout = view.findViewById(R.id.shimmer)

        rv_followingF.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)


        val args: Bundle? = arguments
        // The user id comes from the "id" argument and is sent with the stored profile token.
        loadFollowing(args?.getString("id").toString())


        return view
    }

    /**
     * Enqueues an asynchronous call with the API version constant, the profile token from shared
     * preferences and the given user id; the views are updated only inside the callback.
     */
    fun loadFollowing(userId: String){

        val followingList = RetrofitClient.getInstance_VERSION()?.getFollowingList(
            RetrofitClient.VIDEOS_CURRENT_API_VERSION,
            MySharedPreferences.getInstance(requireContext()).profileToken,
            userId
        )!!

        followingList.enqueue(object : Callback<FollowingResponse> {
            override fun onResponse(call: Call<FollowingResponse>, response: Response<FollowingResponse>) {
                // The shimmer stops for any HTTP response, whether or not it succeeded, so the
                // loading animation ends before the result is inspected.
                shimmerFrameLayout.stopShimmer()
                shimmerFrameLayout.visibility = View.GONE
                try {
                    if (response.isSuccessful) {
                        // A 2xx status is not enough on its own: the body's success flag must also
                        // be true before the list is replaced, otherwise a "Failed" toast appears.
                        if (response.body()?.success == true) {
                            followings.clear()
                            followings = response.body()?.following!!

                            // An empty list shows the placeholder text in place of the
                            // RecyclerView, so the user sees a message rather than a blank area.
                            if (followings.isEmpty()) {
                                tv_placeHolder.visibility = View.VISIBLE
                                rv_followingF.visibility = View.GONE
                            } else {
                                tv_placeHolder.visibility = View.GONE
                                rv_followingF.visibility = View.VISIBLE
                            }

                            Log.d("mLIVEvIDEO", "onResponse: $followings")
                            // A new adapter is built on every successful response instead of
                            // updating the previous one.
                            rv_followingF.adapter = FollowingAdaptor( requireContext(),followings)

                        } else {
                            Toast.makeText(
                                requireContext(),
                                "Failed",
                                Toast.LENGTH_LONG
                            ).show()
                        }

                    }
                } catch (e: java.lang.Exception) {
                    // Any exception while handling the reply, for example from the !! on a missing
                    // following field, is only printed, and the views stay as they were.
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<FollowingResponse>, t: Throwable) {
                t.printStackTrace()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause so the animation runs only while the fragment is resumed.
        shimmerFrameLayout.startShimmer()
    }

    override fun onPause() {
        shimmerFrameLayout.stopShimmer()
        super.onPause()
    }
}
