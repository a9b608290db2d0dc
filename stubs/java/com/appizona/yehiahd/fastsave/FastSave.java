// Replacement for the FastSave library: a key-value store over the app's SharedPreferences.
package com.appizona.yehiahd.fastsave;

import android.content.Context;
import android.content.SharedPreferences;

public class FastSave {
    private static FastSave instance;
    private final SharedPreferences prefs;

    private FastSave(Context context) {
        prefs = context.getSharedPreferences("fast_save", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new FastSave(context.getApplicationContext());
    }

    public static FastSave getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
