package com.bradalin.utils;

import com.bradalin.cloudservice.AC;
import com.dalrerel.suporairclear.util.NetworkUtils;

/**
 * Stand-in for the cloud SDK's ACUtils: whether the phone (AC.init's context) is on Wi-Fi, asked as
 * the app asks it.
 */
public class ACUtils {

    public static boolean isWifiConnected() {
        return NetworkUtils.isWifiConnected(AC.context);
    }
}
