// baselib: conversions (the callers prefix the result with "data:image/png;base64,").
package com.aaron.baselib.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class TimeUtil {

    private TimeUtil() {
    }

    /** The bitmap as PNG in Base64 without line breaks; "" for a null bitmap. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect; the whole image is held in memory
        // while encoding.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the text on one line, as the data-URI prefix needs.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
