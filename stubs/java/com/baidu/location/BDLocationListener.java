// Stand-in for the Baidu location SDK (com.baidu.location), which this machine lacks; written from
// its callers (CollectUserInfoActivity, LocationService).
package com.baidu.location;

/**
 * Receives the locations a LocationClient delivers.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
