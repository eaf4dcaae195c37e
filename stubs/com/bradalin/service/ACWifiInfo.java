package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's ACWifiInfo: a Wi-Fi network that a device in AP mode sees.
 */
public class ACWifiInfo {

    private final String ssid;
    private final int power;

    public ACWifiInfo(String ssid, int power) {
        this.ssid = ssid;
        this.power = power;
    }

    public String getSsid() {
        return ssid;
    }

    public int getPower() {
        return power;
    }
}
