/*
 * Mutable order request that the game fills before BnQdSDK.buy. It holds role, server and product
 * details as text, except for two integer levels. Only some fields have getters: the ones buy
 * reads, such as the CP order id and the product id, plus a few more. roleLevel, vipLevel and the
 * other fields without a getter are write-only from outside this class.
 */
package com.jaltano.bnsmallsdk.buy.entity;

/**
 * 下单信息
 */
public class PayOrderInfo {
    /**
     * buy stores this next to the server order id in the local paid-order record and reports it as
     * pay_cp_oid.
     */
    private String cpOrderID; // CP订单号
    private String roleID; // 角色ID
    private String roleName; // 角色名称
    /**
     * Starts at -1, so a level that was never set can be told apart from a real level 0.
     */
    private int roleLevel = -1; // 角色等级
    /**
     * Also starts at -1 until setVipLevel is called.
     */
    private int vipLevel = -1; // VIP等级
    private String serverID; // 服务器ID
    private String serverName; // 服务器名称
    /**
     * Held as text; this class does no numeric check on it.
     */
    private String amount; // 商品金额
    private String productCount; // 商品数量
    private String productName; // 商品名称
    private String productType; // 商品类型
    /**
     * buy passes this to the store purchase and saves it in the paid-order record that is later
     * reported for repair.
     */
    private String productID; // 商品ID
    private String desc; // 商品描述
    private String rate; // 兑换比例
    private String notifyUrl; // CP的通知地址，为空时用服务器的

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
