/*
 * Handles a Kochava attribution update. It parses the payload, treats a non-blank "network" value
 * as a paid user, saves that verdict as the string "true" or "false" through LikeRepository, and
 * then reports it to the callback stored on LikeApplication.
 */
package com.like.kotlin

import com.kochava.base.AttributionUpdateListener

object AttributionListener : AttributionUpdateListener {

    override fun onAttributionUpdated(attributionData: String) {
        log("data from kochava listener: $attributionData")
        val json = attributionData.toJson()
        log("setAttributionUpdateListener")

        val network = json.optString("network")
        // For example, a network of "" is saved as "false".
        LikeRepository.getInstance().saveAttribution("${!network.isBlank()}")

        // The saved value above is stored first. getKochavaCallback reads a lateinit field, so
        // this throws if setKochavaCallback has not run yet.
        LikeApplication.getKochavaCallback().onResult(!network.isBlank())
    }

}
