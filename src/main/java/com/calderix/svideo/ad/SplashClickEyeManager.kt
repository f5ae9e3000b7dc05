/*
 * A single shared flag, false until setSupportSplashClickEye sets it; readers see the last value
 * written.
 */
package com.calderix.svideo.ad

/**
 * Whether a closing splash ad may shrink into a small floating window ("click eye").
 */
class SplashClickEyeManager private constructor() {
    /**
     * Writable only through setSupportSplashClickEye.
     */
    var isSupportSplashClickEye = false
        private set

    fun setSupportSplashClickEye(support: Boolean) {
        isSupportSplashClickEye = support
    }

    companion object {
        private val instance = SplashClickEyeManager()

        @JvmStatic
        fun getInstance(): SplashClickEyeManager = instance
    }
}
