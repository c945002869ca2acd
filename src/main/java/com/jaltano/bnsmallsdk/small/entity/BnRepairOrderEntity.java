/*
 * Immutable value for one order in the repair flow. bnOId, cpOId and productId are final, set only
 * by the constructor and returned unchecked, so nulls pass through unchanged.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 已支付未发货的订单
 */
public class BnRepairOrderEntity {
    private final String bnOId;
    private final String cpOId;
    private final String productId;

    public BnRepairOrderEntity(String bnOId, String cpOId, String productId) {
        this.bnOId = bnOId;
        this.cpOId = cpOId;
        this.productId = productId;
    }

    public String getBnOId() {
        return bnOId;
    }

    public String getCpOId() {
        return cpOId;
    }

    public String getProductId() {
        return productId;
    }
}
