// Stand-in for the Baidu location SDK (com.baidu.location), which this machine lacks; written from
// its callers (CollectUserInfoActivity, LocationService).
package com.baidu.location;

/**
 * What a LocationClient is asked for: whether GPS may be used besides the network provider, and
 * whether the fix is turned into an address.
 */
public class LocationClientOption {

    boolean openGps;
    boolean isNeedAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
