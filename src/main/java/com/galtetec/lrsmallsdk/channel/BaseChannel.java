/*
 * The abstract contract through which the platform drives a channel: init, then three ad kinds
 * that each have a load and a show, payment through buy, event reporting, exit, and the forwarded
 * Activity lifecycle. Every method receives the Activity it concerns, and results come back
 * through an ILrCallback wherever one is passed; closeInfoStreamAd, postEvent and the lifecycle
 * methods report nothing back.
 */
package com.galtetec.lrsmallsdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galtetec.lrsmallsdk.inter.ILrCallback;

import java.util.Map;

/**
 * 渠道的基类：LR 平台通过它调用渠道的登录、广告、支付、上报、退出和生命周期
 */
public abstract class BaseChannel {

    /**
     * ChannelExample calls init first and settles before making the ad, payment and event calls.
     */
    public abstract void init(Activity activity, ILrCallback iCallBack);

    public abstract void loadRewardVideoAd(Activity activity, String adId, String adPos, ILrCallback iCallBack);

    public abstract void showRewardVideoAd(Activity activity, String adId, String adPos, ILrCallback iCallBack);

    public abstract void loadInfoNativeAd(Activity activity, String adId, String adPos, int w, int h, ILrCallback iCallBack);

    /**
     * The show call repeats the load's adId, adPos and size, and adds topY and bottomY.
     */
    public abstract void showInfoNativeAd(Activity activity, String adId, String adPos, int w, int h, int topY, int bottomY, ILrCallback iCallBack);

    public abstract void closeInfoStreamAd(Activity activity);

    public abstract void loadInterstitialAd(Activity activity, String adId, String adPos, ILrCallback iCallBack);

    public abstract void showInterstitialAd(Activity activity, String adId, String adPos, ILrCallback iCallBack);

    /**
     * The role and zone values are all strings, even the levels (ChannelExample passes "12" and
     * "3"), while totalCharge and productType are ints.
     */
    public abstract void buy(Activity activity, String cpOrderId, int totalCharge, String productId, String productName, int productType, String productDesc, String roleId, String roleName, String roleLevel, String vipLevel, String zoneName, String zoneId, String mUname, int t, String mUid, String check, ILrCallback iCallBack);

    /**
     * A null eventStage must be cast to String to select this overload instead of the Map one.
     */
    public abstract void postEvent(Activity activity, String eventName, String eventStage);

    public abstract void postEvent(Activity activity, String eventName, Map<String, Object> map);

    public abstract void exit(Activity activity, ILrCallback iCallBack);

    /**
     * These methods mirror Activity's own callbacks with the Activity added first, so a host can
     * forward them one to one.
     */
    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public abstract void onBackPressed(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onSaveInstanceState(Activity activity, Bundle outState);

    public abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);

    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);
}
