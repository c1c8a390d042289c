/*
 * Wraps one private SharedPreferences file behind a cached instance tied to the application
 * context. The file name is the package name plus "_preferences". String and boolean values are
 * read with a caller-given default and written with apply.
 */
package com.renmelix.newCalendarDiary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences.
 */
public class PreferencesManager {

    private static PreferencesManager sInstance;

    private final Context context;
    private final SharedPreferences pref;

    private PreferencesManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        // A new instance is built when none exists or when the cached one holds a different
        // application context, so a new application object gets a manager bound to itself.
        if (sInstance == null || sInstance.context != context.getApplicationContext())
            sInstance = new PreferencesManager(context.getApplicationContext());
        return sInstance;
    }

    public SharedPreferences getPref() {
        return pref;
    }

    public String getStringValue(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        // apply updates the in-memory map at once and writes to disk later, so a read right after
        // this call already sees the value.
        pref.edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }
}
