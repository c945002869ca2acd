/*
 * Example of LR's platform driving the channel plug-in LrBnChannelApi, run under Robolectric as
 * the Android host with the BN server stand-in up on BN_SERVER's port: it starts an Activity with
 * a uid, forwards the Activity's lifecycle to the channel, calls init and then its other calls, and
 * prints every callback.
 */
package com.galtetec.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import bnserver.BnServer;

import com.galtetec.bnchannel.LrBnChannelApi;
import com.galtetec.lrsmallsdk.inter.ILrCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs as a single JUnit test under RobolectricTestRunner, so the Activity, its dialogs and the
 * main Looper are Robolectric's; nothing is asserted, and every result is only printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {

    /**
     * Each call gets its own printer labelled with the call's name, so every printed code and JSON
     * object can be traced to the call that produced it.
     */
    private static ILrCallback printer(final String call) {
        return new ILrCallback() {
            @Override
            public void callback(int code, JSONObject jsonObject) {
                System.out.println(call + ": " + code + " " + jsonObject);
            }
        };
    }

    @Test
    public void run() throws Exception {
        BnServer server = new BnServer(18080).start();
        // setup() takes the Activity through create, start and resume, and it does so with an
        // Intent that already carries the uid extra.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("uid", "player7")).setup();
        Activity activity = controller.get();
        LrBnChannelApi channel = new LrBnChannelApi();
        // The channel receives the lifecycle calls the Activity has just gone through, in the
        // order onCreate, onStart, onResume, before init; the null bundle means there is no saved
        // state.
        channel.onCreate(activity, null);
        channel.onStart(activity);
        channel.onResume(activity);

        channel.init(activity, printer("init"));
        settle();
        channel.loadRewardVideoAd(activity, "rv1", "home", printer("loadRewardVideoAd"));
        channel.showRewardVideoAd(activity, "rv1", "home", printer("showRewardVideoAd"));
        channel.loadInfoNativeAd(activity, "nt1", "bottom", 320, 100, printer("loadInfoNativeAd"));
        channel.showInfoNativeAd(activity, "nt1", "bottom", 320, 100, 500, 600, printer("showInfoNativeAd"));
        channel.closeInfoStreamAd(activity);
        channel.loadInterstitialAd(activity, "is1", "pause", printer("loadInterstitialAd"));
        channel.showInterstitialAd(activity, "is1", "pause", printer("showInterstitialAd"));
        // The arguments follow BaseChannel.buy's order; player7 is passed both as mUname and as
        // mUid, t is 0 and check is empty.
        channel.buy(activity, "cp-77", 600, "gem_60", "60钻石", 1, "钻石", "r1", "勇者", "12", "3",
                "一区", "s1", "player7", 0, "player7", "", printer("buy"));
        settle();
        channel.postEvent(activity, "tutorial", "3");
        // The cast selects the String overload of postEvent, because a bare null would match the
        // Map overload too and would not compile.
        channel.postEvent(activity, "open_shop", (String) null);
        settle();
        System.out.println("events the server got:");
        for (Object event : server.events)
            System.out.println("  " + event);

        // Each exit is followed by a click on the latest dialog's button, first negative and then
        // positive, so that both the cancel path and the confirm path are driven.
        channel.exit(activity, printer("exit (cancel)"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main-looper work queued by the click before the next exit shows its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        channel.exit(activity, printer("exit (confirm)"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        channel.onPause(activity);
        channel.onStop(activity);
        channel.onDestroy(activity);
        server.stop();
    }

    /**
     * Idles the main Looper and sleeps 10 ms, 100 times over, so work that other threads post back
     * to the main thread within about a second gets run; the caller does not wait for anything
     * slower.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
