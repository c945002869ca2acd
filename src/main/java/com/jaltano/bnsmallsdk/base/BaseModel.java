/*
 * Base for the SDK's request models. It hands out HTTP builders, signs request parameters, and
 * turns result codes into messages that users can read.
 */
package com.jaltano.bnsmallsdk.base;

import com.galtetec.lrbasecompose.utils.HashUtils;
import com.jaltano.basecompose.network.BaseCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.Map;
import java.util.TreeMap;

public class BaseModel {

    public BnHttpHelper.Builder getBnHttpBuilder() {
        return new BnHttpHelper.Builder();
    }

    /**
     * 签名：参数按 key 排序，拼成 k1=v1&k2=v2，末尾接上 BN_APP_KEY，取 md5
     */
    public String getSign(Map<String, Object> data) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in natural String order, and the caller's map is left
        // unchanged. Example: {b=2, a=null} gives "a=&b=2" and then the app key. An empty map
        // hashes the app key alone.
        for (Map.Entry<String, Object> entry : new TreeMap<>(data).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(BnHttpHelper.valueOf(entry.getValue()));
        }
        return HashUtils.md5(sb.append(BnSmallManager.getInstance().getAppKey()).toString());
    }

    /**
     * Example: ret 500 with msg "x" gives "请求失败(500)：x". With a null or empty msg the part after
     * the colon is left out.
     */
    public static String getHttpErrorMsg(int ret, String msg) {
        if (ret == BaseCallBack.CODE_NETWORK_ERROR) {
            return "网络请求错误，请检查网络后重试";
        }
        if (ret == BaseCallBack.CODE_PARSE_ERROR) {
            return "数据解析异常";
        }
        return "请求失败(" + ret + ")" + (msg == null || msg.isEmpty() ? "" : "：" + msg);
    }
}
