/*
 * Wraps OkHttp to send asynchronous form POSTs, query-string GETs and plain GET downloads, joining
 * relative paths onto one base URL shared by the whole process. A Builder sets the timeout and
 * retry count, and each instance builds and owns its own client. Every request goes through
 * enqueue, which sends the same request again after an I/O failure until the retry count is used
 * up. Any HTTP response, whatever its status, goes straight to the caller.
 */
package com.jaltano.basecompose.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp 的封装：相对路径按服务器地址（BN_SERVER）补全，绝对地址原样使用
 */
public class BnHttpHelper {

    /**
     * Shared by all instances and read by resolve each time a request is built, so a new base URL
     * applies to later requests only. A null base is stored as empty, and relative paths are then
     * sent as they are.
     */
    private static String sBaseUrl = "";

    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl == null ? "" : baseUrl;
    }

    private final OkHttpClient mClient;
    private final int mRetryTimes;

    private BnHttpHelper(Builder builder) {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(builder.time, TimeUnit.SECONDS)
                .readTimeout(builder.time, TimeUnit.SECONDS)
                .writeTimeout(builder.time, TimeUnit.SECONDS)
                .build();
        // Number of extra attempts after the first one. With retry false the count is 0;
        // requestTime 2 with retry true gives 3 attempts in all; a negative requestTime is clamped
        // to 0.
        mRetryTimes = builder.retry ? Math.max(builder.requestTime, 0) : 0;
    }

    public static class Builder {
        private int requestTime;
        private boolean retry;
        /**
         * Defaults to 10 seconds, which the constructor applies separately to the connect, read
         * and write timeouts.
         */
        private long time = 10L;

        /**
         * @param requestTime 连接失败后重新请求的次数，0 或负数不重试
         * @param retry       是否重试
         */
        public Builder setRequestTime(int requestTime, boolean retry) {
            this.requestTime = requestTime;
            this.retry = retry;
            return this;
        }

        /**
         * @param time 超时秒数
         */
        public Builder setTime(long time) {
            this.time = time;
            return this;
        }

        public BnHttpHelper build() {
            return new BnHttpHelper(this);
        }
    }

    /**
     * Every value is sent as text through valueOf, so a null value becomes an empty field. params
     * must not be null because it is iterated directly.
     */
    public void doPost(String url, HashMap<String, Object> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.add(entry.getKey(), valueOf(entry.getValue()));
        }
        enqueue(new Request.Builder().url(resolve(url)).post(body.build()).build(), callback, mRetryTimes);
    }

    public void doGet(String url, HashMap<String, Object> params, Callback callback) {
        // HttpUrl.get throws if the resolved string is not a valid http or https URL. The
        // parameters are added to any query the URL already has.
        HttpUrl.Builder httpUrl = HttpUrl.get(resolve(url)).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            httpUrl.addQueryParameter(entry.getKey(), valueOf(entry.getValue()));
        }
        enqueue(new Request.Builder().url(httpUrl.build()).get().build(), callback, mRetryTimes);
    }

    public void easyDownload(String url, Callback callback) {
        enqueue(new Request.Builder().url(resolve(url)).get().build(), callback, mRetryTimes);
    }

    /**
     * 签名和发送用同一个写法：null 当作空字符串
     */
    public static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * A relative path such as "v1/x" is appended to the base with no separator added, so the slash
     * must come from one side or the other. Only the lowercase scheme prefixes count as absolute.
     */
    private static String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return sBaseUrl + url;
    }

    /**
     * Each retry is started from the failure callback, so attempts run one after another and never
     * in parallel. Callbacks run on OkHttp's dispatcher thread, not the main thread.
     */
    private void enqueue(final Request request, final Callback callback, final int retryLeft) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retryLeft > 0) {
                    enqueue(request, callback, retryLeft - 1);
                } else {
                    // Only the call and exception of the last attempt reach the caller.
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx statuses also arrive here and are never retried. As OkHttp requires, the
                // caller must close the response.
                callback.onResponse(call, response);
            }
        });
    }
}
