/*
 * Applies one fixed set of WebSettings and publishes the "terms" value from the saved config.
 * fetchTerms reads LikeRepository's saved config in viewModelScope and digs through two JSON
 * levels, appConfig then terms. It writes the result to termsData, which TermsData exposes
 * read-only.
 */
package com.like.kotlin

import android.annotation.SuppressLint
import android.os.Build
import android.webkit.WebSettings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class LikeViewModel : ViewModel() {

    private val termsData = MutableLiveData<String>()

    /**
     * Nothing here assigns it, so configure always picks LOAD_CACHE_ELSE_NETWORK.
     */
    private var cacheEnabled: Boolean = false

    @SuppressLint("SetJavaScriptEnabled")
    fun configure(webSettings: WebSettings) = webSettings.run {
        javaScriptEnabled = true
        // mixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        textZoom = 100
        databaseEnabled = true
        setAppCacheEnabled(true)
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and uses the network
        // only for uncached ones.
        cacheMode = if (cacheEnabled) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK
        loadsImagesAutomatically = true
        setSupportMultipleWindows(false)
        blockNetworkImage = false
        allowFileAccess = true
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false
        javaScriptCanOpenWindowsAutomatically = true
        domStorageEnabled = true
        setNeedInitialFocus(true)
        defaultTextEncodingName = "utf-8"
        defaultFontSize = 16
        minimumFontSize = 12
        setGeolocationEnabled(true)
        useWideViewPort = true
        loadWithOverviewMode = true
    }

    val TermsData: LiveData<String>
        get() = termsData

    fun fetchTerms() {
        log("queryUrl")
        // viewModelScope runs on the main dispatcher, so assigning termsData.value directly is
        // allowed; the job is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            val localConfig = LikeRepository.getInstance().getSavedConfig()
            log("local config: $localConfig")
            // With no saved config, nothing is posted and observers keep their previous state.
            if (localConfig != null) {
                val json = localConfig.toJson()
                // The appConfig value is read as a string and parsed again; for example, appConfig
                // holding {"terms":"x"} yields x.
                val appConfig = json.optString("appConfig")
                val appConfigJson = appConfig.toJson()
                val terms = appConfigJson.optString("terms")
                termsData.value = terms
            }
        }
    }

}
