// Stand-in for DKVideoPlayer 3.x (com.dueeeke.videoplayer, served by no registry; the video decoder is not rebuilt): the decoder type VideoView is parameterised with; nothing decodes.
package com.dueeeke.videoplayer.player;

public abstract class AbstractPlayer {

    protected AbstractPlayer() {
    }
}
