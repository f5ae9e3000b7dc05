// Stand-in for DKVideoPlayer 3.x (com.dueeeke.videoplayer, served by no registry; the video decoder is not rebuilt): a view that follows the play state (e.g. a page's cover and buttons).
package com.dueeeke.videoplayer.controller;

import android.view.View;

public interface IControlComponent {

    /** Called by addControlComponent; the controller can toggle play/pause (togglePlay()). */
    void attach(BaseVideoController controller);

    /** The component's view; a non-private component's view is added on top of the controller. */
    View getView();

    /** One of VideoView.STATE_IDLE, STATE_PLAYING, STATE_PAUSED. */
    void onPlayStateChanged(int playState);
}
