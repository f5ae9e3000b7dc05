/*
 * Guards SDK start-up with a flag so repeated init calls start it only once, while get() returns
 * the SDK's manager directly.
 */
package com.calderix.svideo.ad

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * Starts the ad SDK once and hands out its manager.
 */
object TTAdManagerHolder {
    private var initialized = false

    @JvmStatic
    fun get(): TTAdManager = TTAdSdk.getAdManager()

    @JvmStatic
    fun init(context: Context) {
        if (!initialized) {
            TTAdSdk.init(context)
            initialized = true
        }
    }
}
