/*
 * Animates a view's left margin inside a RelativeLayout together with its alpha, moving both
 * toward target values over 300 ms. prepare records the current margin and alpha and the distance
 * to each target, and applyTransformation adds that distance scaled by the interpolated time.
 * startAnimation calls prepare again before each run, so every run starts from the view's present
 * state.
 */
package com.evsatix.icabbi.animations;

import android.view.View;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class CircleButtonMenuAnimation extends BaseAnimation {
    private int oldMargin;
    private int differenceMargin;
    private float oldAlpha;
    private float differenceAlpha;

    public CircleButtonMenuAnimation(View view, int targetLeftMargin, float targetAlpha) {
        super(view, DEFAULT_ANIMATION_TIME_MILLIS, null);
        prepare(targetLeftMargin, targetAlpha);
    }

    public void startAnimation(int targetLeftMargin, float targetAlpha) {
        prepare(targetLeftMargin, targetAlpha);
        view.startAnimation(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin = (int) (oldMargin + differenceMargin * interpolatedTime);
        view.setAlpha(oldAlpha + differenceAlpha * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    private void prepare(int targetLeftMargin, float targetAlpha) {
        // The cast requires the view's layout params to be RelativeLayout.LayoutParams; any other
        // kind throws ClassCastException.
        oldMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
        differenceMargin = targetLeftMargin - oldMargin;

        oldAlpha = view.getAlpha();
        differenceAlpha = targetAlpha - oldAlpha;
    }
}
