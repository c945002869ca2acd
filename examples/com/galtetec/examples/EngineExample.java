/*
 * Example of a game engine on the BN SDK, run under Robolectric as the Android host with the BN
 * server stand-in up on BN_SERVER's port: it calls applicationCreate as the game's Application
 * would, starts an Activity with a uid, hands BnEngineAdapter a BnEngineCallBack that prints each
 * answer, then calls every sdk method with JSON it made.
 */
package com.galtetec.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import bnserver.BnServer;

import com.jaltano.bnsmallsdk.sdk.BnEngineAdapter;
import com.jaltano.bnsmallsdk.sdk.BnEngineCallBack;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineExample {

    @Test
    public void run() throws Exception {
        BnServer server = new BnServer(18080).start();
        BnQdSDK.getInstance().applicationCreate(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("uid", "player42")).setup().get();
        // The dynamic proxy implements every BnEngineCallBack method at once; this only works for
        // methods that take at least one argument and return void or an object type, because
        // args[0] is read and null is returned.
        BnEngineCallBack printer = (BnEngineCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BnEngineCallBack.class}, (proxy, method, args) -> {
                    System.out.println(method.getName() + ": " + args[0]);
                    return null;
                });
        BnEngineAdapter engine = BnEngineAdapter.getInstance();
        engine.initEngine(activity, printer);

        engine.setOnRepairListener();
        // Every sdk call takes its input as a JSON string, and settle() follows the calls whose
        // answers may come later.
        engine.sdkInit("{\"gameVersion\":\"1.2.0\"}");
        settle();
        engine.sdkShare("{\"extra\":\"来玩吧\"}");
        engine.sdkCustomAction("{\"event\":\"level_up\",\"rid\":\"r1\",\"rl\":5,\"extra\":{\"score\":99}}");
        engine.sdkShake("{\"time\":\"200\",\"strength\":\"128\"}");
        engine.sdkSetSelectHomeListener();
        // The broadcast carries the extra reason homekey and is sent after
        // sdkSetSelectHomeListener.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        engine.sdkSaveData("{\"level\":3,\"coins\":120}");
        engine.sdkGetData();
        // Because content is itself a JSON string, its quotes are escaped twice, once for the Java
        // literal and once inside the outer JSON.
        engine.sdkForceUpData("{\"eapp_id\":\"e1\",\"content\":\"{\\\"level\\\":3}\"}");
        settle();
        engine.sdkGetSerivceGameData("{\"eapp_id\":\"e1\"}");
        engine.sdkOpenOutsideApp("market://details?id=com.example.game");
        engine.sdkNetworkState();
        engine.sdkGetServiceTime();
        engine.sdkOnOfflineListener();
        engine.sdkLoadingAd("{\"ad_id\":\"1001\"}");
        settle();
        engine.sdkAd("{\"ad_id\":\"1001\"}");
        engine.sdkPay("{\"cp_order_id\":\"cp-9\",\"product_id\":\"gem_60\",\"product_name\":\"60钻石\",\"amount\":600,\"role_level\":7}");
        settle();
        // The order id passed here was not created by any earlier call.
        engine.sdkSendProduct("no-such-order");
        // The URL is built from server.getUrl(), so it points at the server started above.
        engine.sdkDownload("{\"url\":\"" + server.getUrl() + "/sdk/time\"}");
        settle();
        System.out.println("events the server got: " + server.events);
        BnQdSDK.getInstance().onDestroy(activity);
        server.stop();
    }

    /**
     * This is the same polling loop as in ChannelExample: 100 rounds of main-looper idling, each
     * followed by a 10 ms sleep.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
