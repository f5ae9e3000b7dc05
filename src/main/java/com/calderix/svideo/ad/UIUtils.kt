/*
 * Reads the display metrics of the given context's resources, and converts between pixels and dp
 * by dividing by the density.
 */
package com.calderix.svideo.ad

import android.content.Context

/**
 * Screen sizes for the ad slots.
 */
object UIUtils {
    @JvmStatic
    fun getScreenWidthDp(context: Context): Float {
        val metrics = context.resources.displayMetrics
        return metrics.widthPixels / metrics.density
    }

    @JvmStatic
    fun getScreenWidthInPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun px2dip(context: Context, pxValue: Float): Int =
        (pxValue / context.resources.displayMetrics.density + 0.5f).toInt()
}
