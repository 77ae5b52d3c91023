// Stand-in for the Baidu location SDK's result (com.baidu.location.BDLocation).
package com.baidu.location;

/**
 * getLocType always gives TypeGpsLocation, unlike Baidu's, which reports each fix's source.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;

    private final double latitude;
    private final double longitude;
    private final String coorType;

    public BDLocation(double latitude, double longitude, String coorType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.coorType = coorType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return TypeGpsLocation;
    }

    public String getCoorType() {
        return coorType;
    }
}
