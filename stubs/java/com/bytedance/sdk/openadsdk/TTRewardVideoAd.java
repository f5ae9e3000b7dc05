// Stand-in for the CSJ / Pangle ad SDK (com.bytedance.sdk.openadsdk, served by no registry; the ad service is not rebuilt): a reward video shown as a full-screen dialog; it "plays" for 3 s, then rewards; closing ends it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TTRewardVideoAd {

    private static final long PLAY_MILLIS = 3000;
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_NAME = "金币";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private RewardAdInteractionListener playAgainListener;
    private Dialog dialog;
    private boolean completed;
    private final Runnable playEnd = new Runnable() {
        @Override
        public void run() {
            complete();
        }
    };

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Kept only: the stand-in offers no "play again". */
    public void setRewardPlayAgainInteractionListener(RewardAdInteractionListener listener) {
        this.playAgainListener = listener;
    }

    /**
     * Shows a full-screen dialog with "广告" and a "关闭" control; onAdShow follows from the main
     * looper (so a listener set right after this call gets it). After 3 s the video completes:
     * onVideoComplete, onRewardVerify(true, ...), onRewardArrived(true, ...). Closing before that
     * calls onSkippedVideo; closing always calls onAdClose. The ad shows once.
     */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        if (dialog != null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout content = new FrameLayout(activity);
        content.setBackgroundColor(Color.BLACK);
        TextView label = new TextView(activity);
        label.setText("广告");
        label.setTextColor(Color.WHITE);
        label.setTextSize(32);
        content.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        int pad = (int) (8 * density);
        close.setPadding(2 * pad, pad, 2 * pad, pad);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        closeParams.setMargins(0, 4 * pad, 2 * pad, 0);
        content.addView(close, closeParams);

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                handler.removeCallbacks(playEnd);
                if (!completed && listener != null) {
                    listener.onSkippedVideo();
                }
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
        handler.postDelayed(playEnd, PLAY_MILLIS);
    }

    private void complete() {
        completed = true;
        if (listener != null) {
            listener.onVideoComplete();
            listener.onRewardVerify(true, REWARD_AMOUNT, REWARD_NAME, 0, "");
            listener.onRewardArrived(true, 0, new Bundle());
        }
    }

    public interface RewardAdInteractionListener {

        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        /** Default so that listeners written before this callback existed still compile. */
        default void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        }

        void onSkippedVideo();
    }
}
