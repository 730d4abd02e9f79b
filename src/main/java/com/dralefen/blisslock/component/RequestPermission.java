/*
 * Checks the coarse and fine location permissions and, if either is missing, asks for both at
 * once. When both are already granted it does nothing. Otherwise the user's answer reaches the
 * activity's permission-result callback.
 */
package com.dralefen.blisslock.component;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class RequestPermission {

    /**
     * The activity uses this request code to match the result callback to this request.
     */
    private static final int REQUEST_BLUETOOTH = 1;
    private static String[] PERMISSIONS_BLUETOOTH = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public static void verifyBluetoothPermissions(Activity activity) {
        int coarseLocation = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocation = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (coarseLocation != PackageManager.PERMISSION_GRANTED || fineLocation != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_BLUETOOTH, REQUEST_BLUETOOTH);
        }
    }

}
