// Stand-in for the Baidu location SDK's BDLocation: one fix (type 61 = GPS fix, 161 = network fix).
package com.baidu.location;

public class BDLocation {

    private final int locType;
    private final double latitude, longitude;

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
