package com.evsatix.icabbi.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate spinner: an arc that turns for as long as the view is drawn, that is while it is
 * visible.
 */
public class ProgressWheel extends View {

    /**
     * One full turn per second.
     */
    private static final int TURN_MILLIS = 1000;
    /**
     * Leaves a 90-degree gap, which makes the turning visible.
     */
    private static final float ARC_DEGREES = 270f;
    private static final float BAR_WIDTH_DP = 3f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        // The width is given in dp; at density 2 the bar is 6 px wide.
        barPaint.setStrokeWidth(BAR_WIDTH_DP * getResources().getDisplayMetrics().density);
        barPaint.setColor(Color.BLACK);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A centred square, inset by half the stroke so the bar is not clipped.
        float inset = barPaint.getStrokeWidth() / 2;
        // E.g. a 100x60 view with a 6 px bar gets bounds 23, 3, 77, 57.
        float size = Math.min(w, h);
        arcBounds.set((w - size) / 2 + inset, (h - size) / 2 + inset, (w + size) / 2 - inset, (h + size) / 2 - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Angle from the clock, e.g. uptime 12250 ms is 250 ms into the turn, which gives 90
        // degrees.
        float startAngle = SystemClock.uptimeMillis() % TURN_MILLIS * 360f / TURN_MILLIS;
        canvas.drawArc(arcBounds, startAngle, ARC_DEGREES, false, barPaint);
        // Hidden or detached views are not drawn, so the spinning stops by itself.
        postInvalidateOnAnimation();
    }
}
