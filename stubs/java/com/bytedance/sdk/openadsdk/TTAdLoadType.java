// Stand-in for the CSJ / Pangle ad SDK (com.bytedance.sdk.openadsdk, served by no registry; the ad service is not rebuilt): load type given to AdSlot.Builder.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
