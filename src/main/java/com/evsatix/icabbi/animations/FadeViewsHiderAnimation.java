/*
 * Fades a group of views together, to fully hidden or to fully visible, over 250 ms. hideViews and
 * showViews act only when the visibility flag changes. They take the start alpha from the first
 * view and start the animation on that view alone, and applyTransformation writes the same alpha
 * to every view.
 */
package com.evsatix.icabbi.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FadeViewsHiderAnimation extends Animation {
    private static final int ANIMATION_DURATION = 250;
    private static final float ALPHA_VISIBLE = 1f;
    private static final float ALPHA_HIDDEN = 0f;

    private View[] views;
    private boolean viewsVisible;
    private float oldAlpha;
    private float differenceAlpha;

    public FadeViewsHiderAnimation(View... views) {
        // At least one view is needed, because hideViews and showViews read views[0].
        this.views = views;
        viewsVisible = true;

        setDuration(ANIMATION_DURATION);
    }

    public void hideViews() {
        if (viewsVisible) {
            oldAlpha = views[0].getAlpha();
            differenceAlpha = ALPHA_HIDDEN - oldAlpha;
            // The flag flips when the fade starts, not when it ends, so a repeated call during a
            // run is ignored.
            viewsVisible = false;
            views[0].startAnimation(this);
        }
    }

    public void showViews() {
        if (!viewsVisible) {
            oldAlpha = views[0].getAlpha();
            differenceAlpha = ALPHA_VISIBLE - oldAlpha;
            viewsVisible = true;
            views[0].startAnimation(this);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float alpha = oldAlpha + differenceAlpha * interpolatedTime;

        for (View view : views) {
            view.setAlpha(alpha);
        }
    }

    public boolean isViewsVisible() {
        return viewsVisible;
    }
}
