/*
 * Read-only holder for an order reply. order_id, cp_trade_sn and notify_url have only getters, so
 * they stay null unless populated reflectively.
 */
package com.jaltano.bnsmallsdk.small.entity;

public class OrderEntity {
    /**
     * 服务器生成的订单号
     */
    private String order_id;
    private String cp_trade_sn;
    /**
     * 购买完成后通知的地址
     */
    private String notify_url;

    public String getOrder_id() {
        return order_id;
    }

    public String getCp_trade_sn() {
        return cp_trade_sn;
    }

    public String getNotify_url() {
        return notify_url;
    }
}
