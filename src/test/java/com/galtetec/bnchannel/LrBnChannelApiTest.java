/*
 * Robolectric tests for LrBnChannelApi run against the local server started by ServerTestBase.
 * Each callback is funneled through record into a first-in, first-out list, and next pumps the
 * main looper until an answer arrives, so answers are checked in arrival order. Static flags in
 * LrAdApi and StoreBilling are reset around each test because they outlive it. Besides callback
 * codes, the tests check MediaPlatform and LrAdApi log lines captured by ShadowLog and the events
 * the server received.
 */
package com.galtetec.bnchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.galtetec.lradsdk.api.LrAdApi;
import com.jaltano.bnsmallsdk.ServerTestBase;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import storebilling.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class LrBnChannelApiTest extends ServerTestBase {

    private final LrBnChannelApi channel = new LrBnChannelApi();
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void resetAds() {
        // inited is cleared first so a test can observe ads being refused before the channel is
        // initialised, as the first test does.
        ReflectionHelpers.setStaticField(LrAdApi.class, "inited", false);
    }

    @After
    public void resetBilling() {
        // paid is static, so a test that set it to true would otherwise make later purchases
        // succeed.
        ReflectionHelpers.setStaticField(StoreBilling.class, "paid", false);
    }

    private void record(int code, JSONObject jsonObject) {
        calls.add(new Object[]{code, jsonObject});
    }

    private Object[] next() {
        // await pumps the looper for up to 10 seconds until an answer exists. Removing index 0
        // keeps answers first in, first out.
        await(() -> calls.isEmpty() ? null : calls);
        return calls.remove(0);
    }

    private void initChannel(Activity activity) {
        channel.init(activity, this::record);
    }

    private List<String> media() {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MediaPlatform"))
            logs.add(item.msg);
        return logs;
    }

    private List<Map<String, String>> events(int count) {
        // Returns the live server list once it holds at least count entries. Later events can
        // still be appended after this returns.
        await(() -> server.events.size() >= count ? server.events : null);
        return server.events;
    }

    @Test
    public void initAnswersUserThenStartsAdsAndMedia() {
        channel.loadRewardVideoAd(activity, "rv1", "home", this::record);
        // Before init, the ad call answers CODE_NOT_INIT; this depends on the flag reset in
        // resetAds.
        assertEquals(LrAdApi.CODE_NOT_INIT, next()[0]);

        initChannel(activity);
        Object[] init = next();
        assertEquals(0, init[0]);
        assertEquals("u100", ((JSONObject) init[1]).optString("uid"));
        // A successful init also hands the uid to the media platform and reports a registration,
        // and both show up as log lines.
        assertTrue(media().contains("setUserUniqueId u100"));
        assertTrue(media().contains("onRegister"));

        // Unlike the activity ServerTestBase starts, this one has no uid extra, so init answers -1
        // with a null payload.
        Activity noUid = Robolectric.buildActivity(Activity.class).setup().get();
        initChannel(noUid);
        Object[] failed = next();
        assertEquals(-1, failed[0]);
        assertNull(failed[1]);
    }

    @Test
    public void adsForwardCodesAndReportEvents() {
        initChannel(activity);
        next();
        channel.loadRewardVideoAd(activity, "rv1", "home", this::record);
        assertEquals(207, next()[0]);
        // The reward log is checked inside the show callback, so it must be written before the
        // callback that delivers 204 runs.
        channel.showRewardVideoAd(activity, "rv1", "home", (code, json) -> {
            assertTrue(media().contains("onAdReward"));
            record(code, json);
        });
        assertEquals(204, next()[0]);
        channel.loadInfoNativeAd(activity, "nt1", "bottom", 320, 100, this::record);
        channel.showInfoNativeAd(activity, "nt1", "bottom", 320, 100, 500, 600, this::record);
        channel.closeInfoStreamAd(activity);
        channel.loadInterstitialAd(activity, "is1", "pause", this::record);
        channel.showInterstitialAd(activity, "is1", "pause", this::record);
        // Answers arrive in call order: native load 207, native show carrying placement_id bottom,
        // interstitial load 207, interstitial show 201. closeInfoStreamAd takes no callback and
        // adds no answer.
        assertEquals(207, next()[0]);
        assertEquals("bottom", ((JSONObject) next()[1]).optString("placement_id"));
        assertEquals(207, next()[0]);
        assertEquals(201, next()[0]);

        // Waits for six reported ad events. The first has event ad and ad_event 1, the second
        // carries ad_event 2, and the fourth records type Native.
        List<Map<String, String>> events = events(6);
        assertEquals("ad", events.get(0).get("event"));
        assertTrue(events.get(0).get("extra").contains("\"ad_event\":1"));
        assertTrue(events.get(1).get("extra").contains("\"ad_event\":2"));
        assertTrue(events.get(3).get("extra").contains("\"type\":\"Native\""));
    }

    @Test
    public void dealAdLogRules() throws Exception {
        JSONObject ad = new JSONObject().put("platform", 1).put("type", "RewardedVideo").put("code_id", "c")
                .put("placement_id", "p").put("unit_id", "u");
        // dealAdLog is private, so reflection calls it directly three times: code 201 with a full
        // ad, code 207 without unit_id, and code 202 with unit_id restored.
        ReflectionHelpers.callInstanceMethod(channel, "dealAdLog", ReflectionHelpers.ClassParameter.from(Activity.class, activity),
                ReflectionHelpers.ClassParameter.from(int.class, 201), ReflectionHelpers.ClassParameter.from(JSONObject.class, ad));
        ad.remove("unit_id");
        ReflectionHelpers.callInstanceMethod(channel, "dealAdLog", ReflectionHelpers.ClassParameter.from(Activity.class, activity),
                ReflectionHelpers.ClassParameter.from(int.class, 207), ReflectionHelpers.ClassParameter.from(JSONObject.class, ad));
        ad.put("unit_id", "u");
        ReflectionHelpers.callInstanceMethod(channel, "dealAdLog", ReflectionHelpers.ClassParameter.from(Activity.class, activity),
                ReflectionHelpers.ClassParameter.from(int.class, 202), ReflectionHelpers.ClassParameter.from(JSONObject.class, ad));
        List<Map<String, String>> events = events(1);
        // Of the three calls, exactly one event reaches the server, and it carries ad_event 3.
        assertTrue(events.get(0).get("extra").contains("\"ad_event\":3"));
        assertEquals(1, server.events.size());
    }

    @Test
    public void buyIsCancelledWhenUnpaidAndFailsWithoutOrder() {
        // StoreBilling.paid is false after resetBilling, so this purchase is expected to end with
        // code 102.
        channel.buy(activity, "cp-1", 600, "gem_60", "60钻石", 1, "", "r1", "勇者", "12", "", "一区", "s1", "u", 0, "u100", "", this::record);
        assertEquals(102, next()[0]);
        // Overwriting mAppKey by reflection makes the next order fail with -1. No restore is
        // needed, because startServer calls init again before the next test and init rereads
        // BN_APP_KEY.
        ReflectionHelpers.setField(BnSmallManager.getInstance(), "mAppKey", "wrong");
        channel.buy(activity, "cp-2", 600, "gem_60", "60钻石", 1, "", "r1", "勇者", "12", "3", "一区", "s1", "u", 0, "u100", "", this::record);
        assertEquals(-1, next()[0]);
    }

    @Test
    public void postEventSendsStageOrNothing() {
        channel.postEvent(activity, "tutorial", "3");
        channel.postEvent(activity, "open_shop", "");
        List<Map<String, String>> events = events(2);
        // The two events are matched by name rather than position, so the test does not depend on
        // which request lands first. Stage 3 gives {"value":"3"} and an empty stage gives {}.
        Map<String, String> tutorial = events.get(0).get("event").equals("tutorial") ? events.get(0) : events.get(1);
        Map<String, String> shop = tutorial == events.get(0) ? events.get(1) : events.get(0);
        assertEquals("{\"value\":\"3\"}", tutorial.get("extra"));
        assertEquals("{}", shop.get("extra"));
    }

    @Test
    public void exitConfirmsOrCancels() {
        // exit shows an AlertDialog; the positive button answers 0 and the negative button answers
        // 100.
        channel.exit(activity, this::record);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, next()[0]);
        channel.exit(activity, this::record);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(100, next()[0]);
    }

    @Test
    public void paidOrdersAreDeliveredAfterInit() {
        // With paid set, BnQdSDK.buy answers 2 and stores one entry in the bn_paid_orders
        // preferences. Channel init then answers 0 and empties that store.
        ReflectionHelpers.setStaticField(StoreBilling.class, "paid", true);
        PayOrderInfo order = new PayOrderInfo();
        order.setCpOrderID("cp-3");
        order.setProductID("gem_60");
        BnQdSDK.getInstance().buy(activity, order, (code, json) -> calls.add(new Object[]{code, json}));
        assertEquals(2, next()[0]);
        assertEquals(1, activity.getSharedPreferences("bn_paid_orders", Context.MODE_PRIVATE).getAll().size());

        initChannel(activity);
        assertEquals(0, next()[0]);
        assertTrue(activity.getSharedPreferences("bn_paid_orders", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void lifecycleReachesSdkAdsAndMedia() {
        initChannel(activity);
        next();
        channel.onPause(activity);
        channel.onResume(activity);
        assertTrue(media().contains("onPause"));
        assertTrue(media().contains("onResume"));
        // Pause and resume must give exactly two LrAdApi log lines starting with on.
        assertEquals(2, ShadowLog.getLogsForTag("LrAdApi").stream().filter(l -> l.msg.startsWith("on")).count());

        BnQdSDK.getInstance().setOnSelectHomeListener((code, json) -> calls.add(new Object[]{code, json}));
        // After onDestroy, a home-key broadcast must no longer reach the select-home listener.
        // LrAdApi logs onDestroy, while the media platform does not.
        channel.onDestroy(activity);
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("LrAdApi").stream().anyMatch(l -> l.msg.equals("onDestroy")));
        assertFalse(media().contains("onDestroy"));
    }
}
