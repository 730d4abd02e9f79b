/*
 * Wraps one location client made from the given context: the constructor applies the default
 * option, setLocationOption keeps any later option and hands it to the client, and getOption
 * returns the one last set. Listener registration, start and stop pass straight through to the
 * client.
 */
package com.dralefen.blisslock.systemservice;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务: one location client for the whole app. Each start() delivers a location to the
 * registered listeners.
 */
public class LocationService {

    private final LocationClient client;
    private LocationClientOption option;

    public LocationService(Context context) {
        client = new LocationClient(context);
        setLocationOption(getDefaultLocationClientOption());
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        // Kept here as well, since getOption reads this field, not the client.
        this.option = option;
        client.setLocOption(option);
    }

    /**
     * 默认定位参数: GPS allowed, with the address
     */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption defaultOption = new LocationClientOption();
        // All other settings stay at the library's defaults.
        defaultOption.setOpenGps(true);
        defaultOption.setIsNeedAddress(true);
        return defaultOption;
    }

    public LocationClientOption getOption() {
        return option;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
