/*
 * Eagerly created singleton, so getInstance needs no locking. getOaid always yields an empty
 * string, which callers must treat as no identifier.
 */
package com.jaltano.bnsmallsdk.utils;

/**
 * OAID 由厂商的移动安全联盟服务提供，本构建没有接入该服务，OAID 为空字符串
 */
public class BnMiitHelper {

    private static final BnMiitHelper _instance = new BnMiitHelper();

    public static BnMiitHelper getInstance() {
        return _instance;
    }

    public String getOaid() {
        return "";
    }
}
