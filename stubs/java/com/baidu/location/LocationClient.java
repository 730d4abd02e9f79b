// Stand-in for the Baidu location SDK (com.baidu.location), which this machine lacks; written from
// its callers (CollectUserInfoActivity, LocationService).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Locates the device with Android's LocationManager and delivers one BDLocation to the registered
 * listeners per start(), on the main thread. The fix is the newest last known location of the
 * allowed providers (GPS only with setOpenGps(true), and network), or else a single update from the
 * first enabled one; its address comes from android.location.Geocoder, one per client. Without any
 * enabled provider, or without location permission, a TypeCriteriaException result is delivered.
 */
public class LocationClient {

    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener singleUpdate = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locate(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(app, Locale.getDefault());
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Unlike the Baidu SDK, which keeps locating at the scan span set in LocationClientOption,
     * this stub delivers at most one result per start(), and it reads only openGps and
     * isNeedAddress from the option.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        try {
            Location best = null;
            String enabled = null;
            for (String provider : providers) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                if (enabled == null) {
                    enabled = provider;
                }
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                locate(best);
            } else if (enabled != null) {
                locationManager.requestSingleUpdate(enabled, singleUpdate, Looper.getMainLooper());
            } else {
                fail("no location provider is enabled");
            }
        } catch (SecurityException e) {
            fail("no location permission");
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(singleUpdate);
    }

    private void fail(String description) {
        BDLocation result = new BDLocation();
        result.locType = BDLocation.TypeCriteriaException;
        result.locTypeDescription = description;
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        handler.post(() -> deliver(result));
    }

    /**
     * Fills a BDLocation from the fix and, off the main thread, from its geocoded address.
     */
    private void locate(Location location) {
        BDLocation result = new BDLocation();
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        result.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.locTypeDescription = location.getProvider() + " location";
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
        // Coordinates are passed on as the platform gives them (WGS84). The Baidu SDK instead
        // converts them to the coordinate type set in the option, such as bd09ll or gcj02.
        result.latitude = location.getLatitude();
        result.longitude = location.getLongitude();
        result.radius = location.getAccuracy();
        result.hasAltitude = location.hasAltitude();
        result.altitude = location.getAltitude();
        result.speed = location.getSpeed() * 3.6f;
        result.direction = location.getBearing();
        result.satelliteNumber = location.getExtras() != null ? location.getExtras().getInt("satellites") : 0;
        boolean needAddress = option.isNeedAddress;
        new Thread(() -> {
            if (needAddress && Geocoder.isPresent()) {
                try {
                    // Unlike the Baidu SDK, which resolves addresses on its own servers, this stub
                    // takes the address from the platform Geocoder. No address is filled when
                    // Geocoder.isPresent() is false, when the lookup throws, or when it finds
                    // nothing.
                    List<Address> addresses = geocoder.getFromLocation(result.latitude, result.longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        result.country = address.getCountryName();
                        result.countryCode = address.getCountryCode();
                        result.province = address.getAdminArea();
                        result.city = address.getLocality();
                        result.district = address.getSubLocality();
                        result.street = address.getThoroughfare();
                        result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                        result.locationDescribe = address.getFeatureName();
                    }
                } catch (IOException e) {
                    result.locTypeDescription += ", no address: " + e.getMessage();
                }
            }
            handler.post(() -> deliver(result));
        }).start();
    }

    private void deliver(BDLocation result) {
        if (!started) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }
}
