// baselib: logging through android.util.Log.
package com.aaron.baselib.tools;

import android.util.Log;

public class EasyLog {

    /**
     * The only instance; all messages share its tag.
     */
    public static final EasyLog DEFAULT = new EasyLog("EasyLog");

    private final String tag;

    private EasyLog(String tag) {
        this.tag = tag;
    }

    public void e(String message) {
        // String.valueOf turns a null message into the text null.
        Log.e(tag, String.valueOf(message));
    }
}
