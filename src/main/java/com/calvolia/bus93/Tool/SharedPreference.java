/*
 * Persists the user's vid in the app-private MY_PREFERENCES file and mirrors it into MyDate on
 * write.
 */
package com.calvolia.bus93.Tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference
{
    private static String MY_PREFERENCES = "MY_PREFERENCES";
    private static String MY_VID = "MY_VID";
    
    public static void set(String vid , Context context){
        SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The string "NULL" clears every key in the file and leaves MyDate untouched; commit
        // writes synchronously.
        if ("NULL".equals(vid)) {
            editor.clear().commit();
            System.out.println("clear");
        }else{
            editor.putString(MY_VID,vid);
            editor.commit();
            MyDate.setMyVid(vid);
        }
    }
    public static String get(Context context){
        SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        // Returns an empty string when no vid has been saved; MyDate is not updated here.
        String restoredText = sp.getString(MY_VID, "");
        System.out.println("SharedPreference_get  "+restoredText);
        return restoredText;
	}
}
