package com.dalvatix.khabriya.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvatix.khabriya.MyApp
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.adapters.RecyclAdapterSearch
import com.dalvatix.khabriya.models.news.NewsMainResponse
import com.dalvatix.khabriya.models.news.NewsResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.showAlertSnackBar
import com.dalvatix.khabriya.utils.showToast
import kotlinx.android.synthetic.main.activity_search.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * News search: the articles whose title or content holds the query, a page at a time as the list
 * is scrolled to its end. A card opens DetailActivity (RecyclAdapterSearch).
 */
class SearchActivity : BaseActivity() {
    var adapter: RecyclAdapterSearch? = null
    var mNewsList = ArrayList<NewsResponse>()
    var query = ""
    /** The last page requested (1-based); 0 before the first. */
    var pageNo = 0
    /** True while a page request is pending; lastPage once a page came back empty (no more). */
    var loading = false
    var lastPage = false
    /** The pending page request, cancelled when a new query starts. */
    var searchCall: Call<NewsMainResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_search)

        adapter = RecyclAdapterSearch(mNewsList, Typeface.DEFAULT, this, "", "", true)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter

        imgClose.setOnClickListener {
            finish()
        }

        // IME actions arrive with a null KeyEvent; the hardware Enter key and the keyboard's
        // search action both start a search.
        edSearch.setOnEditorActionListener { _, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch()
            }
            false
        }
        ivSearchGo.setOnClickListener {
            startSearch()
        }

        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // The next page is asked for once the last row is fully visible.
                if (!loading && !lastPage && mNewsList.isNotEmpty()
                    && layoutManager.findLastCompletelyVisibleItemPosition() == mNewsList.size - 1
                ) {
                    searchNews()
                }
            }
        })
    }

    /** A new query: the list starts again from page 1. */
    private fun startSearch() {
        if (edSearch.text.toString().trim().isEmpty()) {
            edSearch.error = getString(R.string.enter_search_text)
            return
        }
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(edSearch.windowToken, 0)
        query = edSearch.text.toString().trim()
        searchCall?.cancel()
        pageNo = 0
        lastPage = false
        mNewsList.clear()
        adapter?.notifyAdapter(mNewsList, "", "")
        txtError.visibility = View.GONE
        searchNews()
    }

    private fun searchNews() {
        if (!MyApp.hasNetwork(this)) {
            edSearch.showAlertSnackBar(getString(R.string.error_internet))
            return
        }
        loading = true
        progress.visibility = View.VISIBLE
        searchCall = RetrofitClient.instance.searchNews(query, (++pageNo).toString())
        searchCall?.enqueue(object : Callback<NewsMainResponse> {
            override fun onResponse(call: Call<NewsMainResponse>, response: Response<NewsMainResponse>) {
                if (call.isCanceled) return
                loading = false
                progress.visibility = View.GONE
                val page = response.body()?.getNewsResponseArrayList()
                if (response.isSuccessful && page != null) {
                    // An empty page means there are no more.
                    if (page.isEmpty()) lastPage = true
                    mNewsList.addAll(page)
                    adapter?.notifyAdapter(mNewsList, "", "")
                } else {
                    lastPage = true
                    showToast(Utilities.getErrorBody(response.errorBody()).message.toString())
                }
                notifyEmpty()
            }

            override fun onFailure(call: Call<NewsMainResponse>, t: Throwable) {
                // A request cancelled by a new query is dropped; the new one follows.
                if (call.isCanceled) return
                loading = false
                progress.visibility = View.GONE
                // The page was not had, so scrolling may ask for it again.
                pageNo--
                edSearch.showAlertSnackBar(getString(R.string.error_no_stories))
            }
        })
    }

    /** Shows that nothing was found when the query has no article at all. */
    private fun notifyEmpty() {
        if (mNewsList.isEmpty()) {
            txtError.text = getString(R.string.no_news_found)
            txtError.visibility = View.VISIBLE
        } else {
            txtError.visibility = View.GONE
        }
    }
}
