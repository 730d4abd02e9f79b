/*
 * Holds process-wide static flags and checks whether location is on: isLocationEnable returns
 * false only when both the network provider and the GPS provider are disabled.
 */
package com.dralefen.blisslock.until;

import android.content.Context;
import android.location.LocationManager;

public class Setting {
	public static boolean isCloseALl = false;
	public static boolean flag = false;
	public static boolean iFNeedUnRegist = true;
	public static final  boolean isLocationEnable(Context context){
		boolean network_on = false;
		boolean gps_on =false;
		boolean isLocationShow = true;
	    LocationManager locationManager  = (LocationManager)      
	    		context.getSystemService(Context.LOCATION_SERVICE);   
	    network_on = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);   
	    gps_on = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// True if either provider is enabled, e.g. GPS off but network on still returns true.
		if (network_on || gps_on) {
			isLocationShow = true;
		} else {
			isLocationShow = false;
		}
		return isLocationShow;
	}
	
	public static boolean isFirstSycOpenLockList = true;
}
