// baselib: app and device checks.
package com.aaron.baselib.utils;

import java.io.File;

public class AppUtils {

    /**
     * Each entry ends in "/" because isRoot appends "su" directly.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/",
            "/system/sbin/", "/vendor/bin/", "/su/bin/"
    };

    private AppUtils() {
    }

    /** True when an su binary is found in one of the usual system folders. */
    public static boolean isRoot() {
        // Returns on the first path that exists; only existence is checked, and the checks touch
        // the file system on the calling thread.
        for (String path : SU_PATHS) {
            if (new File(path + "su").exists()) return true;
        }
        return false;
    }
}
