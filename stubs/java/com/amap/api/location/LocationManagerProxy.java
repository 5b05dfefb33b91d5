// Stand-in for the AMap location SDK 1.x (LocationManagerProxy): not the real SDK. Reports what
// Android's LocationManager knows: the newest last known fix of the network provider (and GPS unless
// setGpsEnable(false)), then that provider's updates.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationData(provider, minTime, minDistance, listener);
    }

    // Starts on the next main-loop turn, so a setGpsEnable call right after this one still counts.
    public void requestLocationData(String provider, final long minTime, final float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        final LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        };
        listeners.put(listener, forward);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.get(listener) != forward) {
                    return;
                }
                AMapLocation last = getLastKnownLocation(provider);
                for (String p : providers()) {
                    try {
                        // A minTime of -1 becomes 0 here, so updates keep arriving, whereas the
                        // SDK locates only once when given -1.
                        manager.requestLocationUpdates(p, Math.max(0, minTime), minDistance, forward, Looper.getMainLooper());
                    } catch (SecurityException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (last != null) {
                    listener.onLocationChanged(last);
                }
            }
        });
    }

    public AMapLocation getLastKnownLocation(String provider) {
        Location best = null;
        for (String p : providers()) {
            try {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return best == null ? null : new AMapLocation(best);
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
    }

    public void destroy() {
        for (LocationListener forward : listeners.values()) {
            manager.removeUpdates(forward);
        }
        listeners.clear();
    }

    public void destory() {
        destroy();
    }

    private List<String> providers() {
        List<String> list = new ArrayList<>();
        List<String> all = manager.getAllProviders();
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            list.add(LocationManager.NETWORK_PROVIDER);
        }
        if (gpsEnable && all.contains(LocationManager.GPS_PROVIDER)) {
            list.add(LocationManager.GPS_PROVIDER);
        }
        return list;
    }
}
