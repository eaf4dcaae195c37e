/*
 * Holds a given fix; getLocType always gives 161, whereas the real SDK reports each fix's type.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one position fix with its address.
 */
public class BDLocation {

    public static final int TypeNetWorkLocation = 161;

    private final String province;
    private final String city;
    private final String district;
    private final double latitude;
    private final double longitude;

    public BDLocation(String province, String city, String district, double latitude, double longitude) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return TypeNetWorkLocation;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
