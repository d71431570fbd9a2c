/*
 * Fades a view from its current alpha to a target alpha, using the given duration and
 * interpolator. setTargetAlpha reads the start alpha at the moment it is called.
 */
package com.evsatix.icabbi.animations;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class FadeAnimation extends BaseAnimation {
    private float oldAlpha;
    private float differenceAlpha;

    public FadeAnimation(View view, float targetAlpha, int durationMillis, Interpolator interpolator) {
        super(view, durationMillis, interpolator);
        setTargetAlpha(targetAlpha);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float newAlpha = oldAlpha + differenceAlpha * interpolatedTime;
        view.setAlpha(newAlpha);
        view.requestLayout();
    }

    /**
     * Call again before restarting if the view's alpha has changed since, or the fade begins from
     * a stale value.
     */
    public void setTargetAlpha(float targetAlpha) {
        oldAlpha = view.getAlpha();
        differenceAlpha = targetAlpha - oldAlpha;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
