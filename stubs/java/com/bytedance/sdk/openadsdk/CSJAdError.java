// Stand-in for the CSJ / Pangle ad SDK (com.bytedance.sdk.openadsdk, served by no registry; the ad service is not rebuilt): error handed to the splash listener (the stand-in never fails).
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {

    private CSJAdError() {
    }
}
