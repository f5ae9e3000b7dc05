// Stand-in for the CSJ / Pangle ad SDK (com.bytedance.sdk.openadsdk, served by no registry; the ad service is not rebuilt): entry point that hands out the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /** Keeps the application context; the stand-in needs no keys or network. */
    public static void init(Context context) {
        MANAGER.init(context);
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
