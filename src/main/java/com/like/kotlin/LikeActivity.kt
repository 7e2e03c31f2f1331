/*
 * Stacks two web views in a FrameLayout: the bridged one that shows the page, and a plain login
 * view that starts hidden, both set up by LikeViewModel. An attribution result makes onResult ask
 * the view model for the terms, and each non-empty terms URL the view model posts is loaded into
 * the bridged view.
 */
package com.like.kotlin

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Hosts the page in a bridged web view; the page's messages to HANDLER_NAME reach a ServiceManager.
 */
class LikeActivity : Activity(), AttributionCallback, ViewModelStoreOwner {

    /**
     * A plain Activity has no store of its own. Clearing it in onDestroy ends the view models with
     * this instance, so ViewModelProvider(activity) in tests gets the activity's own
     * LikeViewModel.
     */
    override val viewModelStore = ViewModelStore()

    private val viewModel by lazy { ViewModelProvider(this)[LikeViewModel::class.java] }

    // Ends with the activity.
    private val scope = MainScope()

    /**
     * Kept in a field so that onDestroy can remove this same instance, because observeForever
     * ignores the lifecycle. An empty terms string, posted when the config has none, loads
     * nothing.
     */
    private val termsObserver = Observer<String> { if (it.isNotEmpty()) webView.loadUrl(it) }

    lateinit var webView: WVJBWebView
        private set
    lateinit var loginView: WebView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WVJBWebView(this)
        loginView = WebView(this).apply { visibility = View.GONE }
        viewModel.configure(webView.settings)
        viewModel.configure(loginView.settings)
        setContentView(FrameLayout(this).apply {
            addView(webView)
            addView(loginView)
        })
        webView.registerHandler(HANDLER_NAME, ServiceManager(this, webView, loginView, scope))
        AdManager.getInstance().initialize(this)
        LikeApplication.setKochavaCallback(this)
        viewModel.TermsData.observeForever(termsObserver)
    }

    override fun onResult(isPaidUser: Boolean) {
        viewModel.fetchTerms()
    }

    /**
     * The observer goes first so that no terms load into a view being torn down. Then the scope's
     * coroutines stop, and clear() ends the view models.
     */
    override fun onDestroy() {
        viewModel.TermsData.removeObserver(termsObserver)
        scope.cancel()
        viewModelStore.clear()
        super.onDestroy()
    }

    companion object {
        const val HANDLER_NAME = "JSCallNative"
    }

}
