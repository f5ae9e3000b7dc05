// Stand-in for DKVideoPlayer 3.x (com.dueeeke.videoplayer, served by no registry; the video decoder is not rebuilt): the surface a video would be drawn on.
package com.dueeeke.videoplayer.render;

import android.view.View;

public interface IRenderView {

    /** The view VideoView puts under its controller while a video is on. */
    View getView();

    /** Called when VideoView releases the video and drops this view. */
    void release();
}
