/*
 * Singleton entry point for games. It sends server work to MainModel, purchases to StoreBilling,
 * ads to AdNetwork, and keeps local data in SharedPreferences. applicationCreate must run first,
 * because context() reads the context stored in BnSmallManager. Each result goes to an ICallBack
 * as an int code and a JSONObject built by json(). Download and offline events are posted to the
 * main thread; other results arrive on whatever thread the underlying callback uses. Paid orders
 * are tracked locally: buy records them, sendProduct removes them, and init reports what is left
 * to the repair listener.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.OrderEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import adnetwork.AdNetwork;
import storebilling.StoreBilling;

/**
 * BN SDK 的唯一入口。每个 ICallBack 都收到一个非空的 JSONObject
 */
public class BnQdSDK {

    /** buy 的结果 */
    public static final int PAY_FAILED = 1;
    /**
     * Reported only after the server notify succeeds; a paid purchase whose notify fails reports
     * PAY_UNKNOWN instead.
     */
    public static final int PAY_SUCCESS = 2;
    public static final int PAY_CANCEL = 4;
    /**
     * The store charged the player but the server did not confirm, so the order stays in the local
     * paid-order store for repair.
     */
    public static final int PAY_UNKNOWN = 8;
    /** showAd 的结果，失败为 0 */
    public static final int AD_SHOW = 1;
    public static final int AD_CLOSE = 2;
    /**
     * An ad event other than shown, closed or rewarded is still passed on, with code 0.
     */
    public static final int AD_REWARD = 3;
    /** easyDownload 的结果，失败为 0 */
    public static final int DOWNLOAD_START = 1;
    public static final int DOWNLOAD_LOADING = 2;
    /**
     * Each event is posted to the main thread; a failure reports only its message and drops the
     * listener's error code.
     */
    public static final int DOWNLOAD_COMPLETE = 3;

    /**
     * Lets onRequestPermissionsResult ignore permission results that belong to other requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x5d1;

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private volatile static BnQdSDK _instance;

    public static BnQdSDK getInstance() {
        if (_instance == null) {
            synchronized (BnQdSDK.class) {
                if (_instance == null) {
                    _instance = new BnQdSDK();
                }
            }
        }
        return _instance;
    }

    /**
     * One model is shared by every server call this class makes.
     */
    private final MainModel mainModel = new MainModel();
    /**
     * Used by post() to move background callbacks onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps ad position id to its loaded unit. loadingAd adds an entry on LOADED and showAd removes
     * it, so each load allows one show. A second load for the same position replaces the earlier
     * unit.
     */
    private final Map<String, AdObtainV2Entity> loadedAds = new HashMap<>();
    /**
     * Only one permission request is pending at a time; a new request replaces a callback that has
     * not fired yet.
     */
    private ICallBack permissionCallBack;
    private OnRepairOrderListener repairListener;
    /**
     * The receiver and network callback are kept so they can be unregistered before a new one is
     * registered and again in onDestroy.
     */
    private BroadcastReceiver homeReceiver;
    private ConnectivityManager.NetworkCallback offlineCallback;

    /**
     * Arguments alternate key and value, and every key must be a String. A null value adds no key,
     * because org.json removes the mapping. Example: json("msg", "ok", "time", null) gives
     * {"msg":"ok"}. A JSONException is logged and the pairs put so far are returned.
     */
    private static JSONObject json(Object... keyValues) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                jsonObject.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private Context context() {
        return BnSmallManager.getInstance().getContext();
    }

    /**
     * 已支付未发货的订单，存在本地
     */
    private SharedPreferences orders() {
        // Keys are server order ids; each value is JSON text holding cp_oid and product_id.
        return context().getSharedPreferences("bn_paid_orders", Context.MODE_PRIVATE);
    }

    /**
     * Both managers must get the context here before any other method; context() and the device id
     * calls depend on it.
     */
    public void applicationCreate(Context context) {
        BnSmallManager.getInstance().init(context);
        DeviceInfoManager.getInstance().init(context);
    }

    /**
     * When every permission is already granted, including an empty list, code 1 comes back at once
     * with no system dialog. Otherwise only the missing permissions are requested, and the
     * callback waits for onRequestPermissionsResult.
     */
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack callBack) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callBack.result(1, json("msg", "权限已全部授予"));
            return;
        }
        permissionCallBack = callBack;
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallBack == null) {
            return;
        }
        // The pending callback is cleared before it is called, so it fires at most once per
        // request.
        ICallBack callBack = permissionCallBack;
        permissionCallBack = null;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // Only the first denied permission is named, and the others are not checked.
                callBack.result(0, json("msg", "权限被拒绝", "permission", permissions[i]));
                return;
            }
        }
        callBack.result(1, json("msg", "权限已全部授予"));
    }

    public void init(Activity activity, HashMap<String, Object> param, final ICallBack callBack) {
        // A missing gameVersion is stored as "", and the uid comes from the launching intent's
        // "uid" extra, which may be null.
        BnSmallManager.getInstance().setGameVersion(BnHttpHelper.valueOf(param.get("gameVersion")));
        BnSmallManager.getInstance().setUid(activity.getIntent().getStringExtra("uid"));
        mainModel.init(new MainModel.InitCallBack() {
            @Override
            public void result(int ret, String msg, InitEntity data) {
                // Success needs both ret 1 and a non-null entity; otherwise code 0 carries the
                // server message.
                if (ret == 1 && data != null) {
                    callBack.result(1, json("msg", msg, "uid", data.getUid(), "is_pad", data.getIs_pad(), "app_id", data.getApp_id()));
                } else {
                    callBack.result(0, json("msg", msg));
                }
                // The repair report comes after the init result, and only if a listener was set
                // before the result arrived.
                if (repairListener == null) {
                    return;
                }
                if (ret == 1) {
                    // Code 2 lists every stored paid order that sendProduct has not yet cleared; a
                    // failed init sends code 1 with an empty list.
                    repairListener.onRepair(2, "补单", paidOrders());
                } else {
                    repairListener.onRepair(1, msg, new ArrayList<BnRepairOrderEntity>());
                }
            }
        });
    }

    /**
     * Entries whose value does not parse as JSON are skipped, and missing fields become "" through
     * optString. The list follows the order of getAll, which is not defined.
     */
    private List<BnRepairOrderEntity> paidOrders() {
        List<BnRepairOrderEntity> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : orders().getAll().entrySet()) {
            JSONObject order;
            try {
                order = new JSONObject(String.valueOf(entry.getValue()));
            } catch (JSONException e) {
                continue;
            }
            list.add(new BnRepairOrderEntity(entry.getKey(), order.optString("cp_oid"), order.optString("product_id")));
        }
        return list;
    }

    public void setOnRepairListener(OnRepairOrderListener listener) {
        repairListener = listener;
    }

    /**
     * Steps run in this order: create a server order, buy in the store, save the paid order
     * locally, then notify the server. A failed order creation stops before any charge and reports
     * PAY_FAILED.
     */
    public void buy(final Activity activity, final PayOrderInfo payOrderInfo, final ICallBack callBack) {
        mainModel.requestOrderInfo("1", payOrderInfo, new MainModel.RequestOrderCallBack() {
            @Override
            public void result(int ret, String msg, final OrderEntity order) {
                if (ret != 1 || order == null) {
                    callBack.result(PAY_FAILED, json("msg", msg));
                    return;
                }
                final String bnOId = order.getOrder_id();
                final String cpOId = payOrderInfo.getCpOrderID();
                final String productId = payOrderInfo.getProductID();
                StoreBilling.purchase(activity, productId, bnOId, new StoreBilling.Listener() {
                    @Override
                    public void onResult(boolean paid, String token) {
                        if (!paid) {
                            // Any unpaid store result is reported as a cancel, together with both
                            // order ids.
                            callBack.result(PAY_CANCEL, json("msg", "支付取消", "pay_bn_oid", bnOId, "pay_cp_oid", cpOId));
                            return;
                        }
                        // Saved before the notify so that a paid order survives a failed notify;
                        // only sendProduct removes it.
                        orders().edit().putString(bnOId, json("cp_oid", cpOId, "product_id", productId).toString()).apply();
                        mainModel.sendNotifyUrl(order.getNotify_url(), token, productId, bnOId, new MainModel.SendNotifyCallBack() {
                            @Override
                            public void result(int ret, String msg) {
                                callBack.result(ret == 1 ? PAY_SUCCESS : PAY_UNKNOWN,
                                        json("msg", msg, "pay_bn_oid", bnOId, "pay_cp_oid", cpOId));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 道具已发货，补单不再报告这个订单
     */
    public void sendProduct(Activity activity, String orderId) {
        // Call this once the item has been granted; removing an id that is not stored changes
        // nothing.
        orders().edit().remove(orderId).apply();
    }

    public void saveGameData(String data, ICallBack callBack) {
        // One slot is overwritten on each save. Saving null removes it, so getGameData then
        // reports code 0. apply writes in the background, so code 1 comes back before the write
        // reaches disk.
        context().getSharedPreferences("bn_game_data", Context.MODE_PRIVATE).edit().putString("data", data).apply();
        callBack.result(1, json("msg", "保存成功"));
    }

    public void getGameData(ICallBack callBack) {
        String data = context().getSharedPreferences("bn_game_data", Context.MODE_PRIVATE).getString("data", null);
        try {
            // The stored text must be a JSON object. Example: "[1]" fails to parse and gives code
            // 0 with a parse-error message.
            callBack.result(data == null ? 0 : 1, data == null ? json("msg", "没有游戏数据") : json("msg", "成功", "data", new JSONObject(data)));
        } catch (JSONException e) {
            callBack.result(0, json("msg", "数据解析异常"));
        }
    }

    public void forceUpGameData(String eappId, String uid, String data, final ICallBack callBack) {
        mainModel.saveDataToService(eappId, uid, data, new MainModel.SaveCallBack() {
            @Override
            public void result(int ret, String msg) {
                // The server's ret is passed on unchanged as the callback code.
                callBack.result(ret, json("msg", msg));
            }
        });
    }

    public void getSerivceGameData(String eappId, String uid, final ICallBack callBack) {
        mainModel.getDataFromService(eappId, uid, false, new MainModel.PutCallBack() {
            @Override
            public void result(int ret, String msg, String data) {
                // When data is null the result has no "data" key.
                callBack.result(ret, json("msg", msg, "data", data));
            }
        });
    }

    public void sdkGetServiceTime(final ICallBack callBack) {
        mainModel.getServiceTime(new MainModel.GetServiceCallBack() {
            @Override
            public void result(int ret, String msg, ServiceTimeEntity data) {
                // When the entity is null the result has no "time" key.
                callBack.result(ret, json("msg", msg, "time", data == null ? null : data.getTime()));
            }
        });
    }

    public void easyDownload(Activity activity, HashMap<String, Object> param, final ICallBack callBack) {
        // A missing "url" entry is sent as "".
        mainModel.easyDownload(BnHttpHelper.valueOf(param.get("url")), new DownloadListener() {
            @Override
            public void start(long totalLength) {
                post(callBack, DOWNLOAD_START, json("total", totalLength));
            }

            @Override
            public void loading(int progress) {
                post(callBack, DOWNLOAD_LOADING, json("progress", progress));
            }

            @Override
            public void complete(String path) {
                post(callBack, DOWNLOAD_COMPLETE, json("path", path));
            }

            @Override
            public void fail(int code, String msg) {
                post(callBack, 0, json("msg", msg));
            }
        });
    }

    /**
     * The callback runs later on the main thread, never inside the current call.
     */
    private void post(final ICallBack callBack, final int code, final JSONObject jsonObject) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.result(code, jsonObject);
            }
        });
    }

    /**
     * Only the first unit the server returns is loaded. The callback fires for every AdNetwork
     * event, with code 1 only for LOADED.
     */
    public void loadingAd(final Activity activity, HashMap<String, Object> param, final ICallBack callBack) {
        final String adPosId = BnHttpHelper.valueOf(param.get("adpos_id"));
        mainModel.showAd(adPosId, new MainModel.ShowAdCallBack() {
            @Override
            public void result(int ret, String msg, List<AdObtainV2Entity> data) {
                if (ret != 1 || data == null || data.isEmpty()) {
                    callBack.result(0, json("msg", msg, "adpos_id", adPosId));
                    return;
                }
                final AdObtainV2Entity unit = data.get(0);
                AdNetwork.load(activity, unit.getUnit_id(), new AdNetwork.Listener() {
                    @Override
                    public void onEvent(String event, String msg) {
                        if (AdNetwork.LOADED.equals(event)) {
                            // Stored under the position id so that showAd can find the unit; this
                            // happens before the callback so a show started from it can find the
                            // unit.
                            loadedAds.put(adPosId, unit);
                        }
                        callBack.result(AdNetwork.LOADED.equals(event) ? 1 : 0, json("msg", msg, "adpos_id", adPosId,
                                "unit_id", unit.getUnit_id(), "type", unit.getType()));
                    }
                });
            }
        });
    }

    public void showAd(Activity activity, HashMap<String, Object> param, final ICallBack callBack) {
        final String adPosId = BnHttpHelper.valueOf(param.get("adpos_id"));
        // Removing before showing means a second showAd without a new load reports code 0 "not
        // loaded".
        AdObtainV2Entity unit = loadedAds.remove(adPosId);
        if (unit == null) {
            callBack.result(0, json("msg", "广告未加载", "adpos_id", adPosId));
            return;
        }
        AdNetwork.show(activity, unit.getUnit_id(), unit.getType(), new AdNetwork.Listener() {
            @Override
            public void onEvent(String event, String msg) {
                int code = 0;
                if (AdNetwork.SHOWN.equals(event)) {
                    code = AD_SHOW;
                } else if (AdNetwork.CLOSED.equals(event)) {
                    code = AD_CLOSE;
                } else if (AdNetwork.REWARDED.equals(event)) {
                    code = AD_REWARD;
                }
                callBack.result(code, json("msg", msg, "adpos_id", adPosId, "event", event));
            }
        });
    }

    /**
     * 事件上报：签名后发到服务器，extra 以 JSON 文本发送
     */
    public void uploadGame(HashMap<String, Object> eventData) {
        HashMap<String, Object> data = new HashMap<>();
        for (Map.Entry<String, Object> entry : eventData.entrySet()) {
            Object value = entry.getValue();
            data.put(entry.getKey(), value instanceof Map ? new JSONObject((Map<?, ?>) value).toString() : value);
        }
        data.put("uid", BnSmallManager.getInstance().getUid());
        data.put("app_id", BnSmallManager.getInstance().getAppId());
        data.put("time", TimeUtil.unixTimeString());
        // Computed before "sign" is added, so the signature never covers itself.
        data.put("sign", mainModel.getSign(data));
        // Two retries give up to three attempts, each with a 10-second timeout, and only success
        // is logged here.
        mainModel.getBnHttpBuilder().setRequestTime(2, true).setTime(10L).build()
                .doPost(Constant.URL_EVENT, data, new BnHttpCallBack<Object>() {
                    @Override
                    public void onSuccess(Object d, int ret, String msg) {
                        SmallLog.show("BnQdSDK", "uploadGame success");
                    }
                });
    }

    /**
     * Code 1 means the chooser opened, not that anything was shared; an exception from
     * startActivity gives code 0 with its message.
     */
    public void share(Activity activity, String extra, ICallBack callBack) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, extra);
        try {
            activity.startActivity(Intent.createChooser(send, "分享"));
            callBack.result(1, json("msg", "分享已打开"));
        } catch (Exception e) {
            callBack.result(0, json("msg", "无法分享：" + e.getMessage()));
        }
    }

    /**
     * @param strength 振幅 1-255，不是数字时用系统默认
     */
    public void shake(int time, String strength) {
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int amplitude;
            try {
                amplitude = Math.max(1, Math.min(255, Integer.parseInt(strength)));
            } catch (NumberFormatException e) {
                amplitude = VibrationEffect.DEFAULT_AMPLITUDE;
            }
            vibrator.vibrate(VibrationEffect.createOneShot(time, amplitude));
        } else {
            vibrator.vibrate(time);
        }
    }

    /**
     * 按下 Home 键时回调
     */
    public void setOnSelectHomeListener(final ICallBack callBack) {
        // Any earlier receiver is removed first, so at most one Home listener is active.
        unregisterHome();
        homeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The close-system-dialogs broadcast has other reasons too; only "homekey"
                // triggers the callback.
                if ("homekey".equals(intent.getStringExtra("reason"))) {
                    callBack.result(1, json("msg", "home"));
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // API 33 and newer take an explicit export flag when a receiver is registered at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context().registerReceiver(homeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context().registerReceiver(homeReceiver, filter);
        }
    }

    /**
     * 网络断开时回调
     */
    public void setOnOfflineListener(final ICallBack callBack) {
        // Any earlier network callback is removed first, so at most one is registered.
        unregisterOffline();
        offlineCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                // onLost fires for each network lost, so the active network is checked again.
                // Losing Wi-Fi while mobile data is still up reports nothing.
                NetworkInfo info = connectivity().getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    // Posted because NetworkCallback runs off the main thread.
                    post(callBack, 1, json("msg", "网络已断开"));
                }
            }
        };
        connectivity().registerNetworkCallback(new NetworkRequest.Builder().build(), offlineCallback);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Always reports code 1. The type is "wifi", "mobile", "other" for any other connected
     * transport, or "none".
     */
    public void sdkNetworkState(Activity activity, ICallBack callBack) {
        NetworkInfo info = connectivity().getActiveNetworkInfo();
        String type = "none";
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = "mobile";
            } else {
                type = "other";
            }
        }
        callBack.result(1, json("type", type));
    }

    public void openOutsideApp(Activity activity, String url) {
        // Opens the url in whatever app handles ACTION_VIEW for it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The dialog cannot be dismissed, so exactly one of the two buttons reports. Code 1 means the
     * player chose to exit, and the caller decides what happens next.
     */
    public void exit(Activity activity, final ICallBack callBack) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.result(1, json("msg", "退出"));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.result(0, json("msg", "取消"));
                    }
                })
                .show();
    }

    /**
     * Does nothing when no receiver is registered; the field is cleared so that repeated calls are
     * harmless.
     */
    private void unregisterHome() {
        if (homeReceiver != null) {
            context().unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }
    }

    /**
     * Same pattern as unregisterHome, for the network callback.
     */
    private void unregisterOffline() {
        if (offlineCallback != null) {
            connectivity().unregisterNetworkCallback(offlineCallback);
            offlineCallback = null;
        }
    }

    //-------------------------------------- 生命周期 --------------------------------------

    public void onCreate(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    /**
     * Releases both system registrations, so the Home and offline listeners must be set again for
     * a new activity.
     */
    public void onDestroy(Activity activity) {
        unregisterHome();
        unregisterOffline();
    }

    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }
}
