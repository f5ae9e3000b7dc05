// baselib: a download progress bar with its percentage written on it.
package com.aaron.baselib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FlikerProgressBar extends View {

    /**
     * The paints and the rect are reused by onDraw, so no Paint or RectF is made per frame.
     */
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    /**
     * Only this two-argument constructor exists; creating the view in code means passing null
     * attrs.
     */
    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.parseColor("#FF4081"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** progress in percent, 0 to 100. */
    public void setProgress(float progress) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0; invalidate then
        // schedules onDraw.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float radius = height / 2f;
        // The full-width track is drawn faintly at alpha 60, then alpha goes back to 255 for the
        // filled part; setAlpha leaves the color itself unchanged.
        barPaint.setAlpha(60);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, barPaint);
        barPaint.setAlpha(255);
        // At width 400 and progress 45 the filled part is 180 wide; a radius of half the height
        // rounds both ends.
        rect.set(0, 0, width * progress / 100f, height);
        canvas.drawRoundRect(rect, radius, radius, barPaint);
        // ascent is negative, so this centers the text vertically; the int cast truncates, so 99.9
        // shows 99%.
        float baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText((int) progress + "%", width / 2f, baseline, textPaint);
    }
}
