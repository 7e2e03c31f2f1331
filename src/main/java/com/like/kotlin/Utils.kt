/*
 * Logs debug messages under the "Like" tag, which tests read back, and parses JSON text without
 * throwing. The top-level log and String.toJson let callers skip the Utils prefix.
 */
package com.like.kotlin

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

object Utils {

    private const val TAG = "Like"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    /**
     * Text that is not a JSON object, such as "", gives an empty JSONObject.
     */
    fun toJson(text: String): JSONObject =
        try {
            JSONObject(text)
        } catch (e: JSONException) {
            JSONObject()
        }
}

fun log(message: String) = Utils.log(message)

fun String.toJson(): JSONObject = Utils.toJson(this)
