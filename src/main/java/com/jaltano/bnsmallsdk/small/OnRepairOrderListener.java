package com.jaltano.bnsmallsdk.small;

import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;

import java.util.List;

/**
 * 补单：taskState 2 时 list 是已支付未发货的订单（可能为空），1 表示查询失败，tag 为原因
 */
public interface OnRepairOrderListener {
    void onRepair(int taskState, String tag, List<BnRepairOrderEntity> list);
}
