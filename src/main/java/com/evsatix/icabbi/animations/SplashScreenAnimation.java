/*
 * Pulses a view's alpha without end, using a 3-second cycle that restarts each time and an
 * accelerate-decelerate interpolator.
 */
package com.evsatix.icabbi.animations;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Transformation;

public class SplashScreenAnimation extends BaseAnimation {
    private static final int ANIMATION_TIME_MILLIS = 3000;

    public SplashScreenAnimation(View view) {
        super(view, ANIMATION_TIME_MILLIS, new AccelerateDecelerateInterpolator());
        setRepeatCount(INFINITE);
        setRepeatMode(RESTART);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float newAlpha;

        // Alpha falls from 1 to 0 over the first half and rises back to 1 over the second half;
        // both 0.25 and 0.75 give 0.5.
        if (interpolatedTime < 0.5) {
            newAlpha = 1 - interpolatedTime * 2;
        } else {
            newAlpha = interpolatedTime * 2 - 1;
        }

        // The 0.09 floor keeps the view faintly visible at the middle of each cycle.
        if (newAlpha < 0.09) {
            newAlpha = 0.09F;
        }

        view.setAlpha(newAlpha);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
