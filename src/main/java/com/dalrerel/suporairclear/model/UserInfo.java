package com.dalrerel.suporairclear.model;

/**
 * The logged-in account as the app keeps it in MainApplication.mUser.
 */
public class UserInfo {
    private long userId;
    private String name;
    private String phone;

    public UserInfo(long userId, String name, String phone) {
        this.userId = userId;
        this.name = name;
        this.phone = phone;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
