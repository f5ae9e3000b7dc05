// baselib: the app's key/value settings, kept in one SharedPreferences file.
package com.aaron.baselib.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.aaron.baselib.utils.Utils;

public class SharedPreferencesManager {

    /**
     * Renaming it starts from an empty file, losing TOKEN and the other stored keys.
     */
    private static final String FILE = "baselib_prefs";

    private SharedPreferencesManager() {
    }

    private static SharedPreferences prefs() {
        // Needs Utils.init to have run, or getContext throws; Android caches the SharedPreferences
        // per name, so this lookup is cheap.
        return Utils.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The stored text, or def when none is stored; never null ("" when def is null). */
    public static String loadString(String key, String def) {
        String value = prefs().getString(key, def);
        return value == null ? "" : value;
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but loadString sees the new value at once, so
        // ClientToken's next request already sends a just-saved TOKEN.
        prefs().edit().putString(key, value).apply();
    }

    /** True while the user has not yet agreed to the terms ("FIRSTStart" is not "true"). */
    public static boolean checkLogin() {
        return !"true".equals(loadString("FIRSTStart", ""));
    }
}
