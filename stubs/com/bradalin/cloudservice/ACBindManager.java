package com.bradalin.cloudservice;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceSecurityMode;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud SDK's ACBindManager, its ACBindMgr: bindings kept by the cloud.
 */
public class ACBindManager implements ACBindMgr {

    @Override
    public void listDevicesWithStatus(PayloadCallback<List<ACUserDevice>> callback) {
        ACCloud.answer(callback, new ACCloud.Call<List<ACUserDevice>>() {
            @Override
            public List<ACUserDevice> run(ACCloud cloud) throws ACException {
                // Status 1 online through the cloud; 2 more when found on the local network.
                List<ACUserDevice> devices = new ArrayList<>();
                for (ACUserDevice device : cloud.listDevices()) {
                    boolean local = false;
                    for (ACDeviceFind deviceFind : ACConstant.deviceFinds) {
                        local |= deviceFind.getPhysicalDeviceId().equals(device.physicalDeviceId);
                    }
                    devices.add(new ACUserDevice(device.deviceId, device.subDomain, device.physicalDeviceId,
                            device.getName(), device.getStatus() | (local ? 2 : 0), device.getOwner()));
                }
                return devices;
            }
        });
    }

    @Override
    public void bindDeviceWithShareCode(final String shareCode, PayloadCallback<ACUserDevice> callback) {
        ACCloud.answer(callback, new ACCloud.Call<ACUserDevice>() {
            @Override
            public ACUserDevice run(ACCloud cloud) throws ACException {
                return cloud.bindWithShareCode(shareCode);
            }
        });
    }

    /**
     * Whether the device is connected to the cloud.
     */
    @Override
    public void isDeviceOnline(String subDomain, final long deviceId, String physicalDeviceId, PayloadCallback<Boolean> callback) {
        ACCloud.answer(callback, new ACCloud.Call<Boolean>() {
            @Override
            public Boolean run(ACCloud cloud) throws ACException {
                return cloud.isDeviceOnline(deviceId);
            }
        });
    }

    @Override
    public void bindDevice(final String subDomain, final String physicalDeviceId, final String name,
                           PayloadCallback<ACUserDevice> callback) {
        ACCloud.answer(callback, new ACCloud.Call<ACUserDevice>() {
            @Override
            public ACUserDevice run(ACCloud cloud) throws ACException {
                return cloud.bindDevice(subDomain, physicalDeviceId, name);
            }
        });
    }

    /**
     * The key that LAN messages to the device are sealed with: none in plain mode, else the
     * device's AES key from the cloud (the device must be bound to the signed-in user).
     */
    public String getAESKey(String physicalDeviceId, ACDeviceSecurityMode securityMode) throws ACException {
        return securityMode == ACDeviceSecurityMode.NO_SECURITY ? null : ACCloud.get().aesKey(physicalDeviceId);
    }
}
