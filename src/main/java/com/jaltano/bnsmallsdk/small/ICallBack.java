/*
 * Single-method result callback taking a status code and a JSON payload, which callers may pass as
 * null.
 */
package com.jaltano.bnsmallsdk.small;

import org.json.JSONObject;

public interface ICallBack {
    void result(int code, JSONObject jsonObject);
}
