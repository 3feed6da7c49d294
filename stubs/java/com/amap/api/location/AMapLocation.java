// Stand-in for the AMap location SDK: a located place; the city is null when locating failed.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final String city;
    private final AMapLocException exception;

    AMapLocation(String provider, String city, AMapLocException exception) {
        super(provider);
        this.city = city;
        this.exception = exception;
    }

    public String getCity() {
        return city;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
