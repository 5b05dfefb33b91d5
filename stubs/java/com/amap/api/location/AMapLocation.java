// Stand-in for the AMap location SDK 1.x (AMapLocation): not the real SDK. A fix from Android's
// LocationManager; the address fields stay empty because Android does not give them, and the
// address itself is null (none known), as the callers read it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }

    public String getCity() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String getAddress() {
        return null;
    }
}
