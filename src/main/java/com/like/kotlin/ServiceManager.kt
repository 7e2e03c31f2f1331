/*
 * Receives JSON messages from a web page through the WVJBWebView bridge, reads each message's
 * ServiceName and routes it to a native handler. The handlers start intents, load pages, send HTTP
 * requests, show ads, set user ids or send Kochava events. Entry point a first stores the raw
 * message in messageData and the reply callback in responseCallback, so every handler reads those
 * shared fields instead of taking parameters. Results that arrive later, such as HTTP responses
 * and ad events, are sent back as JSON objects through webView.n under the name NativeCallJS.
 * Device information goes back through the stored callback instead.
 */
package com.like.kotlin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.WebView
import c.e.d.f0
import com.kochava.base.Tracker
import com.tapjoy.Tapjoy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView
import java.io.IOException

/**
 * One instance serves every message from webView, and handlers read the state of the most recent
 * message rather than an argument.
 */
class ServiceManager(
    private val activity: LikeActivity,
    private val webView: WVJBWebView,
    private val loginView: WebView,
    private val scope: CoroutineScope
) : WVJBWebView.j<Any, Any> {

    private val context: Context =  LikeApplication.getApp()
    private val adManager: AdManager = AdManager.getInstance()
    /**
     * Holds the raw JSON text of the latest message. It is set in a only when the message is
     * non-null, and every handler reads it, so a handler must run after a has assigned it.
     */
    private lateinit var messageData: String
    /**
     * Holds the reply callback of the latest message that supplied one; a message without a
     * callback keeps the previous one.
     */
    private var responseCallback: WVJBWebView.l<Any>? = null

    // 解析 headers 信息
    private fun createHeaders(headersJson: String, cookieJson: String): Headers {
        Utils.log("createHeaders start")
        val headerJson = Utils.toJson(headersJson)
        val headersBuilder = Headers.Builder()
        // Maps each key to a (value, name) pair, so it.second is the header name and it.first its
        // value.
        headerJson.keys().asSequence().map { headerJson.getString(it) to it }.forEach {
            // Drops only the exact pair Accept-Encoding: gzip. OkHttp decompresses transparently
            // only when it adds that header itself. Example: {"Accept-Encoding":"gzip","X":"1"}
            // yields only X: 1, while Accept-Encoding: br passes through.
            if (it.second != "Accept-Encoding" || it.first != "gzip") {
                headersBuilder.add(it.second, it.first)
            }
        }

        // Empty text or an empty JSON object adds no Cookie header.
        if (cookieJson.isNotEmpty() && cookieJson != "{}") {
            headersBuilder.add("Cookie", formatCookies(cookieJson))
        }

        Utils.log("createHeaders end")
        return headersBuilder.build()
    }

    // 解析 body 信息
    private fun createRequestBody(body: String): RequestBody {
        Utils.log("start create body")
        // The body arrives Base64 encoded, and the decoded bytes become a String in the default
        // charset before being sent as a form-urlencoded body.
        val bodyData = String(Base64.decode(body, Base64.DEFAULT))
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), bodyData)
    }

    // 分发 js Message
    private fun dispatchService(serviceName: String) {
        // Unknown service names fall through without effect; both st and d lead to showAd.
        when (serviceName) {
            // 设备信息
            "a" -> queryDeviceInformation()
            "cd" -> shareText()
            "ef" -> sendEmail()
            "e" -> loadPageUrl()
            // http 请求
            "c" -> sendHttpRequest()
            // 打开网页
            "gh" -> openLink()
            // 显示激励视频或插屏广告
            "st" -> showAd()
            // 积分墙
            "s" -> showOfferwall()
            // appStore 跳转
            "ij" -> openMarket()
            // 设置用户 id
            "u" -> setUserId()
            // 上传 kochava 事件
            "v" -> sendKochavaEvent()
            "d" -> showAd()
            "w" -> openLoginUrl() // 打开三方登录页面
        }
    }

    /**
     * Joins each key=value pair with a trailing "; ", so {"a":"1","b":"2"} gives "a=1; b=2; ".
     */
    private fun formatCookies(cookies: String) = StringBuilder().apply {
        if (cookies != "{}") {
            val cookiesJson = Utils.toJson(cookies)
            cookiesJson.keys().forEach {
                val value = cookiesJson.getString(it)
                append(it).append("=").append(value).append("; ")
            }
        }
    }.toString()

    // 设置用户 id
    private fun setUserId() {
        // The Data field is itself JSON text, so it is parsed a second time; most handlers below
        // follow the same pattern.
        val userIdJson = Utils.toJson(Utils.toJson(messageData).getString("Data"))
        val userId = userIdJson.getString("user")
        f0.h(userId)
        Utils.log("Set User Id: $userId")
        Tapjoy.setUserID(userId)
    }

    // 打开登录 h5 三方登录页面
    private fun openLoginUrl() {
        val urlJson = Utils.toJson(Utils.toJson(messageData).getString("Data"))
        val url = urlJson.getString("url")
        // Swaps which view is visible, hiding the bridge page while loginView loads url.
        webView.visibility = View.GONE
        loginView.loadUrl(url)
        loginView.visibility = View.VISIBLE
    }

    // 前往 google play
    private fun openMarket() {
        val appId = Utils.toJson(Utils.toJson(messageData).getString("Data")).getString("AppId")
        Intent(Intent.ACTION_VIEW).run {
            val googlePlayURI = if (appId.isEmpty()) {
                "market://details?id=${context.packageName}"
            } else {
                "market://details?id=$appId"
            }
            data = Uri.parse(googlePlayURI)
            activity.startActivity(this)
        }
    }

    // 打开一个新的 h5 网页
    private fun loadPageUrl() {
        // Reads Url from the top level of the message, not from a nested Data as most handlers do.
        val url = Utils.toJson(messageData).getString("Url")
        webView.loadUrl(url)
    }

    // 打开外链 网页
    private fun openLink() {
        val json = Utils.toJson(messageData)
        val data = Utils.toJson(json.getString("Data"))
        val url = data.getString("URL")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        activity.startActivity(intent)
    }

    // 获取设备信息
    private fun queryDeviceInformation(){
        // Captures the callback now, so the coroutine replies to the message that asked even if a
        // later message replaces responseCallback.
        val callback = responseCallback
        scope.launch(Dispatchers.Main) {
            val repository = LikeRepository.getInstance()
            val deviceInfo = repository.getDeviceInfo()
            JSONObject().apply {
                put("device_id", deviceInfo.deviceId)
                put("adid", deviceInfo.adid)
                put("accept_language", deviceInfo.acceptLanguage)
                put("bundle_id", deviceInfo.bundleId)
                put("app_version", deviceInfo.appVersion)
                put("ios_version", deviceInfo.iosVersion)
                put("display_name", deviceInfo.displayName)
                put("platform", deviceInfo.platform)
                put("systemVersion", deviceInfo.systemVersion)
                put("localeId", deviceInfo.localeId)
                put("currentLanguage", deviceInfo.currentLanguage)
                put("scale", deviceInfo.scale)
                put("resolution", deviceInfo.resolution)
                // The ServiceName, Data, Error and Status fields follow the envelope of the other
                // replies, and Status is always true here.
                put("ServiceName", "a")
                put("Data", "")
                put("Error", "")
                put("Status", true)
            }.also {
                Utils.log("callback deviceInformation: $it")
                // The callback is null when neither this message nor an earlier one carried one,
                // and then no reply is sent.
                callback?.a(it.toString())
            }
        }
    }

    // 发送邮件
    private fun sendEmail() {
        val emailJson = Utils.toJson(Utils.toJson(messageData).getString("Data"))
        val mailTo = emailJson.getString("MailTo")
        val subject = emailJson.getString("Subject")
        val body = emailJson.getString("Body")
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        with(emailIntent) {
            // A mailto: URI with ACTION_SENDTO limits the targets to apps that handle email, while
            // subject and body travel as extras.
            data = Uri.parse("mailto:$mailTo")
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
        activity.startActivity(emailIntent)
    }

    // 发送 http 请求
    private fun sendHttpRequest() {
        // HTTP fields come from the top level. SetCookie and Body are optional and become "" when
        // absent, but a missing Method, Url, Headers, ServiceName or CallbackName throws a
        // JSONException.
        val json = Utils.toJson(messageData)
        val method = json.getString("Method")
        val url = json.getString("Url")
        val headers = json.getString("Headers")
        val cookies = json.optString("SetCookie")
        val serviceName = json.getString("ServiceName")
        val callbackName = json.getString("CallbackName")
        val body = json.optString("Body")
        Utils.log("request url: $url")
        val requestBuilder = Request.Builder().url(url).headers(createHeaders(headers, cookies))
        // Any Method other than exactly POST becomes a GET, and Body is then ignored.
        val request =  if (method == "POST") {requestBuilder.post(createRequestBody(body)).build()} else {requestBuilder.get().build()}
        Utils.log("send request: $url")
        val client = OkHttpClient()

        // enqueue returns at once, and the callback later runs on an OkHttp worker thread rather
        // than the main thread.
        client.newCall(request).enqueue(HttpResponseCallback(request, url, callbackName, serviceName, this))
    }

    /**
     * Carries its own copy of the request context, because the outer messageData may change before
     * the response arrives.
     */
    class HttpResponseCallback (
        private val request: Request,
        private val url: String,
        private val callbackName: String,
        private val serviceName: String,
        private val serviceManager: ServiceManager
    ): Callback {
        /**
         * A failure reply has Status false, an empty Data and the exception text in Error, tagged
         * with the request's CallbackName and ServiceName.
         */
        override fun onFailure(call: Call, e: IOException) {
            Utils.log("request error")
            JSONObject().apply {
                put("CallbackName", callbackName)
                put("Data", "")
                put("Error", e.toString())
                put("ServiceName", serviceName)
                put("Status", false)
            }.also {
                serviceManager.webView.n("NativeCallJS", it)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val headers = response.headers()
            val mapHeaders = JSONObject()
            // Walks the headers by index. headers[key] returns the last value for a name and put
            // overwrites, so each repeated header ends up as a single entry.
            for (i in 0 until headers.size()) {
                val key = headers.name(i)
                val value = headers[key]
                mapHeaders.put(key, value)
            }

            // Parses the Set-Cookie headers against the request URL; the result then replaces the
            // Set-Cookie entry from the loop with name=value; pairs.
            val cookies = Cookie.parseAll(request.url(), headers)
            val cookieStr = StringBuilder().apply {
                cookies.forEach {
                    append(it.name()).append("=").append(it.value()).append("; ")
                }
            }
            mapHeaders.put("Set-Cookie", cookieStr)
            // A missing body becomes "", and string() reads the whole body.
            val responseData = response.body()?.string() ?: ""
            Utils.log("responseData request url: $url: $responseData")
            // Base64 keeps any body text intact inside the JSON. The DEFAULT flag also wraps its
            // output with line breaks.
            val encodeData =
                Base64.encode(responseData.toByteArray(), Base64.DEFAULT).toString(Charsets.UTF_8)
            JSONObject().apply {
                put("CallbackName", callbackName)
                put("Data", encodeData)
                put("Headers", mapHeaders)
                put("ServiceName", serviceName)
                put("Status", true)
                put("respData", "")
                // statuscode carries the HTTP code, so a 404 still reports Status true; only
                // transport errors reach onFailure.
                put("statuscode", response.code())
            }.also {
                serviceManager.webView.n("NativeCallJS", it)
            }
        }
    }

    // 分享 text
    private fun shareText() {
        val json = Utils.toJson(Utils.toJson(messageData).getString("Data"))
        val content = json.getString("Content")
        Intent(Intent.ACTION_SEND).run {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, content)
            // A chooser with a null title lets the user pick the target app.
            activity.startActivity(Intent.createChooser(this, null))
        }
    }

    // 启动广告
    private fun showAd() {
        val json = Utils.toJson(Utils.toJson(messageData).getString("Data"))
        val adType = json.getString("Type")
        // CustomData and Force are optional and default to "" and false.
        val adData = json.optString("CustomData")
        val isInterstitialManually = json.optBoolean("Force")

        // Type must match exactly, including the spelling InterstialAd. An interstitial is shown
        // only when Force is false, and Offerwall does nothing here.
        when (adType) {
            "RewardVideo" -> {
                // A RewardVideo request with empty CustomData configures nothing.
                if (adData.isNotEmpty()) {
                    adManager.configureWithData(adData) {
                        onAdOpened {}

                        // Closing reports isShow "1" under ServiceName p, while showing reports
                        // "0".
                        onAdClosed {
                            JSONObject().apply {
                                put("ServiceName", "p")
                                JSONObject().apply {
                                    put("isShow", "1")
                                }.also {
                                    put("Data", it)
                                }
                            }.also {
                                webView.n("NativeCallJS", it)
                            }
                        }

                        onAdShown {
                            JSONObject().apply {
                                put("ServiceName", "p")
                                JSONObject().apply {
                                    put("isShow", "0")
                                }.also {
                                    put("Data", it)
                                }
                            }.also {
                                webView.n("NativeCallJS", it)
                            }
                        }

                        // The reward is reported as ServiceName t with Data rewardvideo; the
                        // offerwall uses t with offerwall.
                        onAdRewarded {
                            JSONObject().apply {
                                put("ServiceName", "t")
                                put("Data", "rewardvideo")
                            }.also {
                                webView.n("NativeCallJS", it)
                            }
                        }
                    }
                }
            }
            "InterstialAd" -> if (!isInterstitialManually) { adManager.showInterstitial() }
            "Offerwall" -> {}
        }
    }

    // 显示积分墙
    private fun showOfferwall() {
        val placement = Utils.toJson(Utils.toJson(messageData).getString("Data")).getString("Placement")
        // Only the OfferWallCampaign placement registers the listener; any other placement does
        // nothing.
        if (placement == "OfferWallCampaign") {
            TapjoyManager.getInstance().configureListener{
                onContentReady {}
                onContentShow{
                    JSONObject().apply {
                        put("ServiceName", "t")
                        put("Data", "offerwall")
                    }.also {
                        webView.n("NativeCallJS", it)
                    }
                }
            }
        }
    }

    // 对接 Kochava 事件
    private fun sendKochavaEvent() {
        // CalleeID is read from the top level and the event details from the nested Data.
        val calleeId = Utils.toJson(messageData).getString("CalleeID")
        val jsonData = Utils.toJson(Utils.toJson(messageData).getString("Data"))

        val eventName = jsonData.optString("nameString")
        // The named event and the ad event are independent, and each is sent only when its name is
        // non-empty. Both need kochavaEventType as an int, or getInt throws.
        if (eventName.isNotEmpty()) {
            val kochavaEventType = jsonData.getInt("kochavaEventType").toString()
            val event = Tracker.Event(eventName).apply {
                setContentId(calleeId)
                setContentType(kochavaEventType)
            }
            Tracker.sendEvent(event)
        }

        val adEventName = jsonData.optString("adTypeString")
        if (adEventName.isNotEmpty()) {
            val kochavaEventType = jsonData.getInt("kochavaEventType").toString()
            val event = Tracker.Event(adEventName).apply {
                setContentId(calleeId)
                setContentType(kochavaEventType)
                // adPlacementString is required whenever adTypeString is set.
                setAdPlacement(jsonData.getString("adPlacementString"))
            }
            Tracker.sendEvent(event)
        }
    }

    override fun a(message: Any?, callback: WVJBWebView.l<Any>?) {
        Utils.log("data from js: $message")
        // A null callback leaves the stored one in place.
        callback?.let {
            responseCallback = it
        }
        message?.let {
            messageData = it.toString()
        }
        val data = message.toString()
        // ServiceName alone chooses the handler, which then re-reads messageData for its own
        // fields.
        val serviceName = Utils.toJson(data).getString("ServiceName")
        dispatchService(serviceName)
    }
}
