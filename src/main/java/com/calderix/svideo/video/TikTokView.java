/*
 * Inflates the page layout into itself, keeps the cover and the controller it is attached to, and
 * shows or hides the cover on each play state.
 */
package com.calderix.svideo.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calderix.svideo.R;
import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * One feed page's overlay (cover, author, text, goods and the like / comment / collect buttons),
 * the feed controller's component while its page plays: the cover shows until the video plays,
 * and a tap on the page pauses or resumes it.
 */
public class TikTokView extends FrameLayout implements IControlComponent {

    private final View mThumb;
    private BaseVideoController mController;

    public TikTokView(Context context) {
        this(context, null);
    }

    public TikTokView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_tiktok_view, this, true);
        mThumb = findViewById(R.id.iv_thumb);
        // Taps before attach() find no controller and do nothing.
        setOnClickListener(v -> {
            if (mController != null) mController.togglePlay();
        });
    }

    @Override
    public void attach(BaseVideoController controller) {
        // Kept until the next attach, so taps go to the latest controller.
        mController = controller;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Only STATE_IDLE shows the cover; every other state, preparing and error among them,
        // hides it.
        mThumb.setVisibility(playState == VideoView.STATE_IDLE ? VISIBLE : GONE);
    }
}
