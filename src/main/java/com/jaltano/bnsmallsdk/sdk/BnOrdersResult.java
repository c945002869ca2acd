/*
 * Mutable public-field holder for a code, a message and the repair orders that were found.
 */
package com.jaltano.bnsmallsdk.sdk;

import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;

import java.util.List;

/**
 * 补单结果，转成 JSON 交给引擎
 */
public class BnOrdersResult {
    public int code;
    public String msg;
    public List<BnRepairOrderEntity> datas;
}
