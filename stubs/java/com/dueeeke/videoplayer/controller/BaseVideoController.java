// Stand-in for DKVideoPlayer 3.x (com.dueeeke.videoplayer, served by no registry; the video decoder is not rebuilt): the overlay on a VideoView that passes the play state on to its components.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseVideoController extends FrameLayout {

    /** Each component, with true when it is private (its view stays where it is, e.g. in a list page). */
    private final Map<IControlComponent, Boolean> components = new LinkedHashMap<>();
    private VideoView<?> videoView;
    private int playState = VideoView.STATE_IDLE;

    public BaseVideoController(Context context) {
        super(context);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a component; it is attached to this controller and told the current play state. A
     * non-private component's view is added on top of the controller. Private components are
     * dropped again when the video is released (VideoView.release()).
     */
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        components.put(component, isPrivate);
        if (!isPrivate) {
            View view = component.getView();
            if (view != null && view.getParent() == null) {
                addView(view);
            }
        }
        component.attach(this);
        component.onPlayStateChanged(playState);
    }

    /** Called by VideoView.setVideoController. */
    public void setVideoView(VideoView<?> videoView) {
        this.videoView = videoView;
    }

    /** Called by VideoView on each change; passes the state to every component, then to onPlayStateChanged. */
    public void setPlayState(int playState) {
        this.playState = playState;
        for (IControlComponent component : new ArrayList<>(components.keySet())) {
            component.onPlayStateChanged(playState);
        }
        onPlayStateChanged(playState);
    }

    /** Called by VideoView.release(), after the components were told STATE_IDLE. */
    public void removePrivateComponents() {
        List<IControlComponent> drop = new ArrayList<>();
        for (Map.Entry<IControlComponent, Boolean> entry : components.entrySet()) {
            if (entry.getValue()) {
                drop.add(entry.getKey());
            }
        }
        for (IControlComponent component : drop) {
            components.remove(component);
        }
    }

    /** Hook for subclasses; called after the components. */
    protected void onPlayStateChanged(int playState) {
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isPlaying() {
        return playState == VideoView.STATE_PLAYING;
    }

    /** Pauses a playing video, otherwise starts or resumes it. */
    public void togglePlay() {
        if (videoView == null) {
            return;
        }
        if (isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }
}
