/*
 * Keeps one shared listener and two pending flags so that an ad request can finish later if it
 * cannot run at once. showInterstitial and configureWithData each set their flag first. Each then
 * calls f0.i() or f0.j() at once when f0.b() or f0.c() returns true; otherwise the g() or i(true)
 * callback completes the request later and clears the flag. The e, f and o overrides forward to
 * the listener's shown, closed and rewarded blocks, and the other overrides do nothing.
 */
package com.like.kotlin

import android.app.Activity
import c.e.d.f0
import c.e.d.m1.c_2
import c.e.d.o1.l
import c.e.d.p1.k
import c.e.d.p1.r

class AdManager : k, r {

    /**
     * Read when the instance is built; getApp() uses !!, so creating the instance before
     * LikeApplication.onCreate has run throws NullPointerException.
     */
    private val appContext = LikeApplication.getApp()

    /**
     * Null until configureWithData runs, so before then e, f and o do nothing. Each
     * configureWithData call replaces it.
     */
    private var mListener: AdListeners? = null

    // Set when a show was requested before the ad was ready
    private var pendingRewardedVideo = false
    private var pendingInterstitial = false

    override fun a(error: c_2) {

    }

    override fun b(error: c_2) {

    }

    override fun d() {

    }

    override fun e() {
        mListener?.onAdShown?.invoke()
    }

    override fun f() {
        mListener?.onAdClosed?.invoke()
    }

    /**
     * Acts only when showInterstitial left a request pending: runs f0.i() once and clears the
     * flag, so later calls do nothing.
     */
    override fun g() {
        if (pendingInterstitial) {
            f0.i()
            pendingInterstitial = false
        }
    }

    override fun h() {

    }

    /**
     * Only available == true consumes a pending rewarded-video request; false keeps the flag set for
     * a later true.
     */
    override fun i(available: Boolean) {
        if (available && pendingRewardedVideo) {
            f0.j()
            pendingRewardedVideo = false
        }
    }

    override fun j() {

    }

    override fun l() {

    }

    override fun m() {

    }

    override fun n(error: c_2) {

    }

    /**
     * The placement is ignored, and no pending flag is checked, so every o call fires
     * onAdRewarded.
     */
    override fun o(placement: l) {
        mListener?.onAdRewarded?.invoke()
    }

    override fun p(placement: l) {

    }

    override fun onInterstitialAdClicked() {

    }


    /**
     * appContext must already be usable for the getString call. After f0.a, this instance is
     * handed to f0.f and f0.e, and only then is f0.d() called.
     */
    fun initialize(activity: Activity) {
        f0.a(activity, appContext.getString(R.string.c), f0.a.INTERSTITIAL, f0.a.REWARDED_VIDEO, f0.a.OFFERWALL)
        f0.f(this)
        f0.e(this)
        f0.d()
    }

    fun showInterstitial() {
        // The flag is set before the check, so when f0.b() is false the request survives until g()
        // runs f0.i() once.
        pendingInterstitial = true
        if (f0.b()) {
            f0.i()
            pendingInterstitial = false
        }
    }

    /**
     * onAdOpened fires at once, before any ad call is made. The rewarded request then completes
     * now if f0.c() is true, or later on i(true).
     */
    fun configureWithData(customData: String, listener: AdListeners.() -> Unit) {
        val adListeners = AdListeners().also(listener)
        this.mListener = adListeners
        adListeners.onAdOpened?.invoke()
        pendingRewardedVideo = true
        // A new map is built on each call, holding the single key "data" mapped to customData.
        f0.g(HashMap<String, String>().apply { put("data", customData) })
        if (f0.c()) {
            f0.j()
            pendingRewardedVideo = false
        }
    }

    companion object {
        /**
         * Double-checked locking: the unlocked read is fast, and the second check inside
         * synchronized ensures concurrent first calls still create one instance.
         */
        @Volatile
        private var sInstance: AdManager? = null

        fun getInstance(): AdManager =
            sInstance ?: synchronized(this) {
                sInstance ?: AdManager().also { sInstance = it }
            }
    }

    /**
     * The setters are private, so the values can only be set through the builder functions inside
     * the lambda. Calling a builder twice keeps the last block.
     */
    inner class AdListeners {
        var onAdOpened: (() -> Unit)? = null
            private set
        var onAdShown: (() -> Unit)? = null
            private set
        var onAdClosed: (() -> Unit)? = null
            private set
        var onAdRewarded: (() -> Unit)? = null
            private set

        fun onAdOpened(block: () -> Unit) {
            onAdOpened = block
        }

        fun onAdShown(block: () -> Unit) {
            onAdShown = block
        }

        fun onAdClosed(block: () -> Unit) {
            onAdClosed = block
        }

        fun onAdRewarded(block: () -> Unit) {
            onAdRewarded = block
        }
    }

}
