/*
 * Changes a view's layout height from its measured height to a target over the given duration.
 * setTargetHeight reads the start height when called, and a view that has not been laid out yet
 * reports 0 and animates from there.
 */
package com.evsatix.icabbi.animations;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class SmoothHeightChangeAnimation extends BaseAnimation {
    private int oldHeight;
    private int differenceHeight;

    public SmoothHeightChangeAnimation(View view, int targetHeight, int durationMillis, Interpolator interpolator) {
        super(view, durationMillis, interpolator);
        setTargetHeight(targetHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The step is computed from the fixed start height on every frame, so truncation never
        // accumulates.
        int newHeight = oldHeight + (int)(differenceHeight * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public void setTargetHeight(int targetHeight) {
        oldHeight = view.getHeight();
        differenceHeight = targetHeight - oldHeight;
    }
}
