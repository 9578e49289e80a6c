// Stand-in for AMap location's fix (com.amap.api.location.AMapLocation): an android Location
// with an error code and the place names. The stand-in has no geocoding service, so city,
// province and address are the Location extras "city", "province" and "address" when the
// fix carries them, and empty strings otherwise.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

    /** Error code of a good fix. */
    static final int LOCATION_SUCCESS = 0;
    /** Error code when no provider holds a position. */
    static final int ERROR_CODE_FAILURE_LOCATION = 4;

    private int errorCode = LOCATION_SUCCESS;
    private String city = "";
    private String province = "";
    private String address = "";

    AMapLocation(Location fix) {
        super(fix);
        Bundle extras = fix.getExtras();
        if (extras != null) {
            city = extras.getString("city", "");
            province = extras.getString("province", "");
            address = extras.getString("address", "");
        }
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    /** 0 for a good fix; anything else means no position was found. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getAddress() {
        return address;
    }
}
