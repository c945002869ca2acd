/*
 * Base for okhttp callbacks that turns a transport failure into onError with CODE_NETWORK_ERROR
 * and the exception's message. Subclasses supply onSuccess and okhttp's onResponse, and onError
 * only logs unless it is overridden.
 */
package com.jaltano.basecompose.network;

import com.jaltano.basecompose.utils.SmallLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * okhttp 回调的基类：结果分成 onSuccess 和 onError
 */
public abstract class BaseCallBack<T> implements Callback {

    /**
     * 请求没有发出去或者没有收到回应
     */
    public static final int CODE_NETWORK_ERROR = -1;
    /**
     * 回应读不出来或者解析不了
     */
    public static final int CODE_PARSE_ERROR = -2;

    public abstract void onSuccess(T d, int ret, String msg);

    public void onError(T d, int ret, String msg) {
        SmallLog.show("BaseCallBack", "request error , code : " + ret + " , msg : " + msg);
    }

    /**
     * Calls onError on okhttp's callback thread with d null, because this base does not switch
     * threads.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        onError(null, CODE_NETWORK_ERROR, e.getMessage());
    }
}
