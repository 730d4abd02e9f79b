// Stand-in for the Baidu location SDK (com.baidu.location), which this machine lacks; written from
// its callers (CollectUserInfoActivity, LocationService).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

/**
 * One location result, filled by LocationClient. Values that could not be had stay null or 0;
 * a failed location has latitude and longitude Double.MIN_VALUE, as in the SDK.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType;
    String locTypeDescription;
    String time;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    boolean hasAltitude;
    double altitude;
    float speed;
    float direction;
    int satelliteNumber;
    String country;
    String countryCode;
    String province;
    String city;
    String district;
    String street;
    String addrStr;
    String locationDescribe;
    List<Poi> poiList = new ArrayList<>();

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    public double getAltitude() {
        return altitude;
    }

    /** km/h */
    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    /** 0: unknown (the platform gives no GPS quality grade) */
    public int getGpsAccuracyStatus() {
        return 0;
    }

    /** 0: unknown (no operator is known for a platform fix) */
    public int getOperators() {
        return 0;
    }

    /** -1: unknown (no indoor/outdoor judgement is made) */
    public int getUserIndoorState() {
        return -1;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    /** null: the platform geocoder gives no city code */
    public String getCityCode() {
        return null;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
