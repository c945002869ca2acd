/*
 * Bridges a game engine's string-based calls to the BnQdSDK singleton. Each public sdkXxx method
 * takes a JSON string, parses and checks it, then passes plain values or a HashMap to a private
 * helper that calls BnQdSDK and wraps its asynchronous result. Results go back through the
 * BnEngineCallBack stored by initEngine: either the SDK's result JSON with an added "code" field,
 * or null when parsing, the Activity guard or result handling fails. initEngine must run first,
 * because most helpers need the stored Activity and every reply needs the callback.
 * Initialization, ad loading and payment post to the main thread before calling the SDK.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance serves the whole process, so the Activity and callback set through initEngine
 * are shared by every call the engine makes.
 */
public class BnEngineAdapter {

    /**
     * Created lazily by getInstance and never reset, so it lives for the rest of the process.
     */
    private static BnEngineAdapter bnEngineAdapter;
    /**
     * Passed to every SDK call that needs a context. It is null until initEngine runs; most
     * helpers then answer null instead of calling the SDK.
     */
    private Activity mActivity;
    /**
     * The single receiver for every result. Each reply is null-checked first, so results arriving
     * while it is unset are dropped with no error.
     */
    private BnEngineCallBack bnEngineCallBack;

    /**
     * Returns the shared adapter, creating it on first use. The second null check inside the lock
     * stops two threads that both saw null from each building their own instance.
     */
    public static BnEngineAdapter getInstance() {
        if (bnEngineAdapter == null) {
            synchronized (BnEngineAdapter.class) {
                if (bnEngineAdapter == null) {
                    bnEngineAdapter = new BnEngineAdapter();
                }
            }
        }
        return bnEngineAdapter;
    }

    /**
     * All log lines share the "BnEngineAdapter" tag, so the paired "game call" and "start sdk"
     * messages for one request can be followed together.
     */
    private void showLog(String msg) {
        SmallLog.show("BnEngineAdapter",msg);
    }

    /**
     * Call this before any sdk method. The anonymous SDK callbacks read these fields when they
     * fire, not when they are created, so replacing them later also redirects replies still
     * pending.
     */
    public void initEngine(Activity mActivity,BnEngineCallBack callBack){
        this.mActivity = mActivity;
        this.bnEngineCallBack = callBack;
    }



    //初始化--------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void sdkInit(String data){
        try {
            showLog("game call sdkInit");
            JSONObject jsonObject = new JSONObject(data);
            // gameVersion must be present and must be a JSON string. A missing key or a number
            // such as 2 throws here, and the catch below turns that into a null init reply.
            String gameVersion = (String) jsonObject.get("gameVersion");

            // API level 23 is where Android runtime permissions begin, so newer devices request
            // permissions before init and older devices init directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getPermission(gameVersion);
            } else {
                init(gameVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkInit error");
            if (bnEngineCallBack != null){
                bnEngineCallBack.sdkInitCallBack(null);
            }
        }
    }

    /**
     * 权限请求
     * @param gameVersion 游戏版本号
     */
    private void getPermission(final String gameVersion){
        // Posting to the main looper runs the permission request, and the init that follows it, on
        // the UI thread whatever thread sdkInit was called from.
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                // The list is passed empty; nothing is added to it here.
                ArrayList<String> permissions = new ArrayList<>();
                BnQdSDK.getInstance().onRequestRunPermission(mActivity, permissions, new ICallBack() {
                    @Override
                    public void result(int code, JSONObject jsonObject) {
                        // Init continues only when the result code is 1. Any other code is logged
                        // and answered with a null init reply, as a failed sdkInit is.
                        if (code == 1) {
                            Log.v("MainActivity", "动态申请权限成功");
                            init(gameVersion);
                        } else {
                            Log.v("MainActivity", "申请权限失败");
                            if (bnEngineCallBack != null){
                                bnEngineCallBack.sdkInitCallBack(null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * sdk初始化
     * @param gameVersion
     */
    private void init(final String gameVersion) {

        // Guard for an engine that never called initEngine: the engine still gets exactly one init
        // reply, null instead of JSON, and the SDK is not touched.
        if (mActivity == null){
            if (bnEngineCallBack != null){
                bnEngineCallBack.sdkInitCallBack(null);
            }
            return;
        }
        showLog("start sdk init");
        // The SDK takes a map rather than JSON, and gameVersion is its only entry.
        HashMap<String, Object> initParam = new HashMap<>();
        initParam.put("gameVersion", gameVersion);
        BnQdSDK.getInstance().init(mActivity, initParam, new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    // The SDK's own result object is reused and gains a "code" key, so the engine
                    // reads status and payload from one string. For example, a result holding msg
                    // "ok" with code 1 is sent as JSON holding both msg and code.
                    jsonObject.put("code",code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (bnEngineCallBack != null){
                    bnEngineCallBack.sdkInitCallBack(jsonObject.toString());
                }
            }
        });
    }


    //分享----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void sdkShare(String data){
        try {
            showLog("game call sdkShare");
            JSONObject jsonObject = new JSONObject(data);
            String extra = null;
            // extra is optional, and share receives null when it is absent. A present value that
            // is not a JSON string fails the cast and produces a null share reply.
            if (jsonObject.has("extra")){
                extra = (String) jsonObject.get("extra");
            }
            share(extra);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkShare error");
            if (bnEngineCallBack !=  null){
                bnEngineCallBack.sdkShareCallBack(null);
            }
        }
    }

    /**
     * sdk分享
     * @param extra
     */
    private void share(String extra) {

        // Same guard as init: without an Activity the engine gets a null share reply and the SDK
        // is not called.
        if (mActivity == null){
            if (bnEngineCallBack != null){
                bnEngineCallBack.sdkShareCallBack(null);
            }
            return;
        }
        showLog("start sdk share");
        BnQdSDK.getInstance().share(mActivity, extra, new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    // If the SDK hands back a null result object, put throws a
                    // NullPointerException, and the catch answers null. Every later result handler
                    // in the class follows the same pattern.
                    jsonObject.put("code",code);
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkShareCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack !=  null){
                        bnEngineCallBack.sdkShareCallBack(null);
                    }
                }
            }
        });
    }


    //上报----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void sdkCustomAction(String data){
        try {
            showLog("game call sdkCustomAction");
            // Reporting needs no reply: no BnEngineCallBack method is called on either success or
            // failure, and errors are only logged.
            uploadGame(new JSONObject(data));
        } catch (Exception e) {
            showLog("game call sdkCustomAction error");
            e.printStackTrace();
        }
    }

    /**
     * sdk 事件上报
     * @param jsonObject
     */
    private void uploadGame(JSONObject jsonObject) {
        try {
            showLog("start sdk uploadGame");
            // rid, rn and rl are copied only when present and not JSON null. For example,
            // {"event":"login","rid":null} yields a map holding just event.
            HashMap<String, Object> eventData = new HashMap<>();

            // event is required. A missing key or a non-string value throws and the outer catch
            // ends the report, while an empty string returns quietly without reporting.
            String event = (String) jsonObject.get("event");
            if (TextUtils.isEmpty(event)){
                return;
            }
            eventData.put("event", event);
            if (jsonObject.has("rid") && !jsonObject.isNull("rid")){
                eventData.put("rid", jsonObject.get("rid"));
            }

            if (jsonObject.has("rn") && !jsonObject.isNull("rn")){
                eventData.put("rn", jsonObject.get("rn"));
            }

            if (jsonObject.has("rl") && !jsonObject.isNull("rl")){
                eventData.put("rl", jsonObject.get("rl"));
            }

            // extra must be a nested JSON object. Anything else, including JSON null, fails the
            // cast; the inner catch swallows that and the event is still reported, just without
            // extra.
            if (jsonObject.has("extra")){
                HashMap<String, String> extra = null;
                try {
                    extra = new HashMap<String, String>();
                    JSONObject extraJsonObject = (JSONObject) jsonObject.get("extra");
                    Iterator<String> iterator = extraJsonObject.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        // getString turns numbers and booleans into text, so {"score":5} is stored
                        // as "5", which keeps the map's declared String values honest.
                        extra.put(key, extraJsonObject.getString(key));
                    }
                    eventData.put("extra", extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BnQdSDK.getInstance().uploadGame(eventData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //震动-------------------------------------------------------------------------------------------------------------------------------
    public void sdkShake(String data){
        try {
            showLog("game call sdkShake");
            JSONObject jsonObject = new JSONObject(data);
            // time and strength must both be JSON strings. A numeric time such as 100 fails the
            // cast, so shake is never called, and there is no reply to the engine.
            String time = (String) jsonObject.get("time");
            String strength = (String)jsonObject.get("strength");
            shake(time, strength);
        } catch (Exception e) {
            showLog("game call sdkShake error");
            e.printStackTrace();
        }
    }

    /**
     * sdk 震动
     * @param time
     * @param strength
     */
    private void shake(String time, String strength) {
        try {
            showLog("start sdk shake");
            // time arrives as text and is parsed here, so "100" becomes 100. Non-numeric text
            // throws NumberFormatException and the SDK shake call is skipped, while strength is
            // passed on as text.
            int t = Integer.parseInt(time);
            BnQdSDK.getInstance().shake(t,strength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     //Home键监听-------------------------------------------------------------------------------------------------------
    public void sdkSetSelectHomeListener(){
        showLog("game call sdkSetSelectHomeListener");
        setSelectHomeListener();
    }

    /**
     * sdk Home键回调
     */
    private void setSelectHomeListener() {
        // The SDK calls this back whenever it reports the event, and each call sends the engine
        // the result JSON with code added, or null if that handling throws.
        BnQdSDK.getInstance().setOnSelectHomeListener(new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    jsonObject.put("code",code);
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkSetSelectHomeListener(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkSetSelectHomeListener(null);
                    }
                }
            }
        });
    }



     //游戏数据存储---------------------------------------------------------------------------------------------------------------------------------
    public void sdkSaveData(String data){
        try {
            showLog("game call sdkSaveData");
            // The string is parsed and re-serialized only to check that it is a JSON object.
            // Malformed input, such as a bare array, answers null without reaching the SDK.
            JSONObject jsonObject = new JSONObject(data);
            saveGameData(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkSaveData error");
            if (bnEngineCallBack != null){
                bnEngineCallBack.sdkSaveDataCallBack(null);
            }
        }
    }

    /**
     * sdk 数据保存
     * @param data
     */
    private void saveGameData(String data) {
        // The reply comes only from the SDK's callback. The "start" log line sits inside it, so it
        // is written once the result arrives.
        BnQdSDK.getInstance().saveGameData(data, new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    showLog("start sdk saveGameData");
                    jsonObject.put("code", code);
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkSaveDataCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkSaveDataCallBack(null);
                    }
                }
            }
        });
    }

   // sdk 数据获取--------------------------------------------------------------------------------------------------------------------------
    public void sdkGetData(){
        showLog("game call sdkGetData");
        getGameData();
    }

   /**
     * sdk 数据获取
     */
    private void getGameData() {
        // There are no input and no Activity checks here: the request goes straight to the SDK,
        // and the reply follows the usual code-plus-JSON or null shape.
        showLog("start sdk getGameData");
        BnQdSDK.getInstance().getGameData(new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    jsonObject.put("code", code);
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkGetDataCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLog("getGameData error ");
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkGetDataCallBack(null);
                    }
                }
            }
        });
    }

    // sdk 本地数据上传-------------------------------------------------------------------------------------------------------------------
    public void sdkForceUpData(String data){
        try {
            showLog("game call sdkForceUpData");
            // Both empty input and empty content answer null without reaching the SDK. uid and
            // eapp_id fall back to empty strings when missing and are not checked further.
            if (TextUtils.isEmpty(data)){
                sdkForceUpDataError();
                return;
            }
            JSONObject jsonObject = new JSONObject(data);
            String uid = jsonObject.optString("uid","");
            String content = jsonObject.optString("content","");
            String eapp_id = jsonObject.optString("eapp_id","");
            if (TextUtils.isEmpty(content)){
                sdkForceUpDataError();
                return;
            }
            forceUpGameData(eapp_id, uid, content);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkForceUpData error");
            sdkForceUpDataError();
        }
    }

    /**
     * A shared null reply for every rejected sdkForceUpData call, so each of the three failure
     * paths gives the engine exactly one answer.
     */
    private void sdkForceUpDataError() {
        if (bnEngineCallBack != null){
            bnEngineCallBack.sdkForceUpDataCallBack(null);
        }
    }

    /**
     * 游戏本地数据上传
     * @param data
     */
    private void forceUpGameData(String eapp_id,String uid, String data) {
        showLog("start sdk forceUpGameData");
        // content is passed as the SDK's data argument, after eapp_id and uid.
        BnQdSDK.getInstance().forceUpGameData(eapp_id, uid, data, new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    jsonObject.put("code", code);
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkForceUpDataCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLog("forceUpGameData error ");
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkForceUpDataCallBack(null);
                    }
                }
            }
        });
    }

    // sdk 获取服务器数据------------------------------------------------------------------------------------------
    public void sdkGetSerivceGameData(String data){
        try {
            showLog("game call sdkGetSerivceGameData");
            String uid = null;
            String eapp_id = null;
            // Unlike sdkForceUpData, empty input is accepted. Both ids then stay null and the SDK
            // is still asked, while parsed input gives empty strings for missing keys.
            if (!TextUtils.isEmpty(data)){
                JSONObject jsonObject = new JSONObject(data);
                uid = jsonObject.optString("uid","");
                eapp_id = jsonObject.optString("eapp_id","");
            }
            getSerivceGameData(eapp_id, uid);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkGetSerivceGameData error");
            if (bnEngineCallBack != null){
                bnEngineCallBack.sdkGetSerivceGameDataCallBack(null);
            }
        }
    }

    /**
     * 获取服务器游戏数据
     *
     */
    private void getSerivceGameData(String eapp_id,String uid) {
        // The result is returned in the usual shape: the SDK's JSON plus code, or null if adding
        // code throws.
        showLog("start sdk getSerivceGameData");
        BnQdSDK.getInstance().getSerivceGameData(eapp_id, uid, new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    jsonObject.put("code", code);
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkGetSerivceGameDataCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLog("getSerivceGameData error ");
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkGetSerivceGameDataCallBack(null);
                    }
                }
            }
        });
    }

  //打开其他应用---------------------------------------------------------------------------------------------------------------------------------
    public void sdkOpenOutsideApp(String url){
        try {
            showLog("game call sdkOpenOutsideApp");
            // This action has no BnEngineCallBack reply; any exception is only logged.
            openOutsideApp(url);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkOpenOutsideApp error");
        }
    }

    /**
     * 打开其他应用
     *
     * @param url
     */
    private void openOutsideApp(String url) {
        showLog("start sdk openOutsideApp");
        BnQdSDK.getInstance().openOutsideApp(mActivity, url);
    }



   //获取当前网络连接类型----------------------------------------------------------------------------------------------------------------------------------------------
    public void sdkNetworkState(){
        showLog("game call sdkNetworkState");
        getNetworkState();
    }

    /**
     * sdk 获取当前网络连接类型
     */
    private void getNetworkState() {

        // Without an Activity the engine gets a null network-state reply right away, and the SDK
        // is not called.
        if (mActivity == null){
            if (bnEngineCallBack !=  null){
                bnEngineCallBack.sdkNetworkStateCallBack(null);
            }
            return;
        }

        showLog("start sdk getNetworkState");
        // The connection type comes only from the SDK's result object, sent on with code added.
        BnQdSDK.getInstance().sdkNetworkState(mActivity, new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    jsonObject.put("code",code);
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkNetworkStateCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack !=  null){
                        bnEngineCallBack.sdkNetworkStateCallBack(null);
                    }
                }
            }
        });
    }



   /* 获取服务器时间*/
    public void sdkGetServiceTime(){
        showLog("game call sdkGetServiceTime");
        getServiceTime();
    }

    /**
     * sdk 获取服务器时间
     */
    private void getServiceTime() {
        showLog("start sdk getServiceTime");
        // No Activity is needed to ask for server time, so there is no guard; the reply uses the
        // same code-plus-JSON or null shape.
        BnQdSDK.getInstance().sdkGetServiceTime(new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    jsonObject.put("code",code);
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkGetServiceTimeCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack !=  null){
                        bnEngineCallBack.sdkGetServiceTimeCallBack(null);
                    }
                }
            }
        });
    }


    /*登出监听----------------------------------------------------------------------------------------------------------------------------------------------
     */
    public void  sdkOnOfflineListener(){
        showLog("game call sdkOnOfflineListener");
        setOnOfflineListener();
    }

    /**
     * sdk 登出回调
     */
    private void setOnOfflineListener() {
        showLog("start sdk setOnOfflineListener");
        // A listener registration: each time the SDK fires it, the engine receives the result JSON
        // with code added, or null if that fails.
        BnQdSDK.getInstance().setOnOfflineListener(new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    jsonObject.put("code",code);
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkOnOfflineListenerCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkOnOfflineListenerCallBack(null);
                    }
                }
            }
        });
    }


     /**
     * 加载广告
     */

    public void sdkLoadingAd(String data){
        try {
            showLog("game call sdkLoadingAd");
            JSONObject jsonObject = new JSONObject(data);
            // ad_id is required as a JSON string. After that, every key, ad_id included, is copied
            // into extra so the SDK sees all fields the engine supplied.
            String ad_id = (String)jsonObject.get("ad_id");
            final HashMap<String,Object> extra = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                String k = iterator.next();
                // Values are copied as parsed, so numbers stay numbers and nested objects stay
                // JSONObject, unlike the string-only extra map built for event reports.
                Object v = jsonObject.get(k);
                extra.put(k, v);
            }
            // Parse errors are answered at once on the calling thread, but the Activity guard and
            // the SDK call run only when this posted task reaches the main thread.
            Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                @Override
                public void run() {
                    loadingAd(ad_id, extra);
                }
            });
        } catch (Exception e) {
            showLog("game call sdkLoadingAd error");
            e.printStackTrace();
            if (bnEngineCallBack != null){
                bnEngineCallBack.sdkLoadingAdCallBack(null);
            }
        }
    }

    private void loadingAd(String ad_id, HashMap<String, Object> data) {

        if (mActivity == null){
            if (bnEngineCallBack !=  null){
                bnEngineCallBack.sdkLoadingAdCallBack(null);
            }
            return;
        }
        showLog("start sdk loadingAd");
        // adpos_id is added beside the copied ad_id. For example, {"ad_id":"a1","type":2} reaches
        // the SDK as ad_id "a1", type 2 and adpos_id "a1".
        data.put("adpos_id", ad_id);
        BnQdSDK.getInstance().loadingAd(mActivity, data, new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    jsonObject.put("code",code);
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkLoadingAdCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkLoadingAdCallBack(null);
                    }
                }
            }
        });
    }


    //广告-----------------------------------------------------------------------------------------------------------------------------
    public void sdkAd(String data){
        try {
            showLog("game call sdkAd");
            JSONObject jsonObject = new JSONObject(data);
            String ad_id = (String)jsonObject.get("ad_id");
            HashMap<String,Object> extra = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                String k = iterator.next();
                Object v = jsonObject.get(k);
                extra.put(k, v);
            }
            // Unlike sdkLoadingAd, showing is not posted to the main thread, so showAd and the SDK
            // call run on the caller's thread.
            showAd(ad_id, extra);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkAd error");
            if (bnEngineCallBack != null){
                bnEngineCallBack.sdkAdCallBack(null);
            }
        }
    }

    private void showAd(String ad_id, HashMap<String, Object> data) {

        // Without an Activity the engine gets a null ad reply and the map is not handed on.
        if (mActivity == null){
            if (bnEngineCallBack != null){
                bnEngineCallBack.sdkAdCallBack(null);
            }
            return;
        }

        showLog("start sdk showAd");
        data.put("adpos_id", ad_id);
        // The reply keeps the SDK's result fields and adds code; a failure while building it sends
        // null instead.
        BnQdSDK.getInstance().showAd(mActivity, data, new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    jsonObject.put("code",code);
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkAdCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack !=  null){
                        bnEngineCallBack.sdkAdCallBack(null);
                    }
                }
            }
        });
    }

    //游戏补单===================================================================================================================
    public void setOnRepairListener(){
        showLog("game call setOnRepairListener");
        repairListener();
    }

    /**
     * 游戏补单回调
     */
    private void repairListener() {
        showLog("start sdk repairListener");
        // Orders to repair arrive as a list and are serialized with Gson through a BnOrdersResult
        // holding code, msg and datas, so the engine receives one JSON string.
        BnQdSDK.getInstance().setOnRepairListener(new OnRepairOrderListener() {
            @Override
            public void onRepair(int code, String msg, List<BnRepairOrderEntity> datas) {
                try {
                    BnOrdersResult ordersResult = new BnOrdersResult();
                    ordersResult.code = code;
                    ordersResult.msg = msg;
                    ordersResult.datas = datas;

                    // json stays empty if Gson throws, so the engine then receives an empty string
                    // rather than null; null is sent only when the outer steps fail.
                    String json = "";
                    try {
                        Gson gson = new Gson();
                         json = gson.toJson(ordersResult);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    showLog("start call back repairListener");
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.setOnRepairListenerCallBack(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.setOnRepairListenerCallBack(null);
                    }
                }
            }
        });

    }

    //===================道具发货===================================================================================
    public void sdkSendProduct(String data){
        // data is logged and forwarded without parsing, and sendProduct uses the whole string as
        // the order id.
        showLog("game call sdkSendProduct " + data);
        sendProduct(data);
    }

    /**
     * sdk 道具发货
     * @param order_id
     */
    private void sendProduct(String order_id) {

        // Without an Activity the call is dropped silently; this action has no reply method.
        if (mActivity == null){
            return;
        }

        showLog("start sdk sendProduct");
        BnQdSDK.getInstance().sendProduct(mActivity,order_id);
    }



    /**
     * Every input key is copied into a map, and getPayInfo later picks out the known ones, so any
     * other keys are ignored.
     */
    public void sdkPay(String data){
        try {
            showLog("game call sdkPay");
            JSONObject jsonObject = new JSONObject(data);
            final HashMap<String, Object> extra = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String k = iterator.next();
                Object v = jsonObject.get(k);
                extra.put(k, v);
            }
            pay(extra);
        } catch (Exception e) {
            showLog("game call sdkPay error");
            e.printStackTrace();
            if (bnEngineCallBack != null){
                bnEngineCallBack.sdkPayCallBack(null);
            }
        }
    }

    private void pay(final HashMap<String, Object> data) {

        // The guard and the order built by getPayInfo run on the calling thread, so a bad level
        // reaches sdkPay's catch; the purchase itself runs later in the task posted to the main thread.
        if (mActivity == null){
            if (bnEngineCallBack != null){
                bnEngineCallBack.sdkPayCallBack(null);
            }
            return;
        }
        final PayOrderInfo orderInfo = getPayInfo(data);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                showLog("start sdk pay");
                BnQdSDK.getInstance().buy(mActivity, orderInfo, new ICallBack() {
                    @Override
                    public void result(int code, JSONObject jsonObject) {
                        try {
                            jsonObject.put("code", code);
                            if (bnEngineCallBack != null) {
                                bnEngineCallBack.sdkPayCallBack(jsonObject.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (bnEngineCallBack != null) {
                                bnEngineCallBack.sdkPayCallBack(null);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Each text field uses String.valueOf, so numbers become text: amount 6 gives "6". A key that
     * is absent leaves its field null.
     */
    private PayOrderInfo getPayInfo(HashMap<String, Object> data) {
        String cpOrderID = null;    //CP订单号
            if (data.containsKey("cp_order_id")) {
                cpOrderID = String.valueOf(data.get("cp_order_id"));
            }

        String roleID = null;    //角色ID
            if (data.containsKey("role_id")) {
                roleID = String.valueOf(data.get("role_id"));
            }

        String roleName = null;  //角色名称
            if (data.containsKey("role_name")) {
                roleName = String.valueOf(data.get("role_name"));
            }

        String serverID = null;  //服务器ID
            if (data.containsKey("server_id")) {
                serverID = String.valueOf(data.get("server_id"));
            }

        String serverName = null;//服务器名称
            if (data.containsKey("server_name")) {
                serverName = String.valueOf(data.get("server_name"));
            }

        String amount = null;    //商品金额
            if (data.containsKey("amount")) {
                amount = String.valueOf(data.get("amount"));
            }

        String productCount = null; //商品数量
            if (data.containsKey("product_count")) {
                productCount = String.valueOf(data.get("product_count"));
            }

        String productName = null; //商品名称
            if (data.containsKey("product_name")) {
                productName = String.valueOf(data.get("product_name"));
            }

        String productType = null; //商品类型
            if (data.containsKey("product_type")) {
                productType = String.valueOf(data.get("product_type"));
            }

        String productID = null; //商品ID
            if (data.containsKey("product_id")) {
                productID = String.valueOf(data.get("product_id"));
            }

        String desc = null; //商品描述
            if (data.containsKey("desc")) {
                desc = String.valueOf(data.get("desc"));
            }

        String rate = null; //兑换比例
        if (data.containsKey("rate")) {
            rate = String.valueOf(data.get("rate"));
        }

        // Levels are ints, with -1 meaning absent. The value is read as text and then parsed, so
        // both 10 and "10" give 10, and a non-numeric value throws NumberFormatException out of
        // this method, which sdkPay answers with a null pay reply.
        int roleLevel = -1; //角色等级
        if (data.containsKey("role_level")) {
            String level = String.valueOf(data.get("role_level"));
            roleLevel = Integer.parseInt(level);
        }


        int vipLevel = -1;
        if (data.containsKey("vip_level")) {
            String level = String.valueOf(data.get("vip_level"));
            vipLevel = Integer.parseInt(level);
        }

        PayOrderInfo orderInfo = new PayOrderInfo();
        orderInfo.setCpOrderID(cpOrderID);
        orderInfo.setRoleID(roleID);
        orderInfo.setRoleName(roleName);
        orderInfo.setRoleLevel(roleLevel);
        orderInfo.setVipLevel(vipLevel);
        orderInfo.setServerID(serverID);
        orderInfo.setServerName(serverName);
        orderInfo.setAmount(amount);
        orderInfo.setProductCount(productCount);
        orderInfo.setProductName(productName);
        orderInfo.setProductType(productType);
        orderInfo.setProductID(productID);
        orderInfo.setDesc(desc);
        orderInfo.setRate(rate);
        return orderInfo;
    }

    /**
     * Uses the same copy-every-key pattern as sdkPay, but the map goes to easyDownload unchanged,
     * with no field mapping.
     */
    public void sdkDownload(String data){
        try{
            JSONObject jsonObject = new JSONObject(data);
            final HashMap<String, Object> extra = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String k = iterator.next();
                Object v = jsonObject.get(k);
                extra.put(k, v);
            }
            download(extra);
        } catch (Exception e) {
            showLog("game call sdkDownload error");
            e.printStackTrace();
            if (bnEngineCallBack != null){
                bnEngineCallBack.sdkDownloadCallBack(null);
            }
        }
    }

    private void download(HashMap<String, Object> data) {

        // Without an Activity the engine gets a null download reply and the SDK is not called.
        if (mActivity == null){
            if (bnEngineCallBack != null){
                bnEngineCallBack.sdkDownloadCallBack(null);
            }
            return;
        }
        showLog("start sdk download");
        // The download request runs on the caller's thread, with no main-thread hop. Its result
        // comes back as the SDK's JSON plus code, or null.
        BnQdSDK.getInstance().easyDownload(mActivity, data, new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObject) {
                try {
                    jsonObject.put("code", code);
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkDownloadCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null){
                        bnEngineCallBack.sdkDownloadCallBack(null);
                    }
                }
            }
        });
    }


}
