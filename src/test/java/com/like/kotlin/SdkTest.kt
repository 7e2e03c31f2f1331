/*
 * Tests the page's SDK services by reading the log lines of the ad SDK (tag "f0"), Tapjoy and
 * Kochava, and the events native sends to the page's NativeCallJS handler, each flattened to
 * "ServiceName Data". Ads become ready only after loadAds(). So each show service is tried once
 * with the ad ready and once before it is ready, where native has to show the ad as soon as it
 * arrives.
 */
package com.like.kotlin

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SdkTest : LikeTestCase() {

    private fun showAd(type: String, extra: JSONObject = JSONObject()) = send("st", extra.put("Type", type))

    private fun pageEvents() = nativeCalls().map { "${it.getString("ServiceName")} ${it.getString("Data")}" }

    /**
     * The page sees "p" with isShow "0", then "t rewardvideo", then "p" with isShow "1", in that
     * order.
     */
    private val rewardedVideoEvents = listOf("p {\"isShow\":\"0\"}", "t rewardvideo", "p {\"isShow\":\"1\"}")

    @Test
    fun userIdGoesToTheAdSdkAndTapjoy() {
        send("u", JSONObject().put("user", "user-7"))
        assertTrue(logs("f0").contains("user id=user-7"))
        assertTrue(logs("Tapjoy").contains("user id=user-7"))
    }

    @Test
    fun kochavaEventsAreSentOnlyWhenNamed() {
        // kochavaEventType 6 reaches the tracker as contentType 6, and CalleeID as contentId.
        val data = JSONObject().put("nameString", "purchase").put("kochavaEventType", 6)
            .put("adTypeString", "ad_view").put("adPlacementString", "level_end")
        send("v", data, JSONObject().put("CalleeID", "item-3"))
        // put changes data itself, so the second send has both names empty and logs no events;
        // drop(1) skips the configure line. The first send gives a purchase event without a
        // placement and an ad_view event with one.
        send("v", data.put("nameString", "").put("adTypeString", ""), JSONObject().put("CalleeID", "item-4"))
        assertEquals(
            listOf(
                "event purchase contentId=item-3 contentType=6 adPlacement=null",
                "event ad_view contentId=item-3 contentType=6 adPlacement=level_end"
            ),
            logs("Kochava").drop(1)
        )
    }

    @Test
    fun rewardVideoShowsAtOnceWhenAvailable() {
        loadAds()
        showAd("RewardVideo", JSONObject().put("CustomData", "reward-1"))
        assertTrue(logs("f0").contains("rewarded video server parameters={data=reward-1}"))
        assertEquals(rewardedVideoEvents, pageEvents())
    }

    @Test
    fun rewardVideoShowsWhenItBecomesAvailable() {
        showAd("RewardVideo", JSONObject().put("CustomData", "reward-1"))
        assertEquals(listOf<String>(), pageEvents())
        loadAds()
        assertEquals(rewardedVideoEvents, pageEvents())
    }

    @Test
    fun rewardVideoWithoutCustomDataDoesNothing() {
        loadAds()
        showAd("RewardVideo", JSONObject().put("CustomData", ""))
        // Only init and the first interstitial load are logged, so no server parameters are set
        // and no show is tried.
        assertEquals(listOf("init", "load"), logs("f0").map { it.substringBefore(' ') })
    }

    @Test
    fun interstitialShowsAtOnceWhenReady() {
        loadAds()
        showAd("InterstialAd", JSONObject().put("Force", false))
        assertEquals("show interstitial", logs("f0").last())
        assertEquals(listOf<String>(), pageEvents())
    }

    @Test
    fun interstitialShowsWhenReadyOrNotWhenForced() {
        showAd("InterstialAd", JSONObject().put("Force", true))
        showAd("InterstialAd", JSONObject().put("Force", false))
        // Neither request showed an ad while none was ready. After loading, exactly one is shown,
        // and no failed show is logged, since that line would also start with "show".
        assertEquals("load interstitial", logs("f0").last())
        loadAds()
        assertEquals(listOf("show interstitial"), logs("f0").filter { it.startsWith("show") })
    }

    @Test
    fun offerwallShowsAtOnceWhenReady() {
        awaitTapjoyConnect()
        loadAds()
        send("s", JSONObject().put("Placement", "OfferWallCampaign"))
        assertEquals(listOf("t offerwall"), pageEvents())
        assertEquals(listOf("show content Offerwall", "request content Offerwall"), logs("Tapjoy").takeLast(2))
    }

    @Test
    fun offerwallShowsWhenReadyButNotForAnotherPlacement() {
        awaitTapjoyConnect()
        send("s", JSONObject().put("Placement", "OfferWallCampaign"))
        assertEquals(listOf<String>(), pageEvents())
        loadAds()
        assertEquals(listOf("t offerwall"), pageEvents())
        loadAds()
        send("s", JSONObject().put("Placement", "Other"))
        // A placement other than OfferWallCampaign shows nothing, even with the offerwall ready.
        assertEquals(listOf("t offerwall"), pageEvents())
    }
}
