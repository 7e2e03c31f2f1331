/*
 * Gives every test a started LikeActivity and resets the state afterwards. send posts a bridge
 * message. pageCalls reads back the scripts the bridge ran from its "WVJBWebView" log lines, and
 * nativeCalls narrows them to the page's NativeCallJS handler. Main-thread work runs only when
 * idle() drives Robolectric's main looper. loadAds moves the clock one second, past the ad SDK's
 * 500 ms delayed loads, and await polls for work that starts on other threads.
 */
package com.like.kotlin

import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Starts the app as the host does (LikeApplication, then LikeActivity) and talks to it as its page would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class LikeTestCase {

    private lateinit var controller: ActivityController<LikeActivity>
    lateinit var activity: LikeActivity

    @Before
    fun startActivity() {
        // setup() takes the activity through create, start and resume, so onCreate has registered
        // the bridge handler before any test runs.
        controller = Robolectric.buildActivity(LikeActivity::class.java).setup()
        activity = controller.get()
    }

    @After
    fun stopActivity() {
        controller.destroy()
        // A new process would start without the singletons of the last test.
        listOf(AdManager::class.java, TapjoyManager::class.java, LikeRepository::class.java).forEach {
            // The field is static, so the target is null. Each listed class must keep its
            // singleton in a field named sInstance.
            it.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        }
    }

    /** Posts a page message to the bridge, as the page's script does, and runs what it starts. */
    fun send(serviceName: String, data: JSONObject = JSONObject(), extra: JSONObject = JSONObject()) {
        // put changes extra itself. Data goes in as JSON text, not as a nested object, next to
        // ServiceName.
        val message = extra.put("ServiceName", serviceName).put("Data", data.toString())
        activity.webView.send(LikeActivity.HANDLER_NAME, message.toString(), "callback-1")
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the ad network and the offerwall load. */
    fun loadAds() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** Each script the bridge ran in the page, as its function and its two arguments. */
    fun pageCalls(): List<Triple<String, String, String>> = logs("WVJBWebView").mapNotNull { script ->
        Regex("""WVJBBridge\.(\w+)\((.*)\)""").matchEntire(script)?.destructured?.let { (function, arguments) ->
            val parsed = JSONArray("[$arguments]")
            // For example, WVJBBridge.respond("callback-1", "{...}") becomes the array
            // ["callback-1", "{...}"] and then the triple (respond, callback-1, {...}).
            Triple(function, parsed.getString(0), parsed.getString(1))
        }
    }

    /** What the bridge handed to the page's "NativeCallJS" handler. */
    fun nativeCalls(): List<JSONObject> =
        pageCalls().filter { it.first == "receive" && it.second == "NativeCallJS" }.map { JSONObject(it.third) }

    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Gives up with an IllegalStateException after ten seconds; between tries it sleeps 10
            // ms and runs queued main-thread work.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    fun awaitTapjoyConnect() = await { logs("Tapjoy").any { it.startsWith("request content") } }
}
