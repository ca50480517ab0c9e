/*
 * A screen that sends the typed query to a user-search endpoint and lists the matching users, each
 * of whom can be followed or unfollowed. Pressing Enter or Done clears the shared
 * globalSearchResponse list and calls searchUsers. Its callback refills that list, rebuilds the
 * adapter over it with setAdapter, and then calls notifyAdapter to redraw the rows and switch the
 * empty-result message. changeFollowingStatus is called from outside with a row position into the
 * same list, and it updates that row only after the server confirms. Closing the screen or
 * pressing back always goes to MainActivity in a fresh task.
 */
package com.dalvatix.khabriya.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView.OnEditorActionListener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.dalvatix.khabriya.MyApp
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.adapters.GlobalFollowerFollowingAdapter
import com.dalvatix.khabriya.models.BaseModel
import com.dalvatix.khabriya.models.GlobalUserSearchResponse
import com.dalvatix.khabriya.models.UsersItems
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.showAlertSnackBar
import com.dalvatix.khabriya.utils.showToast
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities

import kotlinx.android.synthetic.main.activity_global_search.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GlobalSearchActivity : BaseActivity() {
    private var mLayoutManager: LinearLayoutManager? = null
    var globalFollowerFollowingAdapter: GlobalFollowerFollowingAdapter? = null
    /**
     * This single list backs the adapter. Searches clear and refill it in place, and
     * changeFollowingStatus indexes into it by position.
     */
    var globalSearchResponse = ArrayList<UsersItems>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_global_search)

        // `&&` binds tighter than `||`, so either a non-null Enter key event or the IME Done
        // action starts a search. Returning false leaves the event unconsumed.
        edSearch.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                // called when 'enter' key is clicked
                globalSearchResponse.clear()
                searchUsers()
            }
            false
        })

        imgClose.setOnClickListener {
            val imm =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(edSearch.windowToken, 0)
            onBackPressed()
        }

        edSearch.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        // Runs 100 ms after onCreate. It then makes the field focusable in touch mode, focuses it
        // and forces the keyboard open.
        Handler().postDelayed({
            edSearch.isFocusableInTouchMode = true
            edSearch.requestFocus()
            val imm =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }, 100)
    }

    override fun onBackPressed() {
        // After the default back handling, CLEAR_TASK with NEW_TASK clears the task and starts
        // MainActivity as its new root, and finish() ends this screen.
        super.onBackPressed()
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun searchUsers() {
        if (MyApp.hasNetwork(this)) {
            txtSearchTitle.visibility = View.VISIBLE
            // A closing apostrophe is appended after the raw query text.
            txtSearchTitle.text = getString(R.string.search_result_for) + edSearch.text + "'"
            val call: Call<GlobalUserSearchResponse?>?

            val apiService = RetrofitClient.instance_payment
            // If the Retrofit instance is null, call stays null and nothing is enqueued. No
            // callback then runs and notifyAdapter is not called.
            call = apiService?.getUsersSearch(
                edSearch.text.toString(),
                MySharedPreferences.getInstance(this).profileToken
            )

            call?.enqueue(object : Callback<GlobalUserSearchResponse?> {
                override fun onResponse(
                    call: Call<GlobalUserSearchResponse?>,
                    response: Response<GlobalUserSearchResponse?>
                ) {
                    try {
                        globalSearchResponse.clear()

                        // When the body or its users are null, the list stays empty. setAdapter
                        // still runs, and notifyAdapter then shows the no-results message.
                        if (response?.body()?.users != null) {
                            globalSearchResponse.addAll(response.body()?.users!!)
                        }
                        setAdapter()
                    } catch (e: Exception) {
                        showToast(
                            this@GlobalSearchActivity,
                            getString(R.string.error_no_stories)
                        )
                    }
                    // This is called even when parsing threw, so the error text reflects whatever
                    // the list holds.
                    notifyAdapter()
                }

                // On a network failure the list cleared for the new query is shown empty, and the
                // title from the new query stays visible.
                override fun onFailure(call: Call<GlobalUserSearchResponse?>, t: Throwable) {
                    notifyAdapter()
                }
            })

        } else {
            edSearch.showAlertSnackBar(getString(R.string.error_internet))
            notifyAdapter()
        }
    }

    /**
     * Redraws every row and sets the message from the list size. With 0 users the no-results text
     * is shown, and with 1 or more it is hidden. Before the first response the adapter is null and
     * only the message is updated.
     */
    fun notifyAdapter() {
        globalFollowerFollowingAdapter?.notifyDataSetChanged()

        if (globalSearchResponse.size == 0) {
            txtError.text = this.resources.getString(R.string.no_search_available)
            txtError.visibility = View.VISIBLE
        } else {
            txtError.text = this.resources.getString(R.string.loading)
            txtError.visibility = View.GONE
        }
    }

    private fun setAdapter() {
        mLayoutManager = LinearLayoutManager(this)
        follow_recycler_view.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter is given the activity's list itself, so later in-place changes appear after
        // notifyDataSetChanged.
        globalFollowerFollowingAdapter = GlobalFollowerFollowingAdapter(this, globalSearchResponse)
        follow_recycler_view.adapter = globalFollowerFollowingAdapter
    }

    /**
     * Sends {"follower_id": id of the row at position, "follow": status}. An out-of-range position
     * throws here, before any request is made. Only a successful response whose body reports
     * success updates that row's flag and redraws. Other responses go to Utilities.getErrorBody,
     * and exceptions, including a null body, are only printed.
     */
    fun changeFollowingStatus(status: Boolean, position: Int) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("follower_id", globalSearchResponse.get(position).id)
        jsonObject.addProperty("follow", status)
        val apiService = RetrofitClient.instance_VERSION!!
        val call =
            apiService.changeFollowingStatus(jsonObject)
        call!!.enqueue(object : Callback<BaseModel?> {
            override fun onResponse(call: Call<BaseModel?>, response: Response<BaseModel?>) {
                try {
                    if (response.isSuccessful) {
                        val basePojo = response.body()
                        if (basePojo!!.success) {
                            globalSearchResponse[position].setIsfollowing(status)
                            notifyAdapter()
                        }
                    } else {
                        Utilities.getErrorBody(response.errorBody())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<BaseModel?>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
