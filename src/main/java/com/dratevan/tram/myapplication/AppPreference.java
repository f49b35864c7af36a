package com.dratevan.tram.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, kept in the "Mypref" preferences. A key that was never set reads as
 * null.
 */
public class AppPreference {
    private final SharedPreferences pref;

    private AppPreference(Context context) {
        pref = context.getSharedPreferences("Mypref", Context.MODE_PRIVATE);
    }

    public static AppPreference getInstance(Context context) {
        return new AppPreference(context);
    }

    public String getString(String key) {
        return pref.getString(key, null);
    }

    public void setString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }
}
