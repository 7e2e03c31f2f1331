/*
 * Drives service "c", for which native code makes the HTTP request the page describes and hands
 * the answer to the page's "NativeCallJS" handler under CallbackName. MockWebServer plays the
 * remote server and records what arrives. The page sends Headers and SetCookie as JSON text and
 * Body in Base64. The answer carries the body in Base64 under Data, together with the response
 * headers and statuscode.
 */
package com.like.kotlin

import android.util.Base64
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import okio.GzipSink
import okio.Okio
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class HttpTest : LikeTestCase() {

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh server; url() starts it
     * on first use.
     */
    private val server = MockWebServer()

    @After
    fun stopServer() = server.shutdown()

    /**
     * Base64.DEFAULT wraps lines and ends with a newline, so the native side has to decode text in
     * that form.
     */
    private fun base64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.DEFAULT)

    private fun request(method: String, headers: JSONObject, body: String = "") = send(
        "c",
        extra = JSONObject()
            .put("Method", method)
            .put("Url", server.url("/api").toString())
            .put("Headers", headers.toString())
            .put("SetCookie", """{"sid": "42"}""")
            .put("CallbackName", "onAnswer")
            .put("Body", body)
    )

    private fun answer(): JSONObject {
        await { nativeCalls().isNotEmpty() }
        return nativeCalls().single()
    }

    @Test
    fun getSendsHeadersAndCookiesAndAnswersThePage() {
        val gzipped = Buffer().also { sink -> Okio.buffer(GzipSink(sink)).use { it.writeUtf8("hello") } }
        server.enqueue(
            MockResponse().setBody(gzipped).addHeader("Content-Encoding", "gzip").addHeader("Set-Cookie", "token=abc")
        )
        request("GET", JSONObject().put("X-App", "like").put("Accept-Encoding", "gzip"))

        val recorded = server.takeRequest()
        assertEquals("GET", recorded.method)
        assertEquals("like", recorded.getHeader("X-App"))
        // The SetCookie object {"sid": "42"} turns into the header "sid=42;", with each pair
        // written as name=value followed by a semicolon.
        assertEquals("sid=42;", recorded.getHeader("Cookie"))
        val answer = answer()
        assertEquals("onAnswer", answer.getString("CallbackName"))
        // The page's own gzip is dropped, so OkHttp unpacks the body.
        assertEquals("hello", String(Base64.decode(answer.getString("Data"), Base64.DEFAULT)))
        // A single Set-Cookie value comes back as "token=abc; ", so values are joined with a
        // trailing "; ".
        assertEquals("token=abc; ", answer.getJSONObject("Headers").getString("Set-Cookie"))
        assertEquals("c", answer.getString("ServiceName"))
        assertEquals(true, answer.getBoolean("Status"))
        assertEquals(200, answer.getInt("statuscode"))
    }

    @Test
    fun postSendsTheDecodedFormBody() {
        server.enqueue(MockResponse().setResponseCode(201).setBody("created"))
        request("POST", JSONObject().put("Accept-Encoding", "br"), base64("a=1&b=2"))

        val recorded = server.takeRequest()
        assertEquals("POST", recorded.method)
        assertEquals("a=1&b=2", recorded.body.readUtf8())
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", recorded.getHeader("Content-Type"))
        // An Accept-Encoding other than gzip is passed on as the page sent it.
        assertEquals("br", recorded.getHeader("Accept-Encoding"))
        val answer = answer()
        assertEquals(201, answer.getInt("statuscode"))
        assertEquals("created", String(Base64.decode(answer.getString("Data"), Base64.DEFAULT)))
    }
}
