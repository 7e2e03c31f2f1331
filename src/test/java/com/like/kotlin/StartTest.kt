/*
 * Checks the state right after the activity starts: which SDKs were started and with what keys,
 * the settings of both web views, and that the bridge passes a page message on to native.
 */
package com.like.kotlin

import android.view.View
import android.webkit.WebSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : LikeTestCase() {

    @Test
    fun startSetsTheSdksAndTheBridgeGoing() {
        awaitTapjoyConnect()
        assertEquals("connect sdkKey=tapjoy-sdk-key flags={TJC_OPTION_ENABLE_LOGGING=false}", logs("Tapjoy")[0])
        assertEquals("request content Offerwall", logs("Tapjoy")[1])
        assertEquals(listOf("configure appGuid=kochava-app-guid"), logs("Kochava"))
        assertEquals(
            listOf("init appKey=ad-app-key units=[INTERSTITIAL, REWARDED_VIDEO, OFFERWALL]", "load interstitial"),
            logs("f0")
        )
        assertTrue(activity.webView.settings.javaScriptEnabled)
        assertTrue(activity.loginView.settings.javaScriptEnabled)
        // A secure page loads no plain-HTTP subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.settings.mixedContentMode)
        assertEquals(View.GONE, activity.loginView.visibility)
        // The bridge adds the view itself as the WVJBInterface object that the page's script
        // calls.
        assertEquals(activity.webView, shadowOf(activity.webView).getJavascriptInterface("WVJBInterface"))

        send("x")
        // Native logs the message as the page sent it, with Data still as JSON text.
        assertTrue(logs("Like").contains("data from js: {\"ServiceName\":\"x\",\"Data\":\"{}\"}"))
    }
}
