// Stand-in for the address part of the modified SweetAlertDialog library: the province, city and
// district that the picker dialog (SweetAlertDialog type 8) shows, and the names it last selected.
package com.padant.liveselect;

import android.content.Context;

import com.xidian.xalertdialog.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiveAddressSelect {

    /** Written by the picker on every change; it starts with the first entries when built. */
    public static String mCurrentProviceName;
    public static String mCurrentCityName;
    public static String mCurrentDistrictName;

    private static Map<String, Map<String, String[]>> sAreas;

    /**
     * Province -> city -> districts, read once from res/raw/province_city_district: one line per
     * city, "province city district district ...", separated by spaces.
     */
    public static Map<String, Map<String, String[]>> getAreas(Context context) {
        if (sAreas == null) {
            Map<String, Map<String, String[]>> areas = new LinkedHashMap<String, Map<String, String[]>>();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        context.getResources().openRawResource(R.raw.province_city_district), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.trim().split("\\s+");
                    if (f.length < 3) {
                        continue;
                    }
                    Map<String, String[]> cities = areas.get(f[0]);
                    if (cities == null) {
                        cities = new LinkedHashMap<String, String[]>();
                        areas.put(f[0], cities);
                    }
                    cities.put(f[1], Arrays.copyOfRange(f, 2, f.length));
                }
                in.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            sAreas = areas;
        }
        return sAreas;
    }
}
