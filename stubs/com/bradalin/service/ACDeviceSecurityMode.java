package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's ACDeviceSecurityMode, in the order of the index that a device's find
 * answer carries: messages in plain, or AES with the device's key from the cloud.
 */
public enum ACDeviceSecurityMode {
    NO_SECURITY,
    STATIC_SECURITY
}
