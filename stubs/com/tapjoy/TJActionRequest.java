// Stand-in for Tapjoy's purchase or reward request.
package com.tapjoy;

/**
 * Declares no methods here, whereas Tapjoy's declares completed and cancelled.
 */
public interface TJActionRequest {
}
