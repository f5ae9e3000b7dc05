/*
 * One shared instance is kept; init() stores the showing activity, its splash ad, the splash view
 * and a callback, and replaces whatever an earlier call stored.
 */
package com.calderix.svideo.ad

import android.app.Activity
import android.view.View
import com.bytedance.sdk.openadsdk.CSJSplashAd

/**
 * Keeps the splash ad of the screen that showed it, for the card an ad may leave behind when it
 * closes. The ad service in use offers no such card, so the callback only runs for one that does.
 */
class SplashCardManager private constructor() {
    private var activity: Activity? = null
    private var splashAd: CSJSplashAd? = null
    private var splashView: View? = null
    private var callback: Callback? = null

    /**
     * Each call overwrites all four fields, and the activity stays referenced here until the next
     * call replaces it.
     */
    fun init(activity: Activity, splashAd: CSJSplashAd?, splashView: View, callback: Callback) {
        this.activity = activity
        this.splashAd = splashAd
        this.splashView = splashView
        this.callback = callback
    }

    interface Callback {
        fun onStart()
        fun onClose()
    }

    companion object {
        private val instance = SplashCardManager()

        @JvmStatic
        fun getInstance(): SplashCardManager = instance
    }
}
