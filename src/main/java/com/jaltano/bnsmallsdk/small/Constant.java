/*
 * Relative endpoint paths used by the SDK's server requests, kept as compile-time constants so
 * every caller shares one spelling of each route. Every path begins with a slash.
 */
package com.jaltano.bnsmallsdk.small;

/**
 * 服务器接口的路径，按 BN_SERVER 补全
 */
public class Constant {
    public static final String URL_INIT = "/sdk/init";
    public static final String URL_AD_V2 = "/sdk/ad/v2";
    public static final String URL_SAVE_SERIALIZE = "/sdk/serialize/save";
    public static final String URL_GET_SERIALIZE = "/sdk/serialize/get";
    public static final String URL_GET_SERVICETIME = "/sdk/time";
    public static final String URL_ORDER = "/sdk/order";
    public static final String URL_PRODUCT_LIST = "/sdk/product/list";
    public static final String URL_USER_RECORD = "/sdk/user/record";
    public static final String URL_EVENT = "/sdk/event";
}
