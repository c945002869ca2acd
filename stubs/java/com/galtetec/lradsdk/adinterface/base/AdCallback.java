/*
 * Stand-in for LR's ad SDK (see LrAdApi): the callback it answers ad calls through.
 */
package com.galtetec.lradsdk.adinterface.base;

import org.json.JSONObject;

public interface AdCallback {
    void callback(int code, JSONObject jsonObject);
}
