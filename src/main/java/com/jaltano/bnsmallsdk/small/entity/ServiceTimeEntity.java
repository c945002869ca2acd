/*
 * Read-only holder of one time value. Without a setter it stays 0 unless populated reflectively.
 */
package com.jaltano.bnsmallsdk.small.entity;

public class ServiceTimeEntity {
    /**
     * 服务器的 unix 时间（秒）
     */
    private long time;

    public long getTime() {
        return time;
    }
}
