package com.dalrerel.suporairclear;

import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.dalrerel.suporairclear.config.ConstantCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's devices as the main screen last listed them. The list is shared: each page looks
 * its device up here, and a CoverPlateEvent carries it as it is.
 */
public class DeviceManager {

    private static final DeviceManager sInstance = new DeviceManager();

    private final List<ACUserDevice> devices = new ArrayList<ACUserDevice>();

    public static DeviceManager get() {
        return sInstance;
    }

    public List<ACUserDevice> getDevices() {
        return devices;
    }

    /**
     * Keeps the devices the cloud listed, here and in ConstantCache for the other screens.
     */
    public void setDevices(List<ACUserDevice> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        ConstantCache.deviceList.clear();
        ConstantCache.deviceMap.clear();
        for (ACUserDevice device : devices) {
            ACObject object = new ACObject();
            object.put("deviceId", device.getDeviceId());
            object.put("deviceName", device.getName());
            object.put("subDomain", device.getSubDomain());
            object.put("owner", device.getOwner());
            ConstantCache.deviceList.add(object);
            ConstantCache.deviceMap.put(device.getDeviceId(), device);
        }
    }
}
