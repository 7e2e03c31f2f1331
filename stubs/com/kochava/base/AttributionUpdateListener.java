// Stand-in for Kochava's attribution listener: the attribution data arrives as JSON text.
package com.kochava.base;

public interface AttributionUpdateListener {
    void onAttributionUpdated(String attributionData);
}
