package com.app.uzmobile.screen.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.app.uzmobile.BaseActivity
import com.app.uzmobile.R

/**
 * Shows the page from the "link" extra under the "title" extra.
 */
class WebActivity : BaseActivity() {

    var titleView: TextView? = null
    var back: ImageView? = null
    var web: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        titleView = findViewById(R.id.title)
        titleView?.text = intent.getStringExtra("title")
        back = findViewById(R.id.menu)
        back?.setOnClickListener { finish() }
        web = findViewById(R.id.web)
        // Links tapped in the page open here too, not in a browser.
        web?.webViewClient = WebViewClient()
        web?.loadUrl(intent.getStringExtra("link"))
    }
}
