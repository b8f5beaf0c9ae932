/*
 * Wraps one private SharedPreferences file for string values. Writes go through apply, so a
 * following getString sees the new value at once while the disk write finishes in the background.
 */
package com.calsaro.doubleexplosure.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's cached publisher data (splash and exit JSON, the splash fetch time) in one
 * SharedPreferences file.
 */
public class PrefStore {

    private final SharedPreferences prefs;

    private PrefStore(Context context) {
        // Using the application context keeps the store from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("pref_store", Context.MODE_PRIVATE);
    }

    /** A store over the application's file; the framework keeps that file's single copy. */
    public static PrefStore getInstance(Context context) {
        return new PrefStore(context);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** The stored value, or "" for a missing key. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }
}
