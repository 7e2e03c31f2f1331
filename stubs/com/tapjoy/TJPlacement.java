// Stand-in for Tapjoy's placement: content is requested, becomes ready, and is shown, each told to
// the placement's listener on the main looper.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TJPlacement {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** How long content takes to arrive. */
    private static final long REQUEST_MILLIS = 500;

    private final String name;
    private final TJPlacementListener listener;
    private volatile boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        Log.i(Tapjoy.TAG, "request content " + name);
        // Always succeeds after a fixed delay and never calls onRequestFailure, whereas Tapjoy
        // fetches content from its server and can fail.
        MAIN.postDelayed(() -> {
            contentReady = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        }, REQUEST_MILLIS);
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) return;
        contentReady = false;
        Log.i(Tapjoy.TAG, "show content " + name);
        listener.onContentShow(this);
    }
}
