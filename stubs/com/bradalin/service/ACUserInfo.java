package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's ACUserInfo: the signed-in account as the cloud reports it.
 */
public class ACUserInfo {

    private final long userId;
    private final String name;

    public ACUserInfo(long userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
