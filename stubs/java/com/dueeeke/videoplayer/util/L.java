// Stand-in for DKVideoPlayer 3.x (com.dueeeke.videoplayer, served by no registry; the video decoder is not rebuilt): the player's logger.
package com.dueeeke.videoplayer.util;

import android.util.Log;

public final class L {

    private static final String TAG = "VideoPlayer";

    private L() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
