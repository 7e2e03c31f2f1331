/*
 * Sends service "a" with the callback id "callback-1" and checks the device facts that come back
 * as the bridge's response to that id. Each fact sits under the key the page expects, alongside
 * ServiceName and Status. Keys mix forms, such as "device_id" beside "systemVersion", so each is
 * spelled as the page reads it.
 */
package com.like.kotlin

import android.os.Build
import android.provider.Settings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class DeviceInfoTest : LikeTestCase() {

    @Test
    fun deviceInfoAnswersThePageWithTheDevicesValues() {
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        send("a")
        // The answer comes from work on the IO dispatcher, so the test waits for the respond
        // script instead of relying on a single idle().
        await { pageCalls().any { it.first == "respond" } }
        val (_, callbackId, result) = pageCalls().single { it.first == "respond" }
        assertEquals("callback-1", callbackId)
        val info = JSONObject(result)
        val metrics = activity.resources.displayMetrics
        val locale = Locale.getDefault()
        assertEquals("a1b2c3", info.getString("device_id"))
        // No advertising id is available in this test, so the empty fallback is sent.
        assertEquals("", info.getString("adid"))
        assertEquals(locale.toLanguageTag(), info.getString("accept_language"))
        assertEquals("com.like.kotlin", info.getString("bundle_id"))
        assertEquals("1.0", info.getString("app_version"))
        assertEquals(Build.VERSION.RELEASE, info.getString("ios_version"))
        assertEquals("Like", info.getString("display_name"))
        assertEquals("android", info.getString("platform"))
        assertEquals(Build.VERSION.RELEASE, info.getString("systemVersion"))
        assertEquals(locale.toString(), info.getString("localeId"))
        assertEquals(locale.language, info.getString("currentLanguage"))
        assertEquals(metrics.density.toDouble(), info.getDouble("scale"), 0.0)
        assertEquals("${metrics.widthPixels}x${metrics.heightPixels}", info.getString("resolution"))
        assertEquals("a", info.getString("ServiceName"))
        assertEquals(true, info.getBoolean("Status"))
    }
}
