package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;

import java.util.List;

/**
 * Stand-in for the cloud SDK's ACBindMgr: the devices bound to the signed-in account.
 */
public interface ACBindMgr {

    void listDevicesWithStatus(PayloadCallback<List<ACUserDevice>> callback);

    /**
     * Binds the device that a share code (as its QR code holds it, with '#') names.
     */
    void bindDeviceWithShareCode(String shareCode, PayloadCallback<ACUserDevice> callback);

    void isDeviceOnline(String subDomain, long deviceId, String physicalDeviceId, PayloadCallback<Boolean> callback);

    /**
     * Makes the signed-in user the owner of a device that has just joined the cloud.
     */
    void bindDevice(String subDomain, String physicalDeviceId, String name, PayloadCallback<ACUserDevice> callback);
}
