package com.dalvatix.khabriya.activity

import android.os.Bundle
import android.text.Html
import android.view.View
import android.webkit.WebViewClient
import com.bumptech.glide.Glide
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.adapters.RecyclAdapterSearch
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.loadImageDefault
import kotlinx.android.synthetic.main.activity_detail.*

/**
 * One news article. From the news lists (RecyclAdapter, RecyclAdapterSearch) it gets the article
 * itself in the extras and shows it; from a push notification (MyApp) it gets only the page's URL
 * ("notification") and its id, and shows that page in a WebView. Share sends the article's link
 * through WhatsApp, as the list rows do.
 */
class DetailActivity : BaseActivity() {
    /** The link the share sends: "https://news.example/detail/<id>", as the list rows build it. */
    var link = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_detail)

        iv_back.setOnClickListener {
            finish()
        }

        if (intent.hasExtra("notification")) {
            val url = intent.getStringExtra("notification") ?: ""
            val id = intent.getStringExtra("id") ?: ""
            // Without an id the page's own URL is what can be shared.
            link = if (id.isEmpty()) url else "https://news.example/detail/$id"
            sv_article.visibility = View.GONE
            webView.visibility = View.VISIBLE
            // Links open inside this WebView instead of handing the page to a browser.
            webView.webViewClient = WebViewClient()
            webView.settings.javaScriptEnabled = true
            webView.loadUrl(url)
        } else {
            link = intent.getStringExtra("link") ?: ""
            showArticle()
        }

        iv_share.setOnClickListener {
            RecyclAdapterSearch.shareWhatsApp(this, link)
        }
    }

    private fun showArticle() {
        val coverImage = intent.getStringExtra("cover_image") ?: ""
        val logo = intent.getStringExtra("logo_image") ?: ""

        // An empty image path shows the default image instead of requesting a load.
        if (coverImage.isEmpty()) {
            iv_cover.loadImageDefault()
        } else {
            Glide.with(this)
                .load(coverImage)
                .centerCrop()
                .placeholder(R.drawable.placeholdernews)
                .error(R.drawable.placeholdernews)
                .into(iv_cover)
        }
        if (logo.isEmpty()) {
            iv_logo.visibility = View.GONE
        } else {
            Glide.with(this)
                .load(logo)
                .placeholder(R.drawable.placeholdernews)
                .error(R.drawable.placeholdernews)
                .into(iv_logo)
        }
        tv_source.text = intent.getStringExtra("name") ?: ""
        // Title and content may carry HTML markup, so tags and entities are rendered.
        tv_title.text = Html.fromHtml(intent.getStringExtra("title") ?: "")
        tv_content.text = Html.fromHtml(intent.getStringExtra("content") ?: "")
        Utilities.getTimeAgo(intent.getStringExtra("date"), tv_date)
    }
}
