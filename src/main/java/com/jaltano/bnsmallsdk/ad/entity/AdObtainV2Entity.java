/*
 * Read-only holder for an ad unit's type and unit id; it has no setters.
 */
package com.jaltano.bnsmallsdk.ad.entity;

/**
 * 广告位下的一个广告单元
 */
public class AdObtainV2Entity {
    private String type;
    private String unit_id;

    public String getType() {
        return type;
    }

    public String getUnit_id() {
        return unit_id;
    }
}
