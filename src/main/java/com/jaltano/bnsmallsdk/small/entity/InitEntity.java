/*
 * Read-only holder of uid, is_pad and app_id. With no setters or constructor, the fields keep null
 * or 0 unless populated reflectively.
 */
package com.jaltano.bnsmallsdk.small.entity;

public class InitEntity {
    private String uid;
    private int is_pad;
    private String app_id;

    public String getUid() {
        return uid;
    }

    public int getIs_pad() {
        return is_pad;
    }

    public String getApp_id() {
        return app_id;
    }
}
