/*
 * Hands the player a render view that is an ordinary black View, created anew for each player.
 */
package com.calderix.svideo.video;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.dueeeke.videoplayer.render.IRenderView;
import com.dueeeke.videoplayer.render.RenderViewFactory;

/** Makes the feed's render view: a plain black surface, as no decoder draws into it. */
public class TikTokRenderViewFactory extends RenderViewFactory {

    public static TikTokRenderViewFactory create() {
        return new TikTokRenderViewFactory();
    }

    @Override
    public IRenderView createRenderView(Context context) {
        final View view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        return new IRenderView() {
            @Override
            public View getView() {
                return view;
            }

            // Nothing is freed here: the view holds no surface or buffer, and dropping it is left
            // to its parent.
            @Override
            public void release() {
            }
        };
    }
}
