/*
 * The offerwall placement is created only after init's background Tapjoy.connect succeeds, and
 * content is requested immediately. configureListener marks a show as pending and shows at once if
 * content is ready; otherwise the next onContentReady shows it. onContentShow clears the flag,
 * notifies the listener and requests fresh content, so a later call can show without waiting.
 * offerwall is written from the connect callback while configureListener and the SDK callbacks
 * read it.
 */
package com.like.kotlin

import android.content.Context
import com.tapjoy.TJActionRequest
import com.tapjoy.TJConnectListener
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.Tapjoy
import java.util.Hashtable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Singleton holding one shared "Offerwall" placement; pendingOfferwall means a show was
 * requested but has not happened yet.
 */
class TapjoyManager : TJPlacementListener {

    /**
     * Every use goes through a safe call, so calls made before a successful connect do nothing.
     */
    private var offerwall: TJPlacement? = null
    private var pendingOfferwall = false
    private var mListener: OfferwallCallbacks? = null

    fun init(context: Context) {
        // The repository read and the connect run on Dispatchers.Default. The scope is not kept
        // anywhere, so this work cannot be cancelled.
        CoroutineScope(Dispatchers.Default).launch {
            val connectFlags = Hashtable<String, Any>().apply {
                put("TJC_OPTION_ENABLE_LOGGING", LikeRepository.getInstance().loadAppInfo().isLoggingEnabled())
            }
            // Passing applicationContext means the SDK never keeps the caller's own context, such
            // as an activity.
            Tapjoy.connect(context.applicationContext, context.getString(R.string.e), connectFlags, object : TJConnectListener {
                override fun onConnectSuccess() {
                    // The placement exists only after a successful connect. On failure, offerwall
                    // stays null and a show request just leaves pendingOfferwall true.
                    offerwall = Tapjoy.getPlacement("Offerwall", this@TapjoyManager)
                    // Requesting content right away lets the first configureListener find
                    // isContentReady true.
                    offerwall?.requestContent()
                }
                override fun onConnectFailure() {

                }
            })
        }
    }

    /**
     * Replaces any earlier listener. onContentReady is invoked at once, whether or not content is
     * actually ready. pendingOfferwall lets a later onContentReady show it.
     */
    fun configureListener(listenerBuilder: OfferwallCallbacks.() -> Unit) {
        this.mListener = OfferwallCallbacks().also(listenerBuilder)
        pendingOfferwall = true
        this.mListener?.onContentReady?.invoke()
        offerwall?.run {
            if (isContentReady) {
                showContent()
                pendingOfferwall = false
            }
        }
    }

    /**
     * The placement argument is ignored and the stored offerwall is shown. Without a pending
     * request, ready content waits for configureListener.
     */
    override fun onContentReady(placement: TJPlacement?) {
        if (pendingOfferwall) {
            offerwall?.run {
                showContent()
                pendingOfferwall = false
            }
        }
    }

    /**
     * Only logs; showing waits for onContentReady.
     */
    override fun onRequestSuccess(placement: TJPlacement?) {
        log("onRequestSuccess")
    }

    /**
     * Nothing here requests content again, so a pending show stays pending after a failure.
     */
    override fun onRequestFailure(placement: TJPlacement?, error: TJError?) {
        log("onRequestFailure")
    }

    /**
     * Requests the next content straight away so a later configureListener can show immediately.
     */
    override fun onContentShow(placement: TJPlacement?) {
        pendingOfferwall = false
        mListener?.onContentShow?.invoke()
        offerwall?.requestContent()
    }

    override fun onContentDismiss(placement: TJPlacement?) {

    }

    override fun onPurchaseRequest(
        placement: TJPlacement?,
        request: TJActionRequest?,
        productId: String?
    ) {

    }

    override fun onRewardRequest(
        placement: TJPlacement?,
        request: TJActionRequest?,
        itemId: String?,
        quantity: Int
    ) {

    }

    override fun onClick(placement: TJPlacement?) {

    }

    companion object {
        @Volatile
        private var sInstance: TapjoyManager? = null

        /**
         * Double-checked locking, as in AdManager, so one instance exists even on concurrent first
         * calls.
         */
        fun getInstance(): TapjoyManager =
            sInstance ?: synchronized(this) {
                sInstance ?: TapjoyManager().also { sInstance = it }
            }
    }

    /**
     * The setters are private, so only the builder functions set these blocks, and the last call
     * for each wins.
     */
    inner class OfferwallCallbacks {
        var onContentReady: (() -> Unit)? = null
            private set
        var onContentShow: (() -> Unit)? = null
            private set

        fun onContentReady(operation: () -> Unit) {
            onContentReady = operation
        }

        fun onContentShow(operation: () -> Unit) {
            onContentShow = operation
        }
    }

}
