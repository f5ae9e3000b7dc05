// Stand-in for DKVideoPlayer 3.x (com.dueeeke.videoplayer, served by no registry; the video decoder is not rebuilt): the player view; it keeps the url, looping and play state and shows the render view, without decoding.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.render.IRenderView;
import com.dueeeke.videoplayer.render.RenderViewFactory;

public class VideoView<P extends AbstractPlayer> extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private String url;
    private boolean looping;
    private int playState = STATE_IDLE;
    private RenderViewFactory renderViewFactory;
    private IRenderView renderView;
    private View plainView;
    private BaseVideoController controller;

    public VideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setRenderViewFactory(RenderViewFactory renderViewFactory) {
        this.renderViewFactory = renderViewFactory;
    }

    /** Puts the controller on top of the video (null removes the current one). */
    public void setVideoController(BaseVideoController controller) {
        if (this.controller != null) {
            removeView(this.controller);
            this.controller.setVideoView(null);
        }
        this.controller = controller;
        if (controller != null) {
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setVideoView(this);
            controller.setPlayState(playState);
        }
    }

    /** From idle: shows the render view and plays; from paused: resumes. */
    public void start() {
        if (playState == STATE_PLAYING) {
            return;
        }
        if (playState == STATE_IDLE) {
            showRenderView();
        }
        setPlayState(STATE_PLAYING);
    }

    public void pause() {
        if (playState == STATE_PLAYING) {
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (playState == STATE_PAUSED) {
            setPlayState(STATE_PLAYING);
        }
    }

    /** Drops the render view and goes back to idle; the controller forgets its private components. */
    public void release() {
        if (renderView != null) {
            removeView(renderView.getView());
            renderView.release();
            renderView = null;
        }
        if (plainView != null) {
            removeView(plainView);
            plainView = null;
        }
        if (playState != STATE_IDLE) {
            setPlayState(STATE_IDLE);
        }
        if (controller != null) {
            controller.removePrivateComponents();
        }
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    /** STATE_IDLE, STATE_PLAYING or STATE_PAUSED. */
    public int getCurrentPlayState() {
        return playState;
    }

    private void showRenderView() {
        View view;
        if (renderViewFactory != null) {
            renderView = renderViewFactory.createRenderView(getContext());
            view = renderView.getView();
        } else {
            plainView = new View(getContext());
            view = plainView;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void setPlayState(int state) {
        playState = state;
        if (controller != null) {
            controller.setPlayState(state);
        }
    }
}
