/*
 * Turns an okhttp response into a single typed call on the main thread. onResponse rejects a
 * non-2xx status with its HTTP code; otherwise it parses the body as a JSON object, reads ret (0
 * when absent) and msg (empty when absent or null), and converts content to T. deliver then posts
 * the outcome to the main Looper, and any exception while reading or parsing becomes
 * CODE_PARSE_ERROR.
 */
package com.jaltano.basecompose.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 解析 {"ret","msg","content"}，content 用 Gson 转成 T；在主线程上回调：
 * ret 大于 0 走 onSuccess，否则、请求失败或回应读不出来都走 onError
 */
public abstract class BnHttpCallBack<T> extends BaseCallBack<T> {

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(false, null, CODE_NETWORK_ERROR, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        T d;
        int ret;
        String msg;
        // try-with-resources closes the body on every path, including the early return.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                deliver(false, null, response.code(), response.message());
                return;
            }
            JsonObject root = JsonParser.parseString(body.string()).getAsJsonObject();
            ret = root.has("ret") ? root.get("ret").getAsInt() : 0;
            msg = root.has("msg") && !root.get("msg").isJsonNull() ? root.get("msg").getAsString() : "";
            d = parse(root.get("content"));
        } catch (Exception e) {
            deliver(false, null, CODE_PARSE_ERROR, e.getMessage());
            return;
        }
        // A ret of 0, a missing ret or a negative ret goes to onError with content still parsed;
        // for example, {"ret":1} succeeds with d null.
        deliver(ret > 0, d, ret, msg);
    }

    @SuppressWarnings("unchecked")
    private T parse(JsonElement content) {
        if (content == null || content.isJsonNull()) {
            return null;
        }
        // T is read from the direct superclass's type argument, so the callback must be written as
        // new BnHttpCallBack<Foo>(){...}; otherwise this cast or Gson throws, and the response is
        // reported as CODE_PARSE_ERROR.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // For String, a primitive gives its own text and an object or array gives its raw JSON, so
        // {"a":1} becomes the string {"a":1}.
        if (type == String.class) {
            return (T) (content.isJsonPrimitive() ? content.getAsString() : content.toString());
        }
        return new Gson().fromJson(content, type);
    }

    private void deliver(final boolean success, final T d, final int ret, final String msg) {
        // A new main-looper Handler is created for each delivery, so callbacks never run on
        // okhttp's thread and always run after onResponse has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    onSuccess(d, ret, msg);
                } else {
                    onError(d, ret, msg);
                }
            }
        });
    }
}
