package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's ACDeviceFind: a device found on the local network, as its find
 * answer describes it (sub-domain, address, physical id, LAN mode 0 TCP / 1 UDP / 2 HTTP, security
 * mode index or -1 when the device does not say). Two finds are the same device when their
 * physical ids are.
 */
public class ACDeviceFind {

    private final long subDomainId;
    private String ip;
    private final String physicalDeviceId;
    private final int lanMode;
    private final int securityMode;

    public ACDeviceFind(long subDomainId, String ip, String physicalDeviceId) {
        this(subDomainId, ip, physicalDeviceId, 0, -1);
    }

    public ACDeviceFind(long subDomainId, String ip, String physicalDeviceId, int lanMode, int securityMode) {
        this.subDomainId = subDomainId;
        this.ip = ip;
        this.physicalDeviceId = physicalDeviceId;
        this.lanMode = lanMode;
        this.securityMode = securityMode;
    }

    public long getSubDomainId() {
        return subDomainId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public int getLanMode() {
        return lanMode;
    }

    public int getSecurityMode() {
        return securityMode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ACDeviceFind && physicalDeviceId.equals(((ACDeviceFind) o).physicalDeviceId);
    }

    @Override
    public int hashCode() {
        return physicalDeviceId.hashCode();
    }
}
