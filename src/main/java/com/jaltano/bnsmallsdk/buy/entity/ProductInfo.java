/*
 * Process-wide holder for the product list most recently fetched. setProductInfo copies the list
 * reference from another instance, and null clears it.
 */
package com.jaltano.bnsmallsdk.buy.entity;

import java.util.List;
import java.util.Map;

/**
 * 商品列表，最近一次取到的保存在单例里
 */
public class ProductInfo {

    private static final ProductInfo _instance = new ProductInfo();

    public static ProductInfo getInstance() {
        return _instance;
    }

    private List<Map<String, Object>> list;

    public List<Map<String, Object>> getList() {
        return list;
    }

    public void setProductInfo(ProductInfo productInfo) {
        list = productInfo == null ? null : productInfo.list;
    }
}
