/*
 * Receives one attribution result as a Boolean; AttributionListener passes true when the network
 * value is non-blank.
 */
package com.like.kotlin

interface AttributionCallback {
    fun onResult(isPaidUser: Boolean)
}
