// Stand-in for the CSJ / Pangle ad SDK (com.bytedance.sdk.openadsdk, served by no registry; the ad service is not rebuilt): a splash ad shown as a plain coloured view with a skip button, closed by the skip click or after 3 s.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class CSJSplashAd {

    /** closeType given to onSplashAdClose: the skip button was tapped. */
    static final int CLOSE_SKIP = 1;
    /** closeType given to onSplashAdClose: the 3 s count-down ran out. */
    static final int CLOSE_COUNT_DOWN = 2;
    private static final long SHOW_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout splashView;
    private SplashAdListener listener;
    private boolean shown;
    private boolean closed;
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            close(CLOSE_COUNT_DOWN);
        }
    };

    CSJSplashAd(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        splashView = new FrameLayout(context);
        splashView.setBackgroundColor(Color.parseColor("#FF7043"));
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.WHITE);
        label.setTextSize(32);
        splashView.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x66000000);
        int pad = (int) (8 * density);
        skip.setPadding(2 * pad, pad, 2 * pad, pad);
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(0, 4 * pad, 2 * pad, 0);
        splashView.addView(skip, skipParams);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(CLOSE_SKIP);
            }
        });
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSplashAdClick(CSJSplashAd.this);
                }
            }
        });
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /** The ad's view (the one showSplashView puts into the container). */
    public View getSplashView() {
        return splashView;
    }

    /**
     * Puts the ad view into container, calls onSplashAdShow and starts the 3 s count-down; the
     * skip click or the end of the count-down removes the view and calls onSplashAdClose.
     */
    public void showSplashView(ViewGroup container) {
        if (shown || container == null) {
            return;
        }
        shown = true;
        if (splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onSplashAdShow(this);
        }
        handler.postDelayed(countDown, SHOW_MILLIS);
    }

    private void close(int closeType) {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacks(countDown);
        if (splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        if (listener != null) {
            listener.onSplashAdClose(this, closeType);
        }
    }

    public interface SplashAdListener {

        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
