/*
 * Builds signed request maps for the SDK's backend calls and reports each outcome through a small
 * callback interface for that call. The calls cover startup init, ad slot data, cloud save upload
 * and fetch, server time, order creation, the product list, subscription records and purchase
 * notification. Each request method reads shared identity values from the BnSmallManager and
 * DeviceInfoManager singletons, signs the finished map with getSign and only then adds the sign.
 * Most methods fold the BnHttpCallBack response into ret 1 for success or 0 for failure.
 * easyDownload and getFile form a separate path that streams a URL into a cache file named by the
 * URL's MD5.
 */
package com.jaltano.bnsmallsdk.small;

import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BaseCallBack;
import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.galtetec.lrbasecompose.utils.HashUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.entity.ProductInfo;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.OrderEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class MainModel extends BaseModel {

    /**
     * Receives the init outcome. ret is 1 when the request succeeded and 0 for a local validation
     * failure or a request error; data is null when validation stopped the call.
     */
    public interface InitCallBack {
        void result(int ret, String msg, InitEntity data);
    }

    /**
     * Checks uid, app id and channel in that order. The first empty one ends the call with ret 0
     * and a localized tip, so no request is sent unless all three are present.
     */
    public void init(final MainModel.InitCallBack initCallBack) {

        SmallLog.show("MainModel", "start to get init data");

        String uid = BnSmallManager.getInstance().getUid();
        SmallLog.show("MainModel", "the uid is " + uid);
        if (TextUtils.isEmpty(uid)) {
            initCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }

        String app_id = BnSmallManager.getInstance().getAppId();
        SmallLog.show("MainModel", "the appId is " + app_id);
        if (TextUtils.isEmpty(app_id)) {
            initCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }


        // The channel is required here and is sent under the key ld.
        String junhaiChannel = BnSmallManager.getInstance().getJunhaiChannel();
        SmallLog.show("MainModel", "the junhaiChannel is " + junhaiChannel);
        if (TextUtils.isEmpty(junhaiChannel)) {
            initCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_channel), null);
            return;
        }


        // Every key must be in the map before getSign runs, because anything added after signing
        // is not covered by the signature.
        HashMap<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        data.put("app_id", app_id);
        data.put("os", DeviceInfoManager.getInstance().getOS());
        data.put("imei", DeviceInfoManager.getInstance().getIMEI());
        data.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        data.put("gv", BnSmallManager.getInstance().getGameVersion());
        data.put("model", DeviceInfoManager.getInstance().getDeviceName());
        data.put("ld", junhaiChannel);
        data.put("time", TimeUtil.unixTimeString());
        data.put("osv", Build.VERSION.RELEASE);
        data.put("sdkv", BnSmallManager.getInstance().getSdkVersion());
        data.put("ad_id", BnSmallManager.getInstance().getAdid());
        data.put("sa_gr", BnSmallManager.getInstance().sgVersion);
        data.put("ua", BnSmallManager.getInstance().getUseragent());
        data.put("and_id", DeviceInfoManager.getInstance().getAndroidID());
        // The oaid field is sent only when the SDK type is not 2, so for type 2 the signed map has
        // no oaid key at all.
        if (BnSmallManager.getInstance().getSdkType() != 2) {
            data.put("oaid", BnMiitHelper.getInstance().getOaid());
        }

        // The signature is computed over the map before "sign" itself is inserted, which keeps the
        // sign value out of its own input.
        String sign = getSign(data);

        data.put("sign", sign);


        // Posts to the init endpoint with the builder settings shared by most calls in this class;
        // setTime gets 10 here.
        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build()
                .doPost(Constant.URL_INIT, data,
                        new BnHttpCallBack<InitEntity>() {
                            // A success response is always reported as ret 1; the server ret is
                            // only logged.
                            @Override
                            public void onSuccess(InitEntity d, int ret, String msg) {
                                SmallLog.show("MainModel", "request init result success " + ret);
                                if (initCallBack != null) {
                                    initCallBack.result(1, msg, d);
                                }
                            }

                            // super.onError runs first so the base handling still happens. The
                            // caller then gets ret 0 and a message built by getHttpErrorMsg from
                            // the code and the server text.
                            @Override
                            public void onError(InitEntity d, int ret, String msg) {
                                super.onError(d, ret, msg);
                                SmallLog.show("MainModel", "request init result error " + ret);
                                if (initCallBack != null) {
                                    initCallBack.result(0, BaseModel.getHttpErrorMsg(ret, msg), d);
                                }
                            }
                        });
    }

    /**
     * Receives the ad list for one slot. On success ret is 1; on a request error ret is the code
     * handed to onError.
     */
    public interface ShowAdCallBack {
        void result(int ret, String msg, List<AdObtainV2Entity> data);
    }

    /**
     * 获取广告位的广告数据
     */
    public void showAd(String adPosId, final MainModel.ShowAdCallBack showAdCallBack) {
        // Validates uid, app id and adPosId in turn before building anything. An empty slot id
        // ends the call with ret 0 and no request.
        SmallLog.show("MainModel", "get show AD data start");

        String uid = BnSmallManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            SmallLog.show("MainModel", "the uid is " + uid);
            showAdCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }

        String app_id = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(app_id)) {
            SmallLog.show("MainModel", "the appId is " + app_id);
            showAdCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }

        if (TextUtils.isEmpty(adPosId)) {
            SmallLog.show("MainModel", "the adpos_id is " + adPosId);
            showAdCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_channel), null);
            return;
        }
        // Unlike init, this map carries no channel, imei or user agent fields; the slot id goes
        // out as adpos_id and is signed with the rest.
        HashMap<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        data.put("app_id", app_id);
        data.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        data.put("os", DeviceInfoManager.getInstance().getOS());
        data.put("osv", Build.VERSION.RELEASE);
        data.put("sdkv", BnSmallManager.getInstance().getSdkVersion());
        data.put("gv", BnSmallManager.getInstance().getGameVersion());
        data.put("model", DeviceInfoManager.getInstance().getDeviceName());
        data.put("adpos_id", adPosId);
        data.put("time", TimeUtil.unixTimeString());
        if (BnSmallManager.getInstance().getSdkType() != 2) {
            data.put("oaid", BnMiitHelper.getInstance().getOaid());
        }
        String sign = getSign(data);
        data.put("sign", sign);

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build()
                .doPost(Constant.URL_AD_V2, data,
                        new BnHttpCallBack<List<AdObtainV2Entity>>() {
                            @Override
                            public void onSuccess(List<AdObtainV2Entity> d, int ret, String msg) {
                                if (showAdCallBack != null) {
                                    showAdCallBack.result(1, msg, d);
                                }
                            }

                            // ret and msg are forwarded exactly as received, not mapped to 0 or
                            // passed through getHttpErrorMsg, so callers see the raw error code.
                            @Override
                            public void onError(List<AdObtainV2Entity> d, int ret, String msg) {
                                super.onError(d, ret, msg);
                                if (showAdCallBack != null) {
                                    showAdCallBack.result(ret, msg, d);
                                }
                            }
                        });
    }

    /**
     * ret is 1 only when the server answered with ret 1; every other outcome, local or remote, is
     * reported as 0.
     */
    public interface SaveCallBack {
        void result(int ret, String msg);
    }

    /**
     * 联运序列化存档
     */
    public void saveDataToService(String eappId, String uid, String data, final MainModel.SaveCallBack saveCallBack) {
        // With no callback there is nothing to report to, so the method returns before validating
        // or sending anything.
        if (saveCallBack == null) {
            return;
        }
        // An empty uid argument falls back to the manager's uid, and the call fails with ret 0
        // only if both are empty. Example: saveDataToService(e, "", d, cb) sends the current
        // manager uid.
        if (TextUtils.isEmpty(uid)) {

            String userId = BnSmallManager.getInstance().getUid();
            if (TextUtils.isEmpty(userId)) {
                SmallLog.show("MainModel", "the uid is " + uid);
                saveCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid));
                return;
            }
            uid = userId;
        }

        String app_id = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(app_id)) {
            SmallLog.show("MainModel", "the appId is " + app_id);
            saveCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid));
            return;
        }

        // Empty save data is refused locally, so the server never receives a blank save.
        if (TextUtils.isEmpty(data)) {
            SmallLog.show("MainModel", "the data is null");
            saveCallBack.result(0, UIManager.getText(BnR.string.bn_tips_data_null));
            return;
        }

        // eappId goes into the signed map without an emptiness check, so it is sent and signed as
        // given.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("eapp_id", eappId);
        params.put("app_id", app_id);
        params.put("data", data);
        params.put("time", TimeUtil.unixTimeString());

        String sign = getSign(params);
        params.put("sign", sign);

        // The save and fetch requests pass 30 to setTime, where the other calls pass 10.
        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(30L)
                .build()
                .doPost(Constant.URL_SAVE_SERIALIZE, params,
                        new BnHttpCallBack<Object>() {
                            // A delivered response can still carry a failing ret; any value other
                            // than 1 is reported as 0 with the server message.
                            @Override
                            public void onSuccess(Object d, int ret, String msg) {
                                if (ret == 1) {
                                    saveCallBack.result(ret, msg);
                                } else {
                                    saveCallBack.result(0, msg);
                                }
                            }

                            @Override
                            public void onError(Object d, int ret, String msg) {
                                super.onError(d, ret, msg);
                                saveCallBack.result(0, BaseModel.getHttpErrorMsg(ret, msg));
                            }
                        });

    }

    /**
     * Receives a fetched save. data holds the stored string on success and may still hold whatever
     * the server returned when ret is 0.
     */
    public interface PutCallBack {
        void result(int ret, String msg, String data);
    }

    /**
     * 获取联运序列化存档
     */
    public void getDataFromService(String eappId, String uid, boolean isDebug, final MainModel.PutCallBack putCallBack) {
        // Returns silently without a callback, then resolves the uid the same way as
        // saveDataToService, falling back to the manager's uid when the argument is empty.
        if (putCallBack == null) {
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            String userId = BnSmallManager.getInstance().getUid();
            if (TextUtils.isEmpty(userId)) {
                SmallLog.show("MainModel", "the uid is " + uid);
                putCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
                return;
            }
            uid = userId;
        }

        String app_id = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(app_id)) {
            SmallLog.show("MainModel", "the appId is " + app_id);
            putCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }

        // The first argument of setRequestTime is 2 normally and -2 when isDebug is true; this is
        // the only call in the class that varies it.
        int request_type = 2;
        if (isDebug) {
            request_type = -2;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("eapp_id", eappId);
        params.put("app_id", app_id);
        params.put("time", TimeUtil.unixTimeString());
        String sign = getSign(params);
        params.put("sign", sign);

        // Uses doGet, unlike the save call's doPost, with the same signed fields minus data.
        getBnHttpBuilder()
                .setRequestTime(request_type, true)
                .setTime(30L)
                .build()
                .doGet(Constant.URL_GET_SERIALIZE, params,
                        new BnHttpCallBack<String>() {
                            // Success needs both ret 1 and a non-empty string. Example: ret 1 with
                            // an empty body is reported as ret 0, so callers can read ret 1 as
                            // meaning a save exists.
                            @Override
                            public void onSuccess(String saveData, int ret, String msg) {
                                if (ret == 1 && !TextUtils.isEmpty(saveData)) {
                                    putCallBack.result(ret, msg, saveData);
                                } else {
                                    putCallBack.result(0, msg, saveData);
                                }
                            }

                            @Override
                            public void onError(String d, int ret, String msg) {
                                super.onError(d, ret, msg);
                                putCallBack.result(0, BaseModel.getHttpErrorMsg(ret, msg), null);
                            }
                        });
    }

    /**
     * Receives server time; ret is 1 only when the server's own ret was 1.
     */
    public interface GetServiceCallBack {
        void result(int ret, String msg, ServiceTimeEntity data);
    }
    /**
     * 获取服务器时间
     */
    public void getServiceTime(final MainModel.GetServiceCallBack getServiceCallBack) {


        // Only the app id is required here; uid is neither checked nor sent.
        String app_id = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(app_id)) {
            SmallLog.show("MainModel", "the appId is " + app_id);
            getServiceCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }



        HashMap<String, Object> data = new HashMap<>();
        data.put("app_id", app_id);
        data.put("time", TimeUtil.unixTimeString());
        data.put("sa_gr", BnSmallManager.getInstance().sgVersion);
        String sign = getSign(data);
        data.put("sign", sign);

        // This call skips setRequestTime, so the builder keeps whatever default it has for that
        // setting.
        getBnHttpBuilder()
                .setTime(10L)
                .build()
                .doGet(Constant.URL_GET_SERVICETIME, data,
                        new BnHttpCallBack<ServiceTimeEntity>() {
                            // A delivered response with a ret other than 1 is reported as 0, but
                            // the parsed entity is still passed along.
                            @Override
                            public void onSuccess(ServiceTimeEntity d, int ret, String msg) {
                                if (ret == 1) {
                                    if (getServiceCallBack != null) {
                                        getServiceCallBack.result(ret, msg, d);
                                    }
                                } else {
                                    if (getServiceCallBack != null) {
                                        getServiceCallBack.result(0, msg, d);
                                    }
                                }
                            }

                            @Override
                            public void onError(ServiceTimeEntity d, int ret, String msg) {
                                super.onError(d, ret, msg);
                                if (getServiceCallBack != null) {
                                    getServiceCallBack.result(0, BaseModel.getHttpErrorMsg(ret, msg), null);
                                }
                            }
                        });
    }

    /**
     * Receives the created order: ret 1 on success and 0 on request error, with the entity from
     * the HTTP callback in both cases.
     */
    public interface RequestOrderCallBack {
        void result(int ret, String msg, OrderEntity data);
    }

    /**
     * 请求下订单
     */
    public void requestOrderInfo(String payType, PayOrderInfo pi, RequestOrderCallBack callBack) {
        // Builds the order request directly from the manager and from pi with no local validation.
        // pi must be non-null, and empty ids reach the server unchanged.
        SmallLog.showText("MainModel", "start requestOrderInfo");

        HashMap<String, Object> data = new HashMap<>();
        data.put("uid", BnSmallManager.getInstance().getUid());
        data.put("app_id", BnSmallManager.getInstance().getAppId());
        data.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        data.put("os", DeviceInfoManager.getInstance().getOS());
        data.put("osv", Build.VERSION.RELEASE);
        data.put("sdkv", BnSmallManager.getInstance().getSdkVersion());
        data.put("gv", BnSmallManager.getInstance().getGameVersion());
        data.put("model", DeviceInfoManager.getInstance().getDeviceName());
        data.put("server", pi.getServerID());
        data.put("cp_trade_sn", pi.getCpOrderID());
        data.put("notify_url", pi.getNotifyUrl());
        data.put("ld", BnSmallManager.getInstance().getJunhaiChannel());
        // payType comes from the caller, while every product, price and role field is read from
        // pi.
        data.put("pay_type", payType);
        data.put("commodity_id", pi.getProductID());
        data.put("commodity", pi.getProductName());
        data.put("money", pi.getAmount());
        data.put("role_id", pi.getRoleID());
        data.put("role_name", pi.getRoleName());
        data.put("imei", DeviceInfoManager.getInstance().getIMEI());
        // The timestamp goes in last but still before signing, so it is covered by the signature
        // like every other field.
        data.put("time", TimeUtil.unixTimeString());

        String sign = getSign(data);
        data.put("sign", sign);

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build()
                .doPost(Constant.URL_ORDER, data, new BnHttpCallBack<OrderEntity>() {
                    @Override
                    public void onSuccess(OrderEntity d, int ret, String msg) {
                        SmallLog.showText("MainModel", "request requestOrderInfo success");
                        if (callBack != null) {
                            callBack.result(1, msg, d);
                        }
                    }

                    @Override
                    public void onError(OrderEntity d, int ret, String msg) {
                        super.onError(d, ret, msg);
                        SmallLog.showText("MainModel", "request requestOrderInfo fail , code : " + ret + " , msg : " + msg);

                        if (callBack != null) {
                            callBack.result(0, BaseModel.getHttpErrorMsg(ret, msg), d);
                        }
                    }
                });

    }

    /**
     * Receives the product list: ret 1 on success and 0 on request error.
     */
    public interface ProductListCallBack {
        void result(int ret, String msg, ProductInfo data);
    }

    /***
     * 请求商品列表
     */
    public void getProductList(ProductListCallBack callBack) {
        // Signs a small map of version, user, app, channel and OS fields and posts it to the
        // product list endpoint.
        SmallLog.showText("MainModel", "start getProductList");

        HashMap<String, Object> data = new HashMap<>();
        data.put("gv", BnSmallManager.getInstance().getGameVersion());
        data.put("uid", BnSmallManager.getInstance().getUid());
        data.put("sdkv", BnSmallManager.getInstance().getSdkVersion());
        data.put("time", TimeUtil.unixTimeString());
        data.put("app_id", BnSmallManager.getInstance().getAppId());
        data.put("ld", BnSmallManager.getInstance().getJunhaiChannel());
        data.put("os", DeviceInfoManager.getInstance().getOS());

        String sign = getSign(data);
        data.put("sign", sign);

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build()
                .doPost(Constant.URL_PRODUCT_LIST, data, new BnHttpCallBack<ProductInfo>() {
                    // The parsed list is stored in the ProductInfo singleton before the callback
                    // runs. Code that reads ProductInfo.getInstance() from inside the callback
                    // therefore already sees the new data.
                    @Override
                    public void onSuccess(ProductInfo d, int ret, String msg) {
                        SmallLog.showText("MainModel", "request getProductList success");
                        ProductInfo.getInstance().setProductInfo(d);
                        if (callBack != null) {
                            callBack.result(1, msg, d);
                        }
                    }

                    @Override
                    public void onError(ProductInfo d, int ret, String msg) {
                        super.onError(d, ret, msg);
                        SmallLog.showText("MainModel", "request getProductList fail , code : " + ret + " , msg : " + msg);
                        if (callBack != null) {
                            callBack.result(0, BaseModel.getHttpErrorMsg(ret, msg), d);
                        }
                    }
                });
    }

    /**
     * Receives the subscription record as a JSONObject. data is never null here, because every
     * failure path passes an empty object.
     */
    public interface GetUserRecordInfoCallBack {
        void result(int ret, String msg, JSONObject data);
    }

    /**
     * 获取用户订阅信息
     */
    public void getUserRecordInfo(GetUserRecordInfoCallBack getUserRecordInfoCallBack) {
        // Only uid and app id are signed and sent; unlike the other calls, no time field is added.
        SmallLog.showText("MainModel", "start getUserRecordInfo");

        HashMap<String, Object> data = new HashMap<>();
        data.put("uid", BnSmallManager.getInstance().getUid());
        data.put("app_id", BnSmallManager.getInstance().getAppId());

        String sign = getSign(data);
        data.put("sign", sign);

        // Uses a plain BaseCallBack whose results all come from onError and onResponse. onResponse
        // reads and parses the raw body itself.
        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build()
                .doGet(Constant.URL_USER_RECORD, data, new BaseCallBack() {
                    @Override
                    public void onSuccess(Object d, int ret, String msg) {

                    }

                    // Failures are reposted to the main looper, so the callback runs on the UI
                    // thread just as it does on the response path.
                    @Override
                    public void onError(Object d, int ret, final String msg) {

                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                getUserRecordInfoCallBack.result(0, msg, new JSONObject());
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read into a string before posting. OkHttp lets a body be
                        // consumed only once, so only the string is carried into the Runnable.
                        final String data = response.body().string();

                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    // Missing fields default to ret 0 and a fixed failure message,
                                    // so a body without ret counts as a failure.
                                    int ret = jsonObject.optInt("ret", 0);
                                    String msg = jsonObject.optString("msg", "获取订阅信息失败");
                                    if (ret == 1) {
                                        SmallLog.showText("MainModel", "getUserRecordInfo success , data : " + jsonObject);
                                        // With ret 1, the "content" object is passed on, or an
                                        // empty object when content is absent or not an object.
                                        // Example: {"ret":1,"msg":"ok"} yields ret 1 with {}.
                                        JSONObject content = jsonObject.optJSONObject("content");
                                        if (content != null) {
                                            getUserRecordInfoCallBack.result(1, msg, content);

                                        } else {
                                            getUserRecordInfoCallBack.result(1, msg, new JSONObject());
                                        }

                                    } else {
                                        getUserRecordInfoCallBack.result(0, msg, new JSONObject());
                                    }
                                } catch (Exception e) {
                                    // Any parse error, such as a body that is not JSON, ends as
                                    // ret 0 with a fixed message and an empty object.
                                    e.printStackTrace();
                                    getUserRecordInfoCallBack.result(0, "数据解析异常", new JSONObject());
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Receives the notify outcome as 1 for success or 0 for a request error.
     */
    public interface SendNotifyCallBack {
        void result(int ret, String msg);
    }

    /**
     * 向通知地址发送订阅购买信息
     */
    public void sendNotifyUrl(String notifyUrl, String token, String productId, String orderId, SendNotifyCallBack sendNotifyCallBack) {
        // Posts the purchase token, product, order and the app's package name to the
        // caller-supplied notifyUrl rather than a fixed endpoint. The map is signed like the other
        // requests.
        SmallLog.showText("MainModel", "start sendNotifyUrl");

        // The package name comes from the application context of the manager's stored context, so
        // that context must be set before this runs.
        String packageName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();

        HashMap<String, Object> data = new HashMap<>();
        data.put("token", token);
        data.put("packageName", packageName);
        data.put("productId", productId);
        data.put("orderId", orderId);
        data.put("app_id", BnSmallManager.getInstance().getAppId());

        String sign = getSign(data);
        data.put("sign", sign);

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build()
                .doPost(notifyUrl, data, new BnHttpCallBack<String>() {
                    // Any success response maps to ret 1; the server's ret is not inspected here.
                    @Override
                    public void onSuccess(String d, int ret, String msg) {
                        SmallLog.showText("MainModel", "request sendNotifyUrl success");
                        if (sendNotifyCallBack != null) {
                            sendNotifyCallBack.result(1, msg);
                        }
                    }

                    @Override
                    public void onError(String d, int ret, String msg) {
                        super.onError(d, ret, msg);
                        SmallLog.showText("MainModel", "request sendNotifyUrl fail , code : " + ret + " , msg : " + msg);
                        if (sendNotifyCallBack != null) {
                            sendNotifyCallBack.result(0, BaseModel.getHttpErrorMsg(ret, msg));
                        }
                    }
                });
    }


    /**
     * Downloads url into the file from getFile and reports start, whole-percent progress,
     * completion with the absolute path, or failure through listener. Every listener call is
     * guarded, so listener may be null. A fresh BnHttpHelper is used instead of getBnHttpBuilder.
     */
    public void easyDownload(String url, final DownloadListener listener) {
        new BnHttpHelper.Builder().build().easyDownload(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports code 0 with the exception message appended.
                if (listener != null) {
                    listener.fail(0, "网络请求错误，" + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream out = null;
                long totalLength;
                File file;
                int progress = 0;
                try {
                    // contentLength is taken from the response and serves both for the cache check
                    // and as the divisor for progress.
                    totalLength = response.body().contentLength();
                    file = getFile(url);
                    // An existing file of exactly the expected length is treated as already
                    // downloaded. Any other length means a partial or stale file, which is deleted
                    // so the write below starts fresh.
                    if (file != null && file.exists()) {
                        if (file.length() == totalLength) {
                            // without a listener the file is downloaded again
                            if (listener != null) {
                                listener.complete(String.valueOf(file.getAbsoluteFile()));
                                response.close();
                                return;
                            }
                        } else {
                            file.delete();
                        }
                    }
                    // start receives the total length before any bytes are written.
                    if (listener != null) {
                        listener.start(totalLength);
                    }

                    is = response.body().byteStream();

                    // FileOutputStream truncates, so the file is always rewritten from its first
                    // byte.
                    out = new FileOutputStream(file);

                    long sum = 0;
                    // Copies in 2048-byte chunks and reports progress only when the whole
                    // percentage changes. Example: with totalLength 5000, the first chunk gives
                    // 2048/5000*100 = 40.96, cast to 40, and the second gives 4096/5000*100 =
                    // 81.92, cast to 81.
                    while ((len = is.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        sum += len;
                        int currentProgress = (int) (sum * 1.0f / totalLength * 100);
                        // An unknown length (-1) gives no progress to report.
                        if (totalLength > 0 && progress != currentProgress) {
                            progress = currentProgress;
                            if (listener != null) {
                                listener.loading(progress);
                            }
                        }
                    }
                    // complete fires only after the whole stream is written and flushed.
                    out.flush();
                    if (listener != null) {
                        listener.complete(String.valueOf(file.getAbsoluteFile()));
                    }

                } catch (Throwable throwable) {
                    // Any Throwable during the check or copy, including a failed stream or file
                    // open, reports code 0 with a fixed message.
                    throwable.printStackTrace();
                    if (listener != null) {
                        listener.fail(0, "下载失败");
                    }
                } finally {
                    // Both streams are closed on every path. On the early return for a cached file
                    // neither was opened, so both are still null and are skipped; the response was
                    // closed there instead.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


    }

    /**
     * Maps a URL to a file named by its MD5 in the app's external "update" directory, so the same
     * URL always lands on the same file. Returns null when that directory is unavailable, the key
     * is empty or the hash is empty.
     */
    private File getFile(String key) {
        File cacheDir = BnSmallManager.getInstance().getContext().getExternalFilesDir("update");
        if (cacheDir != null && !TextUtils.isEmpty(key)) {
            String cachePath = cacheDir.getPath();
            String md5 = HashUtils.md5(key);
            if (!TextUtils.isEmpty(md5)) {
                return new File(cachePath, md5);
            }
        }
        return null;
    }

}
