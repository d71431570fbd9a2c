/*
 * Changes a view's layout width from its measured width to a target over the given duration.
 * setTargetWidth reads the start width when called, and a view that has not been laid out yet
 * reports 0 and animates from there.
 */
package com.evsatix.icabbi.animations;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class SmoothWidthChangeAnimation extends BaseAnimation {
    private int oldWidth;
    private int differenceWidth;

    public SmoothWidthChangeAnimation(View view, int targetWidth, int durationMillis, Interpolator interpolator) {
        super(view, durationMillis, interpolator);
        setTargetWidth(targetWidth);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The step is computed from the fixed start width on every frame, so truncation never
        // accumulates.
        int newWidth = oldWidth + (int)(differenceWidth * interpolatedTime);
        view.getLayoutParams().width = newWidth;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public void setTargetWidth(int targetWidth) {
        oldWidth = view.getWidth();
        differenceWidth = targetWidth - oldWidth;
    }
}
