/*
 * Connects the shared channel interface to BnQdSDK for login, payment, order repair and exit, to
 * LrAdApi for ads, and to an optional LrMediaApi for reporting installs, ad rewards and purchases.
 * init runs a chain of steps: application setup, registering the repair listener, a runtime
 * permission request, and then SDK init, whose callback starts ads and media and reports 0 or -1
 * to the caller. Every ad callback is first passed through dealAdLog for reporting and then
 * forwarded with its code unchanged. buy turns SDK payment results into caller codes. The static
 * lrMediaApi is shared across instances and null-checked wherever it is used, because the factory
 * may produce none.
 */
package com.galtetec.bnchannel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;
import com.galtetec.lradsdk.adinterface.base.AdCallback;
import com.galtetec.lradsdk.api.LrAdApi;
import com.galtetec.lrsmallsdk.LrMediaApi;
import com.galtetec.lrsmallsdk.channel.BaseChannel;
import com.galtetec.lrsmallsdk.inter.ILrCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LrBnChannelApi extends BaseChannel {

    /**
     * Static, so all channel objects share one instance; it stays null until SDK init succeeds or
     * getLrMediaApi is called, and stays null if the factory returns nothing.
     */
    private static LrMediaApi lrMediaApi = null;

    @Override
    public void init(final Activity activity, final ILrCallback iCallBack) {
        // Runs synchronously with the application context before anything else in init is started.
        BnQdSDK.getInstance().applicationCreate(activity.getApplicationContext());
        OnRepairOrderListener iRepairOrderCallBack=new OnRepairOrderListener() {
            @Override
            public void onRepair(int taskState, String tag, List<BnRepairOrderEntity> bnRepairOrderList) {
                // State 2 delivers every recovered order by passing its BnOId to sendProduct (an
                // empty list delivers nothing), state 1 only logs the tag, and any other state is
                // ignored.
                if (taskState == 2) {
                    Log.v("MainActivity", "补单成功");
                    for(int i=0;i<bnRepairOrderList.size();i++){
                        String pay_bn_oid = bnRepairOrderList.get(i).getBnOId();
                        BnQdSDK.getInstance().sendProduct(activity, pay_bn_oid);
                    }
                } else if (taskState == 1) {
                    Log.v("MainActivity", "补单失败 " + tag);
                }
            }
        };

        // Registered before the permission request and SDK init are started.
        BnQdSDK.getInstance().setOnRepairListener(iRepairOrderCallBack);
        // Nothing is added, so the permission request receives an empty list.
        List<String> permissionList = new ArrayList<>();
        ICallBack permissionCallBack=new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                // Result 1 continues to SDK init and 0 reports -1 to the caller; any other value
                // leaves the caller with no callback at all.
                if (code == 1) {
                    HashMap<String, Object> initParam = new HashMap<>();
                    // The init parameters hold only this fixed gameVersion entry.
                    initParam.put("gameVersion","1.0.0");
                    ICallBack initCallBack=new ICallBack() {
                        @Override
                        public void result(int code, JSONObject jsonObject) {
                            if (code == 1) {
                                // Keys are read in the order msg, uid, is_pad, app_id, and only
                                // uid and msg are copied; a missing key throws before the puts, so
                                // the caller gets an empty object but still receives code 0, while
                                // a null SDK result gives the caller null.
                                JSONObject initResult = null;
                                if (jsonObject != null) {
                                    try {
                                        initResult =new JSONObject();
                                        String msg = jsonObject.getString("msg");
                                        String uid = jsonObject.getString("uid");
                                        jsonObject.getInt("is_pad");
                                        jsonObject.getString("app_id");

                                        initResult.put("uid", uid);
                                        initResult.put("msg", msg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Ads and media are started only after SDK init reports 1, so ad
                                // calls made before that point run on an uninitialized LrAdApi.
                                LrAdApi.init(activity);

                                lrMediaApi = getLrMediaApi(activity);
                                if(lrMediaApi != null){
                                    // The uid comes from BnSmallManager rather than from the init
                                    // result JSON.
                                    lrMediaApi.setUserUniqueId(activity, BnSmallManager.getInstance().getUid());
                                    lrMediaApi.onRegister(activity);
                                }

                                if (iCallBack != null) {
                                    // The SDK's 1 becomes 0 for the caller, and every other init
                                    // result becomes -1.
                                    iCallBack.callback(0, initResult);
                                }
                            } else {
                                if (iCallBack != null) {
                                    iCallBack.callback(-1, null);
                                }
                            }
                        }
                    };

                    // SDK init is reached only from inside the permission callback.
                    BnQdSDK.getInstance().init(activity, initParam, initCallBack);
                } else if (code == 0) {
                    if (iCallBack != null) {
                        iCallBack.callback(-1, null);
                    }
                    Log.v("MainActivity", "申请权限失败");
                }
            }
        };
        // Starts the asynchronous chain; init returns at once and its outcome arrives later
        // through iCallBack.
        BnQdSDK.getInstance().onRequestRunPermission(activity, permissionList, permissionCallBack);
    }

    @Override
    public void loadRewardVideoAd(final Activity activity, String adId, String adPos, final ILrCallback iCallBack) {
        // The caller's callback is invoked without a null check, so iCallBack must not be null;
        // every status is reported through dealAdLog before it is forwarded.
        LrAdApi.loadRewardVideoAd(activity, adId, adPos, new AdCallback() {
            @Override
            public void callback(int code, JSONObject jsonObject) {
                dealAdLog(activity, code, jsonObject);
                iCallBack.callback(code, jsonObject);
            }
        });
    }

    @Override
    public void showRewardVideoAd(final Activity activity, String adId, String adPos, final ILrCallback iCallBack) {
        LrAdApi.showRewardVideoAd(activity, adId, adPos, new AdCallback() {
            @Override
            public void callback(int code, JSONObject jsonObject) {
                dealAdLog(activity, code, jsonObject);
                // On code 204 the media reward event fires before the caller is notified, and only
                // once media exists.
                if(code == 204 && lrMediaApi != null){
                    lrMediaApi.onAdReward(activity);
                }
                iCallBack.callback(code, jsonObject);
            }
        });
    }

    @Override
    public void loadInfoNativeAd(final Activity activity, String adId, String adPos, int w, int h, final ILrCallback iCallBack) {
        // Native ad calls are routed to LrAdApi's info-stream methods with the same size
        // arguments.
        LrAdApi.loadInfoStreamAd(activity, adId, adPos, w, h, new AdCallback() {
            @Override
            public void callback(int code, JSONObject jsonObject) {
                dealAdLog(activity, code, jsonObject);
                iCallBack.callback(code, jsonObject);
            }
        });
    }

    @Override
    public void showInfoNativeAd(final Activity activity, String adId, String adPos, int w, int h, int topY, int bottomY, final ILrCallback iCallBack) {
        // topY and bottomY are passed through unchanged for placement.
        LrAdApi.showInfoStreamAd(activity, adId, adPos, w, h, topY, bottomY, new AdCallback() {
            @Override
            public void callback(int code, JSONObject jsonObject) {
                dealAdLog(activity, code, jsonObject);
                iCallBack.callback(code, jsonObject);
            }
        });
    }

    @Override
    public void closeInfoStreamAd(Activity activity) {
        // Closing gives no callback to the caller.
        LrAdApi.closeInfoStreamAd(activity);
    }

    @Override
    public void loadInterstitialAd(final Activity activity, String adId, String adPos, final ILrCallback iCallBack) {
        // Same pattern as the other ad calls: report first, then forward the code unchanged.
        LrAdApi.loadInterstitialAd(activity, adId, adPos, new AdCallback() {
            @Override
            public void callback(int code, JSONObject jsonObject) {
                dealAdLog(activity, code, jsonObject);
                iCallBack.callback(code, jsonObject);
            }
        });
    }

    @Override
    public void showInterstitialAd(final Activity activity, String adId, String adPos, final ILrCallback iCallBack) {
        // A shown interstitial reports with code 201, which dealAdLog records as a show event.
        LrAdApi.showInterstitialAd(activity, adId, adPos, new AdCallback() {
            @Override
            public void callback(int code, JSONObject jsonObject) {
                dealAdLog(activity, code, jsonObject);
                iCallBack.callback(code, jsonObject);
            }
        });
    }

    // Reports ad events: 1 for code 207, 3 for code 202, 2 when an ad of the matching type is shown
    private void dealAdLog(Activity activity, int statusCode, JSONObject jsonObject){
        // The two if-chains check disjoint codes (207/202 versus 204/201/203), so each callback
        // uploads at most once; for example, an Interstitial with 201 uploads event 2, while a
        // RewardedVideo with 201 uploads nothing.
        try {
            // A new LogModel is created for every ad callback; nothing is cached.
            LogModel logModel = new LogModel();
            if(statusCode == 207){
                logModel.uploadAd(activity, 1, jsonObject.getInt("platform"), jsonObject.getString("type"), jsonObject.getString("code_id"), jsonObject.getString("placement_id"), jsonObject.getString("unit_id"));
            }else if(statusCode == 202){
                logModel.uploadAd(activity, 3, jsonObject.getInt("platform"), jsonObject.getString("type"), jsonObject.getString("code_id"), jsonObject.getString("placement_id"), jsonObject.getString("unit_id"));
            }
            // The type string must match exactly, case included; any missing key throws and is
            // caught below, so that event is skipped without a report.
            if(jsonObject.getString("type").equals("RewardedVideo") && statusCode == 204){
                logModel.uploadAd(activity, 2, jsonObject.getInt("platform"), jsonObject.getString("type"), jsonObject.getString("code_id"), jsonObject.getString("placement_id"), jsonObject.getString("unit_id"));
            }else if(jsonObject.getString("type").equals("Interstitial") && statusCode == 201){
                logModel.uploadAd(activity, 2, jsonObject.getInt("platform"), jsonObject.getString("type"), jsonObject.getString("code_id"), jsonObject.getString("placement_id"), jsonObject.getString("unit_id"));
            }else if(jsonObject.getString("type").equals("Native") && statusCode == 203){
                logModel.uploadAd(activity, 2, jsonObject.getInt("platform"), jsonObject.getString("type"), jsonObject.getString("code_id"), jsonObject.getString("placement_id"), jsonObject.getString("unit_id"));
            }
        } catch (JSONException e) {
            // A JSON failure is only printed, and the caller still receives the original callback
            // afterwards.
            e.printStackTrace();
        }
    }

    @Override
    public void buy(final Activity activity, String cpOrderId, final int totalCharge, final String productId, final String productName, int productType, String productDesc, String roleId, String roleName, String roleLevel, String vipLevel, String zoneName, String zoneId, String mUname, int t, String mUid, String check, final ILrCallback iCallBack) {
        // The order carries the amount as the decimal string of totalCharge (600 becomes "600")
        // and a fixed count of "1"; the role and server fields are copied as given.
        PayOrderInfo payOrderInfo=new PayOrderInfo();
        payOrderInfo.setCpOrderID(cpOrderId);
        payOrderInfo.setProductName(productName);
        payOrderInfo.setProductID(productId);
        payOrderInfo.setAmount(totalCharge + "");
        payOrderInfo.setRoleID(roleId);
        payOrderInfo.setRoleName(roleName);
        payOrderInfo.setServerID(zoneId);
        payOrderInfo.setServerName(zoneName);
        payOrderInfo.setProductCount("1");
        payOrderInfo.setDesc(productDesc);
        // Both levels share one try, so a bad roleLevel skips vipLevel too; for example, roleLevel
        // "12" and vipLevel "" set role level 12 and leave vip level unset.
        try {
            payOrderInfo.setRoleLevel(Integer.parseInt(roleLevel));
            payOrderInfo.setVipLevel(Integer.parseInt(vipLevel));
        }catch (Exception e){
            e.printStackTrace();
        }
        ICallBack payCallBack=new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {

                // Mapping to caller codes: 2 becomes 0, 1 and 8 become -1, 4 becomes 102, and 10
                // becomes 103; any other SDK code produces no caller callback.
                if (code == BnQdSDK.PAY_SUCCESS) {
                    //支付成功
                    String bnOId = jsonObject.optString("pay_bn_oid");
                    if(!TextUtils.isEmpty(bnOId)){
                        BnQdSDK.getInstance().sendProduct(activity, bnOId);
                    }


                    if (iCallBack != null) {
                        // The purchase event fires only when a caller callback exists, with count
                        // 1, an empty string argument and totalCharge as the amount.
                        if(lrMediaApi != null){
                            lrMediaApi.onPurchase(activity, productName, productId, 1, "", totalCharge);
                        }
                        iCallBack.callback(0, null);
                    }

                } else if (code == BnQdSDK.PAY_FAILED) {
                    //支付失败
                    Log.v("MainActivity", "支付失败 " + jsonObject.optString("msg"));
                    if (iCallBack != null) {
                        iCallBack.callback(-1, null);
                    }
                } else if (code == BnQdSDK.PAY_CANCEL) {
                    //支付取消
                    Log.v("MainActivity", "支付取消" + jsonObject);
                    if (iCallBack != null) {
                        iCallBack.callback(102, null);
                    }
                } else if (code == BnQdSDK.PAY_UNKNOWN) {
                    //支付未知
                    Log.v("MainActivity", "支付未知" + jsonObject);
                    if (iCallBack != null) {
                        iCallBack.callback(-1, null);
                    }
                } else if (code == 10) {
                    //支付完成
                    Log.v("MainActivity", "支付完成" + jsonObject);
                    if (iCallBack != null) {
                        iCallBack.callback(103, null);
                    }
                }
            }
        };
        // Returns at once; the payment outcome arrives later through payCallBack.
        BnQdSDK.getInstance().buy(activity, payOrderInfo, payCallBack);
    }

    @Override
    public void postEvent(Activity activity, String eventName, String eventStage) {
        // A null or empty stage gives an empty map; otherwise the stage is stored under "value",
        // so stage "3" sends {"value":"3"}.
        Map<String,Object> extraData = new HashMap<>();
        if(!TextUtils.isEmpty(eventStage)){
            extraData.put("value", eventStage);
        }
        postEvent(activity, eventName, extraData);
    }

    @Override
    public void postEvent(Activity activity, String eventName, Map<String, Object> map) {
        // Every event builds a new LogModel and passes the map through as given.
        LogModel logModel = new LogModel();
        logModel.uploadGame(activity, eventName, map);
    }

    @Override
    public void exit(Activity activity, final ILrCallback iCallBack) {
        ICallBack exitCallBack=new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                // Only 1 counts as a confirmed exit and becomes 0; every other result becomes 100.
                if (code == 1) {
                    if (iCallBack != null) {
                        iCallBack.callback(0, null);
                    }
                } else {
                    if (iCallBack != null) {
                        iCallBack.callback(100, null);
                    }
                }
            }
        };
        BnQdSDK.getInstance().exit(activity, exitCallBack);
    }

    //-----------------------------------------------Mark - 以下为生命周期-------------------------------------------------------------

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Only the activity is forwarded; savedInstanceState is dropped.
        BnQdSDK.getInstance().onCreate(activity);
    }

    /**
     * Back presses are not forwarded to any SDK.
     */
    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        // Pause is forwarded to the SDK, then to ads, then to media when it exists; onResume keeps
        // the same order.
        BnQdSDK.getInstance().onPause(activity);
        LrAdApi.onPause(activity);
        if(lrMediaApi != null){
            lrMediaApi.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        BnQdSDK.getInstance().onResume(activity);
        LrAdApi.onResume(activity);
        if(lrMediaApi != null){
            lrMediaApi.onResume(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        // Stop, restart and start reach only BnQdSDK, not ads or media.
        BnQdSDK.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        BnQdSDK.getInstance().onDestroy(activity);
        // Media is not told about destroy, and the static lrMediaApi remains set for later
        // instances.
        LrAdApi.onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        BnQdSDK.getInstance().onRestart(activity);
    }

    @Override
    public void onStart(Activity activity) {
        BnQdSDK.getInstance().onStart(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Result, intent, permission and focus callbacks are forwarded only to BnQdSDK.
        BnQdSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        BnQdSDK.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        BnQdSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * State saving and configuration changes are not forwarded.
     */
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        BnQdSDK.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    /**
     * Lazy creation: init runs only when the factory supplies a new instance; a null from the
     * factory is retried on every call, and a successful result is kept in the shared static
     * field.
     */
    public static LrMediaApi getLrMediaApi(Activity activity){
        if(lrMediaApi == null){
            lrMediaApi = MediaFactory.createMediaApi();

            if(lrMediaApi != null){
                lrMediaApi.init(activity);
            }
        }
        return lrMediaApi;
    }
}
