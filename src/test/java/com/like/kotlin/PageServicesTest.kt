/*
 * Sends one page service at a time and checks what it does on the Android side. That is a URL
 * loaded into one of the web views, a swap of which view shows, or the intent the activity
 * started. Started intents are read back from Robolectric's record of the activity.
 */
package com.like.kotlin

import android.content.Intent
import android.view.View
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PageServicesTest : LikeTestCase() {

    /**
     * nextStartedActivity removes the intent it returns, so two calls in a row give the two
     * intents in order.
     */
    private fun startedActivity(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun loadPageUrlLoadsTheBridgedView() {
        // Url goes at the top level of the message, beside ServiceName, not inside Data.
        send("e", extra = JSONObject().put("Url", "https://like.example/page"))
        assertEquals("https://like.example/page", shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun openLinkViewsTheUrl() {
        send("gh", JSONObject().put("URL", "https://like.example/link"))
        val intent = startedActivity()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://like.example/link", intent.dataString)
    }

    @Test
    fun shareTextOffersAChooser() {
        send("cd", JSONObject().put("Content", "Look at this"))
        val chooser = startedActivity()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // This typed overload exists from API 33, so these tests need Robolectric to run at that
        // level or higher.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun sendEmailWritesToTheAddress() {
        send("ef", JSONObject().put("MailTo", "help@like.example").put("Subject", "Hi").put("Body", "Text"))
        val intent = startedActivity()
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:help@like.example", intent.dataString)
        assertEquals("Hi", intent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Text", intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun openMarketShowsTheAppOrThisApp() {
        send("ij", JSONObject().put("AppId", "com.other.app"))
        assertEquals("market://details?id=com.other.app", startedActivity().dataString)
        // An empty AppId falls back to this app's own package name.
        send("ij", JSONObject().put("AppId", ""))
        assertEquals("market://details?id=com.like.kotlin", startedActivity().dataString)
    }

    @Test
    fun openLoginUrlSwapsToTheLoginView() {
        send("w", JSONObject().put("url", "https://like.example/login"))
        assertEquals(View.GONE, activity.webView.visibility)
        assertEquals(View.VISIBLE, activity.loginView.visibility)
        assertEquals("https://like.example/login", shadowOf(activity.loginView).lastLoadedUrl)
    }
}
