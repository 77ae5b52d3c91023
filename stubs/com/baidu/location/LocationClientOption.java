// Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption): only the
// setters the app calls; the stand-in client uses the coordinate type and the scan span.
package com.baidu.location;

/**
 * The options are kept as plain fields, and the stub client reads only coorType and scanSpan, so
 * unlike the Baidu SDK, setOpenGps and the other flags change nothing.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress, openGps, locationNotify, needDescribe, needPoiList, ignoreKillProcess,
            ignoreCacheException, enableSimulateGps;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setIsNeedAddress(boolean b) {
        needAddress = b;
    }

    public void setOpenGps(boolean b) {
        openGps = b;
    }

    public void setLocationNotify(boolean b) {
        locationNotify = b;
    }

    public void setIsNeedLocationDescribe(boolean b) {
        needDescribe = b;
    }

    public void setIsNeedLocationPoiList(boolean b) {
        needPoiList = b;
    }

    public void setIgnoreKillProcess(boolean b) {
        ignoreKillProcess = b;
    }

    public void SetIgnoreCacheException(boolean b) {
        ignoreCacheException = b;
    }

    public void setEnableSimulateGps(boolean b) {
        enableSimulateGps = b;
    }
}
