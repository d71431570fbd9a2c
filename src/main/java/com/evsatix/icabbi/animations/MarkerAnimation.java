/*
 * Moves a map marker over 3 seconds by first turning it to a target rotation and then sliding it
 * to a target position. prepare records the marker's current rotation and position and the
 * short-way differences to the targets. A 0-to-1 value animator feeds its fraction into
 * applyTransformation, which rotates during the first quarter and moves during the remaining three
 * quarters.
 */
package com.evsatix.icabbi.animations;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerAnimation extends ValueAnimator {
    private static int ROTATION_ANIMATION_PART = 4;
    private static float ROTATION_ANIMATION_PART_PERCENT = 1f / ROTATION_ANIMATION_PART;

    private Marker marker;
    private float oldRotation;
    private float differenceRotation;
    private double oldLat, oldLng;
    private double differenceLat, differenceLng;

    public MarkerAnimation(Marker marker, float targetRotation, double targetLat, double targetLng) {
        this.marker = marker;

        prepare(targetRotation, targetLat, targetLng);

        setDuration(3000);
        setFloatValues(0f, 1f);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyTransformation(animation.getAnimatedFraction());
            }
        });
    }

    public void startAnimation() {
        // Runs when rotation, latitude or longitude changes.
        if (differenceRotation != 0 || differenceLat != 0 || differenceLng != 0) {
            start();
        }
    }

    protected void applyTransformation(float interpolatedTime) {
        // Example: fraction 0.625 maps to (0.625 - 0.25) * 4 / 3 = 0.5, halfway along the path.
        // Fraction 0.1 applies 0.1 * 4 = 0.4 of the turn.
        if (interpolatedTime > ROTATION_ANIMATION_PART_PERCENT) {
            //get time from 0 to 1
            interpolatedTime = (interpolatedTime - ROTATION_ANIMATION_PART_PERCENT) * ROTATION_ANIMATION_PART / (ROTATION_ANIMATION_PART - 1);
            double lat = oldLat + differenceLat * interpolatedTime;
            double lng = oldLng + differenceLng * interpolatedTime;
            marker.setPosition(new LatLng(lat, lng));
        } else {
            float rotation = oldRotation + differenceRotation * interpolatedTime * ROTATION_ANIMATION_PART;
            marker.setRotation(rotation);
        }
    }

    public void prepare(float targetRotation, double targetLat, double targetLng) {
        oldRotation = marker.getRotation();
        differenceRotation = targetRotation - oldRotation;
        oldLat = marker.getPosition().latitude;
        // This keeps the turn between -180 and 180 degrees. From 350 to 10 the difference is -340,
        // which wraps to -340 + 360 = 20.
        if (Math.abs(differenceRotation) > 180) {
            differenceRotation -= Math.signum(differenceRotation) * 360;
        }
        differenceLat = targetLat - oldLat;

        oldLng = marker.getPosition().longitude;
        differenceLng = targetLng - oldLng;
        // Longitude wraps the same way, so a move across the 180th meridian goes the short way.
        if (Math.abs(differenceLng) > 180) {
            differenceLng -= Math.signum(differenceLng) * 360;
        }
    }
}
