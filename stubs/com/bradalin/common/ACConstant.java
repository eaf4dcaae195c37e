package com.bradalin.common;

import com.bradalin.service.ACDeviceFind;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the cloud SDK's ACConstant: the devices last found on the local network, which the
 * LAN manager's threads read and update.
 */
public class ACConstant {

    public static final List<ACDeviceFind> deviceFinds = new CopyOnWriteArrayList<>();
}
