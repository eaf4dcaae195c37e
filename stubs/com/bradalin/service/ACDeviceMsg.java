package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's ACDeviceMsg: a message to or from a device, its code and content.
 * The security mode applies when the device's find answer names none (older devices): such
 * messages go encrypted with the device's key.
 */
public class ACDeviceMsg {

    private final int code;
    private final byte[] content;
    private final ACDeviceSecurityMode securityMode = ACDeviceSecurityMode.STATIC_SECURITY;

    public ACDeviceMsg(int code, byte[] content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public byte[] getContent() {
        return content;
    }

    public ACDeviceSecurityMode getSecurityMode() {
        return securityMode;
    }
}
