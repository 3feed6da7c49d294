// Stand-in for the AMap location SDK: no positioning exists here. A request reports once, on the
// main thread, the city that the JVM system property "amap.city" names (error code 0); with the
// property unset it reports error code 1 and no city.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * minTime and minDistance are ignored; the AMap SDK reports every minTime ms unless minTime is
     * -1.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        String city = System.getProperty("amap.city");
        final AMapLocation location = new AMapLocation(provider, city,
                new AMapLocException(city == null ? 1 : 0));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location);
            }
        });
    }
}
