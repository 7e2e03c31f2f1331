// Stand-in for the ad-mediation SDK's rewarded-video listener (obfuscated c.e.d.p1.r).
package c.e.d.p1;

import c.e.d.m1.c_2;
import c.e.d.o1.l;

public interface r {
    /** A rewarded video became available, or stopped being. */
    void i(boolean available);

    /** The rewarded video opened. */
    void e();

    /** The rewarded video started. */
    void j();

    /** The rewarded video ended. */
    void m();

    /** The user earned the placement's reward. */
    void o(l placement);

    /** The rewarded video closed. */
    void f();

    /** The rewarded video failed to show. */
    void n(c_2 error);

    /** The rewarded video was clicked. */
    void p(l placement);
}
