/*
 * Robolectric tests drive BnEngineAdapter through its JSON-string entry points against the local
 * server started by ServerTestBase. A dynamic proxy implements BnEngineCallBack and records each
 * callback's method name and first argument. next can then check both which method answered and
 * its parsed JSON, or null. BnQdSDK is created before each test and destroyed after it, and
 * StoreBilling.paid is reset because it is static.
 */
package com.jaltano.bnsmallsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.os.Vibrator;

import com.jaltano.bnsmallsdk.ServerTestBase;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import storebilling.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class BnEngineAdapterTest extends ServerTestBase {

    private final List<String[]> answers = new ArrayList<>();
    private final BnEngineAdapter engine = BnEngineAdapter.getInstance();

    @Before
    public void initEngine() {
        BnQdSDK.getInstance().applicationCreate(activity);
        engine.initEngine(activity, (BnEngineCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BnEngineCallBack.class}, (proxy, method, args) -> {
                    // Every callback method is recorded the same way, with its first argument
                    // taken as a String. Returning null suits void callbacks.
                    answers.add(new String[]{method.getName(), (String) args[0]});
                    return null;
                }));
    }

    @After
    public void tearDownSdk() {
        BnQdSDK.getInstance().onDestroy(activity);
        ReflectionHelpers.setStaticField(StoreBilling.class, "paid", false);
    }

    /** The next answer to the engine, which must come from method; null stays null. */
    private JSONObject next(String method) throws Exception {
        await(() -> answers.isEmpty() ? null : answers);
        String[] answer = answers.remove(0);
        assertEquals(method, answer[0]);
        // A null argument stays null instead of failing to parse, which lets tests assert that
        // input was rejected.
        return answer[1] == null ? null : new JSONObject(answer[1]);
    }

    @Test
    public void initAnswersUserAndRepairsPaidOrdersUntilDelivered() throws Exception {
        engine.sdkInit("{\"gameVersion\":2}");
        // A numeric gameVersion is answered with null, while the string "1.0" later initialises
        // normally.
        assertNull(next("sdkInitCallBack"));

        ReflectionHelpers.setStaticField(StoreBilling.class, "paid", true);
        engine.sdkPay("{\"cp_order_id\":\"cp-1\",\"product_id\":\"gem_60\",\"amount\":600}");
        JSONObject paid = next("sdkPayCallBack");
        // With paid set, payment answers code 2 and echoes the cp order id. pay_bn_oid is kept so
        // the same order can be followed through repair.
        assertEquals(2, paid.getInt("code"));
        assertEquals("cp-1", paid.getString("pay_cp_oid"));
        String bnOId = paid.getString("pay_bn_oid");

        engine.setOnRepairListener();
        engine.sdkInit("{\"gameVersion\":\"1.0\"}");
        JSONObject init = next("sdkInitCallBack");
        // Init answers code 1 with the uid. Because setOnRepairListener ran first, the paid order
        // is then offered for repair with code 2.
        assertEquals(1, init.getInt("code"));
        assertEquals("u100", init.getString("uid"));
        JSONObject repair = next("setOnRepairListenerCallBack");
        assertEquals(2, repair.getInt("code"));
        assertEquals(bnOId, repair.getJSONArray("datas").getJSONObject(0).getString("bnOId"));

        // After sdkSendProduct marks the order delivered, the next init offers an empty datas
        // array.
        engine.sdkSendProduct(bnOId);
        engine.sdkInit("{\"gameVersion\":\"1.0\"}");
        next("sdkInitCallBack");
        assertEquals(0, next("setOnRepairListenerCallBack").getJSONArray("datas").length());
    }

    @Test
    public void initWithoutUidAnswersTipAndRepairFails() throws Exception {
        // The engine is rebound to an activity without a uid extra while keeping the same proxy,
        // read by reflection. Init then answers code 0 with a tip even though BnSmallManager still
        // holds u100, and repair answers code 1.
        engine.initEngine(Robolectric.buildActivity(Activity.class).setup().get(),
                ReflectionHelpers.getField(engine, "bnEngineCallBack"));
        engine.setOnRepairListener();
        engine.sdkInit("{\"gameVersion\":\"1.0\"}");
        JSONObject init = next("sdkInitCallBack");
        assertEquals(0, init.getInt("code"));
        assertEquals("无法获取用户ID，请重新登录", init.getString("msg"));
        assertEquals(1, next("setOnRepairListenerCallBack").getInt("code"));
    }

    @Test
    public void permissionRequestCompletesOnResult() {
        List<Object[]> results = new ArrayList<>();
        BnQdSDK.getInstance().onRequestRunPermission(activity, Arrays.asList("android.permission.CAMERA"),
                (code, json) -> results.add(new Object[]{code, json}));
        // No answer is given until the permission result arrives; a denied result then answers
        // code 0.
        assertTrue(results.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.permission.CAMERA", request.requestedPermissions[0]);
        BnQdSDK.getInstance().onRequestPermissionsResult(activity, request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, results.get(0)[0]);
    }

    @Test
    public void unpaidPurchaseIsCancelledAndKeptNothing() throws Exception {
        engine.sdkPay("{\"cp_order_id\":\"cp-2\",\"product_id\":\"gem_60\",\"amount\":600}");
        // An unpaid purchase answers 4 and stores nothing. Malformed JSON, and a payload missing
        // product_id and amount, both answer null.
        assertEquals(4, next("sdkPayCallBack").getInt("code"));
        assertTrue(activity.getSharedPreferences("bn_paid_orders", Context.MODE_PRIVATE).getAll().isEmpty());
        engine.sdkPay("not json");
        assertNull(next("sdkPayCallBack"));
        engine.sdkPay("{\"cp_order_id\":\"cp-3\",\"role_level\":\"\"}");
        assertNull(next("sdkPayCallBack"));
    }

    @Test
    public void gameDataLocallyAndOnServer() throws Exception {
        engine.sdkGetData();
        // Before any save, the data read answers 0. After saving {"level":3} the read returns
        // level 3, and a JSON array is refused with null.
        assertEquals(0, next("sdkGetDataCallBack").getInt("code"));
        engine.sdkSaveData("{\"level\":3}");
        assertEquals(1, next("sdkSaveDataCallBack").getInt("code"));
        engine.sdkGetData();
        assertEquals(3, next("sdkGetDataCallBack").getJSONObject("data").getInt("level"));
        engine.sdkSaveData("[1]");
        assertNull(next("sdkSaveDataCallBack"));

        engine.sdkForceUpData("{\"eapp_id\":\"e1\"}");
        // Server upload needs content: without it the answer is null, with it 1. The stored abc is
        // then read back for the same eapp_id.
        assertNull(next("sdkForceUpDataCallBack"));
        engine.sdkForceUpData("{\"eapp_id\":\"e1\",\"content\":\"abc\"}");
        assertEquals(1, next("sdkForceUpDataCallBack").getInt("code"));
        engine.sdkGetSerivceGameData("{\"eapp_id\":\"e1\"}");
        assertEquals("abc", next("sdkGetSerivceGameDataCallBack").getString("data"));

        engine.sdkGetServiceTime();
        // Server time only has to be positive here.
        assertTrue(next("sdkGetServiceTimeCallBack").getLong("time") > 0);
    }

    @Test
    public void adMustBeLoadedBeforeShown() throws Exception {
        engine.sdkAd("{\"ad_id\":\"1001\"}");
        // Showing an ad that was never loaded answers 0, and so does loading an unknown ad id.
        // After loading 1001, which reports unit rv_unit_1, showing answers AD_SHOW, AD_REWARD and
        // AD_CLOSE in that order.
        assertEquals(0, next("sdkAdCallBack").getInt("code"));
        engine.sdkLoadingAd("{\"ad_id\":\"9999\"}");
        assertEquals(0, next("sdkLoadingAdCallBack").getInt("code"));
        engine.sdkLoadingAd("{\"ad_id\":\"1001\"}");
        assertEquals("rv_unit_1", next("sdkLoadingAdCallBack").getString("unit_id"));
        engine.sdkAd("{\"ad_id\":\"1001\"}");
        assertEquals(BnQdSDK.AD_SHOW, next("sdkAdCallBack").getInt("code"));
        assertEquals(BnQdSDK.AD_REWARD, next("sdkAdCallBack").getInt("code"));
        assertEquals(BnQdSDK.AD_CLOSE, next("sdkAdCallBack").getInt("code"));
    }

    @Test
    public void deviceCallsReachAndroid() throws Exception {
        engine.sdkShare("{\"extra\":\"hi\"}");
        // Share answers 1 and starts a chooser wrapping a text intent with the extra. Opening a
        // link starts a view intent.
        assertEquals(1, next("sdkShareCallBack").getInt("code"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("hi", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        engine.sdkOpenOutsideApp("https://localhost/x");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // The time field, 150, becomes the vibration length in milliseconds.
        engine.sdkShake("{\"time\":\"150\",\"strength\":\"80\"}");
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertEquals(150, vibrator.getMilliseconds());

        engine.sdkNetworkState();
        assertEquals("mobile", next("sdkNetworkStateCallBack").getString("type"));

        engine.sdkSetSelectHomeListener();
        // A recentapps reason is ignored and only homekey answers, exactly once, so no answers
        // remain.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals(1, next("sdkSetSelectHomeListener").getInt("code"));
        assertTrue(answers.isEmpty());

        engine.sdkOnOfflineListener();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network lost = ReflectionHelpers.callConstructor(Network.class);
        // Losing one network while an active network is still reported gives no answer. Only once
        // the active network info is null does a loss answer offline code 1.
        shadowOf(cm).getNetworkCallbacks().forEach(callback -> callback.onLost(lost));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("another network is still connected", answers.isEmpty());
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).getNetworkCallbacks().forEach(callback -> callback.onLost(lost));
        assertEquals(1, next("sdkOnOfflineListenerCallBack").getInt("code"));
    }

    @Test
    public void customActionReachesServerAndDownloadCompletes() throws Exception {
        // The event reaches the server with the null rid dropped and extra values sent as text, so
        // 5 becomes "5".
        engine.sdkCustomAction("{\"event\":\"login\",\"rid\":null,\"extra\":{\"score\":5}}");
        await(() -> server.events.isEmpty() ? null : server.events);
        assertEquals("login", server.events.get(0).get("event"));
        assertEquals("{\"score\":\"5\"}", server.events.get(0).get("extra"));
        assertTrue(!server.events.get(0).containsKey("rid"));

        // Downloading a server URL answers DOWNLOAD_START, then progress 100, then a path
        // containing update.
        engine.sdkDownload("{\"url\":\"" + server.getUrl() + "/sdk/time\"}");
        assertEquals(BnQdSDK.DOWNLOAD_START, next("sdkDownloadCallBack").getInt("code"));
        assertEquals(100, next("sdkDownloadCallBack").getInt("progress"));
        assertTrue(next("sdkDownloadCallBack").getString("path").contains("update"));
    }
}
