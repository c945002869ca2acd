/*
 * Stand-in for LR's ad SDK. It shows no ad: a call made before init answers an error; after init,
 * a load answers 207 (loaded) and a show answers 204 (reward video rewarded), 201 (interstitial
 * shown) or 203 (native shown), with platform, type, code_id, placement_id and unit_id taken from
 * the call's own arguments. Lifecycle calls are only logged.
 */
package com.galtetec.lradsdk.api;

import android.app.Activity;
import android.util.Log;

import com.galtetec.lradsdk.adinterface.base.AdCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LrAdApi {

    public static final int CODE_NOT_INIT = -1;
    private static final int PLATFORM = 1;
    private static final String TAG = "LrAdApi";

    private static boolean inited = false;

    public static void init(Activity activity) {
        inited = true;
        Log.i(TAG, "init");
    }

    private static void answer(int code, String type, String adId, String adPos, AdCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!inited) {
                callback.callback(CODE_NOT_INIT, jsonObject.put("msg", "广告SDK未初始化"));
                return;
            }
            jsonObject.put("platform", PLATFORM).put("type", type).put("code_id", adId)
                    .put("placement_id", adPos).put("unit_id", adId + "_" + adPos);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.callback(code, jsonObject);
    }

    public static void loadRewardVideoAd(Activity activity, String adId, String adPos, AdCallback callback) {
        answer(207, "RewardedVideo", adId, adPos, callback);
    }

    public static void showRewardVideoAd(Activity activity, String adId, String adPos, AdCallback callback) {
        answer(204, "RewardedVideo", adId, adPos, callback);
    }

    public static void loadInfoStreamAd(Activity activity, String adId, String adPos, int w, int h, AdCallback callback) {
        answer(207, "Native", adId, adPos, callback);
    }

    public static void showInfoStreamAd(Activity activity, String adId, String adPos, int w, int h, int topY, int bottomY, AdCallback callback) {
        Log.i(TAG, "showInfoStreamAd " + w + "x" + h + " at " + topY + "-" + bottomY);
        answer(203, "Native", adId, adPos, callback);
    }

    public static void closeInfoStreamAd(Activity activity) {
        Log.i(TAG, "closeInfoStreamAd");
    }

    public static void loadInterstitialAd(Activity activity, String adId, String adPos, AdCallback callback) {
        answer(207, "Interstitial", adId, adPos, callback);
    }

    public static void showInterstitialAd(Activity activity, String adId, String adPos, AdCallback callback) {
        answer(201, "Interstitial", adId, adPos, callback);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }
}
