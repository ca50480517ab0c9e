/*
 * Loads the user's news analytics counts (today, this week and lifetime) once from onCreate and
 * shows them. The request goes through the versioned Retrofit client with
 * VIDEOS_CURRENT_API_VERSION and the profile token from MySharedPreferences. A success fills the
 * three text views, using "0" for any missing value. An error status shows the parsed error
 * message in a toast, and a network failure is only logged.
 */
package com.dalvatix.khabriya.activity

import android.os.Bundle
import android.widget.Toast
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.models.NewsAnalyticsResponse
import com.dalvatix.khabriya.network.ApiInterface
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities
import kotlinx.android.synthetic.main.activity_check_analaytics.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckAnalyticsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_check_analaytics)
        iv_back.setOnClickListener {
            finish()
        }
        getNewsAnalytics()
    }
    fun getNewsAnalytics() {
        val apiService: ApiInterface? = RetrofitClient.getInstance_VERSION()
        val call = apiService!!.getNewsAnalytics(
            RetrofitClient.VIDEOS_CURRENT_API_VERSION,
            MySharedPreferences.getInstance(this).profileToken)
        call!!.enqueue(object : Callback<NewsAnalyticsResponse> {
            override fun onResponse(
                call: Call<NewsAnalyticsResponse>,
                response: Response<NewsAnalyticsResponse>) {
                // Anything thrown while reading the response, including while parsing the error
                // body, is printed and its message shown in a long toast.
                try {
                    if (response.isSuccessful) {
                        val mainResponse = response.body()
                        // A null body also ends up here, because the safe call yields null, so all
                        // three counts show "0".
                        if(mainResponse?.today == null){
                            tvToday.text = "0"
                        }
                        else
                            tvToday.text = mainResponse?.today
                        if(mainResponse?.thisWeek == null){
                            tvWeek.text = "0"
                        }
                        else
                            tvWeek.text = mainResponse?.thisWeek
                        if(mainResponse?.lifeTime == null){
                            tvLifetime.text = "0"
                        }
                        else
                            tvLifetime.text = mainResponse?.lifeTime
                    } else {
                        // The error body is turned into an object by Utilities.getErrorBody, and
                        // only its message reaches the user.
                        val error = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            }

            // On a transport failure the three views keep whatever text the layout gave them.
            override fun onFailure(call: Call<NewsAnalyticsResponse>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

}
