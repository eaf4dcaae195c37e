package com.bradalin.service;

import java.io.Serializable;

/**
 * Stand-in for the cloud SDK's ACUserDevice: one device bound to the signed-in account, as the
 * cloud lists it. Status: 0 offline, 1 online through the cloud, 3 online through cloud and LAN.
 */
public class ACUserDevice implements Serializable {

    public long deviceId;
    public String subDomain;
    public String physicalDeviceId;
    private String name;
    private int status;
    private long owner;

    public ACUserDevice(long deviceId, String subDomain, String physicalDeviceId, String name, int status, long owner) {
        this.deviceId = deviceId;
        this.subDomain = subDomain;
        this.physicalDeviceId = physicalDeviceId;
        this.name = name;
        this.status = status;
        this.owner = owner;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public int getStatus() {
        return status;
    }

    public long getOwner() {
        return owner;
    }
}
