// Stand-in for the AMap location SDK (needs AMap's servers): the device; fixes come from Android's LocationManager (GPS, then network).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** Error code for "no location fix". */
    private static final int ERROR_NO_FIX = 12;

    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable first = new Runnable() {
        @Override
        public void run() {
            Location fix = null;
            try {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (fix == null) {
                    fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                fix = null;
            }
            deliver(fix == null ? new AMapLocation(ERROR_NO_FIX, "no location fix") : new AMapLocation(fix));
        }
    };

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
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

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Posts the last known fix (or an error) to the main thread; unless once, later fixes follow. */
    public void startLocation() {
        main.post(first);
        if (!option.onceLocation) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    // The interval is fixed at 2000 ms with no distance filter, and the option's
                    // mode and needAddress are never read. Unlike the AMap client, fixes here
                    // carry no address and keep Android's own WGS-84 coordinates, not AMap's
                    // GCJ-02.
                    manager.requestLocationUpdates(provider, 2000, 0, updates, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    // no fixes from this provider
                }
            }
        }
    }

    public void stopLocation() {
        main.removeCallbacks(first);
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
