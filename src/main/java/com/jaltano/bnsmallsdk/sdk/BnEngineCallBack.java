/*
 * One method per SDK feature, each taking a JSON string. None has a default body, so an
 * implementer must provide all fifteen, including setOnRepairListenerCallBack, whose name starts
 * with set rather than sdk.
 */
package com.jaltano.bnsmallsdk.sdk;

/**
 * 引擎实现这个接口，接收 BnEngineAdapter 的结果：SDK 的 JSON（含 code），出错时为 null
 */
public interface BnEngineCallBack {
    void sdkInitCallBack(String data);

    void sdkShareCallBack(String data);

    void sdkSetSelectHomeListener(String data);

    void sdkSaveDataCallBack(String data);

    void sdkGetDataCallBack(String data);

    void sdkForceUpDataCallBack(String data);

    void sdkGetSerivceGameDataCallBack(String data);

    void sdkNetworkStateCallBack(String data);

    void sdkGetServiceTimeCallBack(String data);

    void sdkOnOfflineListenerCallBack(String data);

    void sdkLoadingAdCallBack(String data);

    void sdkAdCallBack(String data);

    void setOnRepairListenerCallBack(String data);

    void sdkPayCallBack(String data);

    void sdkDownloadCallBack(String data);
}
