/*
 * Process-wide singleton that writes values as strings to private SharedPreferences files, with
 * the file chosen on each call.
 */
package com.core.sp;

import android.content.Context;

/**
 * Stores values as plain strings in the named SharedPreferences file.
 */
public class SharedPreferencesManager {

    private static SharedPreferencesManager sInstance;

    private Context mContext;

    private SharedPreferencesManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls still make one instance; later calls keep the
     * first context whatever they pass.
     */
    public static synchronized SharedPreferencesManager getInstance(Context context, String password) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesManager(context);
        }
        return sInstance;
    }

    public void setParam(String file, String key, Object value) {
        // String.valueOf stores 5 as "5" and null as "null"; apply saves without blocking the
        // caller.
        mContext.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(value)).apply();
    }

    public Object getParam(String file, String key, Object defaultValue) {
        // Always returns a String whatever type was written; the default must be a String or null,
        // or the cast throws.
        return mContext.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, (String) defaultValue);
    }
}
