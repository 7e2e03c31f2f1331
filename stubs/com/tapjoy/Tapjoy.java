// Stand-in for the Tapjoy offerwall SDK's entry point. It reaches no offerwall server: it keeps what
// it is told, logs it, and tells its listeners as the SDK would.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public final class Tapjoy {

    static final String TAG = "Tapjoy";

    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        Log.i(TAG, "connect sdkKey=" + sdkKey + " flags=" + flags);
        // Succeeds at once and never calls onConnectFailure, whereas Tapjoy contacts its server
        // and can fail.
        listener.onConnectSuccess();
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void setUserID(String id) {
        Log.i(TAG, "user id=" + id);
    }
}
