/*
 * Sets up process-wide state on creation. It stores itself for getApp, starts TapjoyManager, and
 * configures the Kochava Tracker with the R.string.d GUID and AttributionListener. It also holds
 * the attribution callback that setKochavaCallback must supply before any attribution arrives.
 */
package com.like.kotlin

import android.app.Application
import android.content.Context
import com.kochava.base.Tracker

class LikeApplication : b.e.b_2() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that AdManager, which calls getApp at construction, and anything
        // reached from the setup below can find the context.
        app = this
        TapjoyManager.getInstance().init(this)
        val config = Tracker.Configuration(this)
            .setAppGuid(getString(R.string.d))
            .setAttributionUpdateListener(AttributionListener)
        Tracker.configure(config)
    }

    companion object {
        private var app: Application? = null
        /**
         * lateinit: getKochavaCallback throws UninitializedPropertyAccessException until
         * setKochavaCallback is called.
         */
        private lateinit var kochavaCallback: AttributionCallback

        fun getApp(): Context {
            // Throws NullPointerException if called before onCreate has assigned app.
            return app!!
        }

        fun getKochavaCallback(): AttributionCallback {
            return kochavaCallback
        }

        fun setKochavaCallback(callback: AttributionCallback) {
            LikeApplication.kochavaCallback = callback
        }

    }

}
