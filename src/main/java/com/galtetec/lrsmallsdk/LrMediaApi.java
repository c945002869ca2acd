/*
 * Hooks a media platform implements for the LR side: setup, attaching the user's uid,
 * registration, rewarded ads, purchases, and pause and resume. Instances come from MediaFactory,
 * which needs a no-argument constructor.
 */
package com.galtetec.lrsmallsdk;

import android.app.Activity;

/**
 * 媒体（归因）平台的接口，由应用带上的媒体平台实现
 */
public interface LrMediaApi {
    void init(Activity activity);

    void setUserUniqueId(Activity activity, String uid);

    void onRegister(Activity activity);

    void onAdReward(Activity activity);

    void onPurchase(Activity activity, String productName, String productId, int count, String currency, int amount);

    void onPause(Activity activity);

    void onResume(Activity activity);
}
