package com.oblerel.stucloud.utils;

import com.amap.api.location.AMapLocation;

/**
 * Reads the address parts of an AMap location.
 */
public class LocationUtils {

    public static String getLocProvince(AMapLocation location) {
        return location.getProvince();
    }

    public static String getLocCity(AMapLocation location) {
        return location.getCity();
    }

    public static String getLocDistrict(AMapLocation location) {
        return location.getDistrict();
    }

    public static String getLocStreet(AMapLocation location) {
        return location.getStreet();
    }

    /**
     * The address of a successful location, else the error code and its reason.
     */
    public static String getLocStr(AMapLocation location) {
        if (location.getErrorCode() == 0) {
            return "定位成功: " + location.getProvince() + location.getCity() + location.getDistrict() + location.getStreet();
        }
        return "定位失败: " + location.getErrorCode() + " " + location.getErrorInfo();
    }
}
