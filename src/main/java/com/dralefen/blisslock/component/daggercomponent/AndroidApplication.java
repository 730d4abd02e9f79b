/*
 * Holds app-wide objects. onCreate builds the Dagger application component and the location
 * service before any activity starts, while the BLE client is built on the first getRxBleClient
 * call.
 */
package com.dralefen.blisslock.component.daggercomponent;

import android.app.Application;
import android.content.Context;

import com.dralefen.blisslock.systemservice.LocationService;
import com.polidea.rxandroidble.RxBleClient;

public class AndroidApplication extends Application {

    public LocationService locationService;
    private ApplicationComponent applicationComponent;
    private RxBleClient rxBleClient;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationComponent = DaggerApplicationComponent.create();
        locationService = new LocationService(getApplicationContext());
    }

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }

    /**
     * One client for the whole app, created on first use.
     */
    public RxBleClient getRxBleClient(Context context) {
        if (rxBleClient == null) {
            // Only the first caller's context is used; later calls return the same client whatever
            // context they pass.
            rxBleClient = RxBleClient.create(context);
        }
        return rxBleClient;
    }
}
