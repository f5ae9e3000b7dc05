// Stand-in for the CSJ / Pangle ad SDK (com.bytedance.sdk.openadsdk, served by no registry; the ad service is not rebuilt): constants passed to the SDK.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {

    private TTAdConstant() {
    }

    /** Scene a reward video is shown in. */
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
