/*
 * Base for the view animations below: it keeps the target view and sets the duration, and it
 * applies an interpolator only when one is given, so passing null keeps Animation's default.
 */
package com.evsatix.icabbi.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

public abstract class BaseAnimation extends Animation {
    public static final int DEFAULT_ANIMATION_TIME_MILLIS = 300;

    protected final View view;

    protected BaseAnimation(View view, int durationMillis, Interpolator interpolator) {
        this.view = view;

        setDuration(durationMillis);
        if (interpolator != null) {
            setInterpolator(interpolator);
        }
    }

    public View getView() {
        return view;
    }
}
