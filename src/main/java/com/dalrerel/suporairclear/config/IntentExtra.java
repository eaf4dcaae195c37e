/*
 * Shared key names for Intent extras carrying a device id and a position.
 */
package com.dalrerel.suporairclear.config;

public class IntentExtra {
    public static final String DEVICE_ID = "device_id";
    public static final String POSITION = "position";
}
