package com.dalrerel.suporairclear.config;

import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.tordalor.loginmode.utils.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values shared by the screens while the app runs: the account's devices, the last location fix
 * and the ids of the work-time timer tasks.
 */
public class ConstantCache {
    // Each entry holds deviceId, deviceName, subDomain and owner.
    public static List<ACObject> deviceList = new ArrayList<ACObject>();
    public static Map<Long, ACUserDevice> deviceMap = new HashMap<Long, ACUserDevice>();

    public static String location_province;
    public static String location_city;
    public static double location_latitude;
    public static double location_longitude;

    // 0 until the task has been created.
    public static long userTaskId_30;
    public static long userTaskId_10;

    public static AppManager appManager;
}
