/*
 * Holds static helpers used when the feed moves a view between pages; the class cannot be
 * instantiated.
 */
package com.calderix.svideo.video;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/** Helpers of the feed's player. */
public final class Utils {

    private Utils() {
    }

    /** Detaches the view from its parent, so it can be added to another page. */
    public static void removeViewFormParent(View v) {
        // A null view, or one without a ViewGroup parent, is left as it is.
        if (v == null) return;
        ViewParent parent = v.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(v);
        }
    }
}
