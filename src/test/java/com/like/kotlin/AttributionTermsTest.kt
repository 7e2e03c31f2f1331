/*
 * Checks what an attribution update leads to: AttributionListener saves "true" or "false" under
 * "attribution", and the activity then loads the terms URL from the saved config into the bridged
 * web view. The config holds "appConfig" as JSON text inside JSON, with "terms" inside that text.
 * A missing layer at either level gives empty terms.
 */
package com.like.kotlin

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AttributionTermsTest : LikeTestCase() {

    private val preferences get() = activity.getSharedPreferences("like", Context.MODE_PRIVATE)

    /**
     * commit() writes synchronously, so the config is in place before the listener reads it.
     */
    private fun saveConfig(config: String) = preferences.edit().putString("config", config).commit()

    private fun lastLoadedUrl() = shadowOf(activity.webView).lastLoadedUrl

    @Test
    fun paidAttributionIsSavedAndTheTermsAreLoaded() {
        saveConfig("""{"appConfig": "{\"terms\": \"https://like.example/terms\"}"}""")
        AttributionListener.onAttributionUpdated("""{"network": "Facebook"}""")
        idle()
        assertEquals("true", preferences.getString("attribution", null))
        assertEquals("https://like.example/terms", lastLoadedUrl())
    }

    @Test
    fun blankOrMissingNetworkIsSavedAsFalse() {
        // A network of only spaces counts as no network.
        AttributionListener.onAttributionUpdated("""{"network": " "}""")
        assertEquals("false", preferences.getString("attribution", null))
        AttributionListener.onAttributionUpdated("{}")
        assertEquals("false", preferences.getString("attribution", null))
    }

    @Test
    fun noSavedConfigLoadsNothing() {
        AttributionListener.onAttributionUpdated("""{"network": "Facebook"}""")
        idle()
        assertNull(lastLoadedUrl())
    }

    @Test
    fun configWithoutTermsPostsEmptyTermsAndLoadsNothing() {
        // This is the same LikeViewModel the activity uses, since the provider draws on the
        // activity's own store.
        val terms = ViewModelProvider(activity)[LikeViewModel::class.java].TermsData
        saveConfig("""{"other": 1}""")
        AttributionListener.onAttributionUpdated("{}")
        idle()
        // Empty terms are posted rather than nothing, and the activity's observer skips them.
        assertEquals("", terms.value)
        saveConfig("""{"appConfig": "{}"}""")
        AttributionListener.onAttributionUpdated("{}")
        idle()
        assertEquals("", terms.value)
        assertNull(lastLoadedUrl())
    }
}
