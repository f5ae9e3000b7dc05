/*
 * Reuses ViewPager's paging, flinging and snapping for vertical swipes, and changes only how pages
 * are drawn and how touches are read.
 */
package com.calderix.svideo.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages up and down: each page is drawn shifted from the horizontal slot to the
 * vertical one, and touches are handed to ViewPager with their axes swapped.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(@NonNull Context context) {
        this(context, null);
    }

    public VerticalViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // position -1 is the page above, 0 the one shown, 1 the one below.
                page.setTranslationX(-position * page.getWidth());
                // Both shifts scale with position: at 0.5 a 1080 by 1920 page moves 540 left,
                // which cancels ViewPager's own sideways offset, and 960 down.
                page.setTranslationY(position * page.getHeight());
            }
        });
        // No edge glow shows at the first or last page.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** The event with x and y exchanged, scaled to the other side's length. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // The touch's y is mapped onto the width: on 1080 by 1920, y 960 becomes x 540; an
        // unmeasured pager maps to 0 instead of dividing by zero.
        float newX = height == 0 ? 0 : ev.getY() / height * width;
        float newY = width == 0 ? 0 : ev.getX() / width * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the event, as the two scales undo each other (x 540 goes
        // back to y 960), so later handlers see the real point.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
