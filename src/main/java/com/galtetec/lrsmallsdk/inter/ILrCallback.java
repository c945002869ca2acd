/*
 * A single result callback that carries an int code and a JSONObject payload.
 */
package com.galtetec.lrsmallsdk.inter;

import org.json.JSONObject;

public interface ILrCallback {
    void callback(int code, JSONObject jsonObject);
}
