package com.dalvatix.khabriya.activity

import android.os.Bundle
import android.webkit.WebViewClient
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.utils.Utilities
import kotlinx.android.synthetic.main.activity_community_help.*

/**
 * Shows the page of the "url" extra (the rewards terms) in a WebView.
 */
class CommunityHelp : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_community_help)

        iv_back.setOnClickListener {
            onBackPressed()
        }

        // Links open inside this WebView instead of handing the page to a browser.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(intent.getStringExtra("url").toString())
    }

    // Back steps through the pages opened here before it closes the screen.
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
