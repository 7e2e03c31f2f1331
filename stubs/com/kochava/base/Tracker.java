// Stand-in for the Kochava attribution tracker. It reaches no attribution server and never makes up
// attribution: it logs its configuration and the events it is sent.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

public final class Tracker {

    private static final String TAG = "Kochava";

    private Tracker() {
    }

    public static void configure(Configuration config) {
        Log.i(TAG, "configure appGuid=" + config.appGuid);
    }

    public static void sendEvent(Event event) {
        Log.i(TAG, "event " + event.name + " contentId=" + event.contentId + " contentType=" + event.contentType
                + " adPlacement=" + event.adPlacement);
    }

    public static class Configuration {
        private String appGuid;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        /**
         * This stub ignores the listener, unlike Kochava's tracker, which calls it with the
         * attribution JSON once attribution is known; the tests call AttributionListener
         * themselves.
         */
        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            return this;
        }
    }

    public static class Event {
        private final String name;
        private String contentId;
        private String contentType;
        private String adPlacement;

        public Event(String name) {
            this.name = name;
        }

        public Event setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public Event setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Event setAdPlacement(String adPlacement) {
            this.adPlacement = adPlacement;
            return this;
        }
    }
}
