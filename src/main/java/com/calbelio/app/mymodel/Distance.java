/*
 * Computes the haversine distance on a sphere of radius 6378137 m between a given point and the
 * position saved as strings in MemberPrefs, and formats it for list rows.
 */
package com.calbelio.app.mymodel;

import android.text.TextUtils;

import com.calbelio.app.prefs.MemberPrefs_;

import java.util.Locale;

public class Distance {

    private static final double EARTH_RADIUS = 6378137;

    /**
     * Great-circle distance from the user position stored in prefs, as "850m" or "1.2km"; "" when
     * either position is unknown.
     */
    public static String GetDistance(Double lat, Double lng, MemberPrefs_ prefs) {
        String myLat = prefs.lat().get();
        String myLng = prefs.lng().get();
        if (lat == null || lng == null || TextUtils.isEmpty(myLat) || TextUtils.isEmpty(myLng))
            return "";
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(Double.parseDouble(myLat));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(myLng) - lng);
        // Example: two points 0.01° of latitude apart on one meridian give dLat ≈ 0.0001745 rad,
        // so meters ≈ 1113 and the result is "1.1km".
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double meters = 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
        if (meters < 1000)
            return Math.round(meters) + "m";
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        return String.format(Locale.US, "%.1fkm", meters / 1000);
    }
}
