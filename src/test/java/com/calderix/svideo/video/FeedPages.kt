/*
 * Finds pages of a VerticalViewPager through the Tiktok2Adapter.ViewHolder each attached child
 * carries as its tag. The playing page is the one whose player container holds a VideoView first,
 * and icon reads the top compound drawable's resource through Robolectric's shadow.
 */
package com.calderix.svideo.video

import android.widget.TextView
import com.dueeeke.videoplayer.player.VideoView
import org.robolectric.Shadows.shadowOf

/** The page that holds the shared player, with the player; null while nothing plays. */
fun playing(pager: VerticalViewPager): Pair<Tiktok2Adapter.ViewHolder, VideoView<*>>? {
    for (i in 0 until pager.childCount) {
        // A child without such a tag fails this cast.
        val holder = pager.getChildAt(i).tag as Tiktok2Adapter.ViewHolder
        val v = holder.mPlayerContainer.getChildAt(0)
        if (v is VideoView<*>) return holder to v
    }
    return null
}

/** The attached page of an adapter position. */
fun page(pager: VerticalViewPager, position: Int): Tiktok2Adapter.ViewHolder =
    (0 until pager.childCount).map { pager.getChildAt(it).tag as Tiktok2Adapter.ViewHolder }
        .first { it.mPosition == position }

/** The resource of the icon above a count (like or collect). */
fun icon(tv: TextView): Int = shadowOf(tv.compoundDrawables[1]).createdFromResId
