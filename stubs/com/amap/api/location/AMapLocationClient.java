// Stand-in for AMap location's client (com.amap.api.location.AMapLocationClient).
// The position is the one Android's LocationManager holds: the newer of the GPS and network
// providers' last known locations (a Robolectric run sets them through ShadowLocationManager).
// Fixes are delivered to the listener on the main thread. With no position held, the listener
// gets an AMapLocation whose error code is not 0.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable deliverFix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, AMapLocationClientOption.INTERVAL);
            }
            if (listener != null) {
                listener.onLocationChanged(currentFix());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(deliverFix);
        started = true;
        handler.post(deliverFix);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliverFix);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation currentFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fix;
                try {
                    fix = manager.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    fix = null;
                }
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        }
        if (best == null) {
            return new AMapLocation("lbs", AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        }
        return new AMapLocation(best);
    }
}
