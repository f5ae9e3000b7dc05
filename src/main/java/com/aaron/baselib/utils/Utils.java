// baselib: holds the application context for the library, and device helpers.
package com.aaron.baselib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

public class Utils {

    /**
     * Holds only the application context after init, which lives as long as the process, so no
     * activity is kept alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private Utils() {
    }

    /** Called once by the app's Application before anything else of the library is used. */
    public static void init(Context context) {
        // Takes the application context even when an Activity is passed; a second call replaces
        // the first.
        Utils.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        // SharedPreferencesManager, EasyToast and NetworkUtils all reach this, so using them
        // before init throws here.
        if (context == null) {
            throw new IllegalStateException("Utils.init(Context) has not been called");
        }
        return context;
    }

    /** Settings.Secure.ANDROID_ID, or "" when the device has none. */
    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
