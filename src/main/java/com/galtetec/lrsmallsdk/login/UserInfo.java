/*
 * limit is a boxed Long that starts at 0, and setLimit also accepts null.
 */
package com.galtetec.lrsmallsdk.login;

/**
 * 登录用户信息
 */
public class UserInfo {

    /**
     * 今日剩余游戏时长（分钟）
     */
    private Long limit = 0L;

    public Long getLimit() {
        return limit;
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }
}
