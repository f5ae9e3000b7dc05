/*
 * Adds nothing of its own to BaseVideoController; the feed's behaviour lies in the components
 * attached to it.
 */
package com.calderix.svideo.video;

import android.content.Context;

import com.dueeeke.videoplayer.controller.BaseVideoController;

/** The feed's controller: it only passes the play state on to the page shown (a TikTokView). */
public class TikTokController extends BaseVideoController {

    public TikTokController(Context context) {
        super(context);
    }
}
