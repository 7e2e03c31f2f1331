/*
 * Receives a single Boolean result through onResult.
 */
package com.like.kotlin

interface ResultCallback {
    fun onResult(value: Boolean)
}
