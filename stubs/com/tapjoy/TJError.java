// Stand-in for Tapjoy's request error.
package com.tapjoy;

/**
 * Carries no code or message here, unlike Tapjoy's TJError.
 */
public class TJError {
}
