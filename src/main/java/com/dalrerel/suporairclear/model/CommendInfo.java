/*
 * ACMsgHelper.controlDevice reads these three fields into a SuporService.Command; a new instance
 * holds deviceId 0, commend null and value 0.
 */
package com.dalrerel.suporairclear.model;

/**
 * One device command: the field to set (commend) and its value.
 */
public class CommendInfo {

    private long deviceId;
    private String commend;
    private int value;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getCommend() {
        return commend;
    }

    public void setCommend(String commend) {
        this.commend = commend;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
