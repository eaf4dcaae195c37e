package com.bradalin.cloudservice;

import com.bradalin.service.ACDeviceMsg;

/**
 * Stand-in for the cloud SDK's ControlEvent: the record of one message sent to a device (the way
 * it went, e.g. "LAN", sub-domain, physical id, message), its time taken and result once answered.
 */
public class ControlEvent {

    private final String channel;
    private final String subDomain;
    private final String physicalDeviceId;
    private final ACDeviceMsg deviceMsg;
    private final long start = System.currentTimeMillis();
    private long duration = -1;
    private int errorCode;

    public ControlEvent(String channel, String subDomain, String physicalDeviceId, ACDeviceMsg deviceMsg) {
        this.channel = channel;
        this.subDomain = subDomain;
        this.physicalDeviceId = physicalDeviceId;
        this.deviceMsg = deviceMsg;
    }

    void finish(int errorCode) {
        this.errorCode = errorCode;
        duration = System.currentTimeMillis() - start;
    }

    @Override
    public String toString() {
        return channel + " " + subDomain + "/" + physicalDeviceId + " code " + deviceMsg.getCode()
                + (duration < 0 ? " pending" : " in " + duration + " ms, error " + errorCode);
    }
}
