// Stand-in for the ad-mediation SDK's entry point (obfuscated c.e.d.f0). It serves no ads: it keeps
// what it is told, logs what it is asked to do, and tells its listeners as an ad network would.
package c.e.d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import c.e.d.m1.c_2;
import c.e.d.o1.l;
import c.e.d.p1.k;
import c.e.d.p1.r;

public final class f0 {

    public enum a { INTERSTITIAL, REWARDED_VIDEO, OFFERWALL }

    private static final String TAG = "f0";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** How long an ad takes to load. */
    private static final long LOAD_MILLIS = 500;
    private static final l PLACEMENT = new l("DefaultRewardedVideo", "Virtual Item", 1);

    private static k interstitialListener;
    private static r rewardedVideoListener;
    private static boolean rewardedVideoUnit;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;
    private static Map<String, String> serverParameters = new HashMap<>();
    private static String userId;

    private f0() {
    }

    /** Starts the SDK for the given units; a rewarded video becomes available later. */
    public static void a(Activity activity, String appKey, a... units) {
        Log.i(TAG, "init appKey=" + appKey + " units=" + Arrays.toString(units));
        interstitialReady = false;
        rewardedVideoAvailable = false;
        rewardedVideoUnit = Arrays.asList(units).contains(a.REWARDED_VIDEO);
        if (rewardedVideoUnit) {
            MAIN.postDelayed(f0::rewardedVideoLoaded, LOAD_MILLIS);
        }
    }

    public static void e(k listener) {
        interstitialListener = listener;
    }

    public static void f(r listener) {
        rewardedVideoListener = listener;
    }

    /** Loads an interstitial; it becomes ready later. */
    public static void d() {
        Log.i(TAG, "load interstitial");
        MAIN.postDelayed(() -> {
            interstitialReady = true;
            if (interstitialListener != null) interstitialListener.g();
        }, LOAD_MILLIS);
    }

    public static boolean b() {
        return interstitialReady;
    }

    public static boolean c() {
        return rewardedVideoAvailable;
    }

    /** Shows the ready interstitial and uses it up. */
    public static void i() {
        if (!interstitialReady) {
            Log.i(TAG, "show interstitial failed: none ready");
            if (interstitialListener != null) interstitialListener.b(new c_2(509, "No interstitial ready"));
            return;
        }
        interstitialReady = false;
        Log.i(TAG, "show interstitial");
        if (interstitialListener != null) {
            interstitialListener.d();
            interstitialListener.l();
            interstitialListener.h();
        }
    }

    /** Shows the available rewarded video, rewards it, and loads the next one. */
    public static void j() {
        if (!rewardedVideoAvailable) {
            Log.i(TAG, "show rewarded video failed: none available");
            if (rewardedVideoListener != null) rewardedVideoListener.n(new c_2(509, "No rewarded video available"));
            return;
        }
        rewardedVideoAvailable = false;
        Log.i(TAG, "show rewarded video serverParameters=" + serverParameters + " userId=" + userId);
        if (rewardedVideoListener != null) {
            rewardedVideoListener.e();
            rewardedVideoListener.j();
            rewardedVideoListener.m();
            rewardedVideoListener.o(PLACEMENT);
            rewardedVideoListener.f();
        }
        MAIN.postDelayed(f0::rewardedVideoLoaded, LOAD_MILLIS);
    }

    public static void g(Map<String, String> parameters) {
        Log.i(TAG, "rewarded video server parameters=" + parameters);
        serverParameters = new HashMap<>(parameters);
    }

    public static void h(String id) {
        Log.i(TAG, "user id=" + id);
        userId = id;
    }

    private static void rewardedVideoLoaded() {
        if (!rewardedVideoUnit) return;
        rewardedVideoAvailable = true;
        if (rewardedVideoListener != null) rewardedVideoListener.i(true);
    }
}
