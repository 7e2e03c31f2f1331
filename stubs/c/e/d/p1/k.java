// Stand-in for the ad-mediation SDK's interstitial listener (obfuscated c.e.d.p1.k).
package c.e.d.p1;

import c.e.d.m1.c_2;

public interface k {
    /** The interstitial is ready. */
    void g();

    /** The interstitial failed to load. */
    void a(c_2 error);

    /** The interstitial opened. */
    void d();

    /** The interstitial was shown. */
    void l();

    /** The interstitial failed to show. */
    void b(c_2 error);

    /** The interstitial closed. */
    void h();

    void onInterstitialAdClicked();
}
