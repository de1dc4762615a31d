/*
 * A single process-wide instance holds the application context, the LocationManager, the current
 * LocationResult and at most one live listener. setAddressCallback picks a provider and answers at
 * once from the last known fix if there is one. Otherwise it registers a listener that removes
 * itself on its first fix. Both paths go through toAddress, which geocodes on a worker thread and
 * posts the answer through mainHandler. Errors go through fail. A later setAddressCallback or
 * destoryLocation replaces or clears result, and toAddress delivers only to the callback that is
 * still current.
 */
package com.dratetro.DigitalTrust.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;

import java.util.List;
import java.util.Locale;

/**
 * One-shot location with its address, for the page's getGPS. The answer goes to the
 * LocationResult as (code, message, data, JS callback "getGPSCallback"): code "0" with
 * DataBean(2, address, longitude, latitude), or code "1" when no location can be had.
 */
public class MyLocationUtils {
    /**
     * The name of the page's JS function, passed as the fourth argument of every answer.
     */
    private static final String CALLBACK = "getGPSCallback";
    private static MyLocationUtils instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationResult result;
    private LocationListener listener;

    /**
     * The String overload carries failures with "" as data; the DataBean overload carries a found
     * location.
     */
    public interface LocationResult {
        void getLocation(String tag, String methods, String ads, String msg);

        void getLocation(String tag, String methods, AndroidToJsListBean.DataBean ads, String msg);
    }

    private MyLocationUtils(Context context) {
        // The long-lived singleton keeps the application context, so it holds no Activity.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized MyLocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new MyLocationUtils(context);
        }
        return instance;
    }

    /**
     * Starts one location request; its answer goes to locationResult (on the UI thread).
     */
    public void setAddressCallback(LocationResult locationResult) {
        result = locationResult;
        // Only one request is active at a time. Replacing result also makes an earlier pending
        // geocode drop its answer at the check in toAddress.
        removeListener();
        String provider;
        // The network provider wins whenever it is enabled. GPS is used only when network is off,
        // and with neither on the answer is code "1".
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            fail("定位服务未开启");
            return;
        }
        try {
            // A cached fix, possibly old, is answered at once without waiting for a new one.
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                toAddress(last);
                return;
            }
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    removeListener();
                    toAddress(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    removeListener();
                    fail("定位服务已关闭");
                }
            };
            // A minimum time and distance of 0 ask for the first update as soon as possible. The
            // main looper makes the callbacks run on the UI thread.
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            fail("未授权定位权限");
        }
    }

    /**
     * Stops a pending location request; its answer is dropped.
     */
    public void destoryLocation() {
        removeListener();
        // With result null, the check in toAddress no longer matches, so a geocode still running
        // delivers nothing.
        result = null;
    }

    private void removeListener() {
        if (listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
    }

    /**
     * The geocoder may go to the network, so the address is looked up off the UI thread.
     */
    private void toAddress(final Location location) {
        // The callback is captured now and compared with result when the answer is ready.
        final LocationResult target = result;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = "";
                try {
                    // Locale.CHINA sets the language of the returned address, and only one result
                    // is asked for. Any geocoder error is logged and leaves address as "", so a
                    // location is still answered.
                    List<Address> list = new Geocoder(context, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address a = list.get(0);
                        // getMaxAddressLineIndex is -1 for an address with no lines.
                        address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
                    }
                } catch (Exception e) {
                    MyLog.e("geocoder: " + e.getMessage());
                }
                // Longitude comes before latitude, both as decimal strings.
                final AndroidToJsListBean.DataBean data = new AndroidToJsListBean.DataBean(2, address,
                        String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null && target == result) {
                            target.getLocation("0", "success", data, CALLBACK);
                        }
                    }
                });
            }
        }).start();
    }

    private void fail(final String message) {
        // Always posted, so even a failure found on the UI thread is answered after
        // setAddressCallback returns.
        final LocationResult target = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.getLocation("1", message, "", CALLBACK);
                }
            }
        });
    }
}
