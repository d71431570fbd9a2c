package com.evsatix.icabbi.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

/**
 * MapView that reports when a finger goes down on the map and when it is lifted, so screens can
 * hide their overlays while the user drags the map.
 */
public class CustomMapView extends MapView {

    private GoogleMap map;
    private TouchCallback touchCallback;

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once the map is ready; touches before that move nothing and are not reported.
     */
    public void init(GoogleMap map) {
        this.map = map;
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are reported only after init and once a callback is set.
        if (map != null && touchCallback != null) {
            // Masked, so extra fingers' POINTER_DOWN and POINTER_UP are not reported.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchCallback.onTouchDown();
                    break;
                case MotionEvent.ACTION_UP:
                // A cancel counts as a lift, so overlays return when a parent takes the gesture.
                case MotionEvent.ACTION_CANCEL:
                    touchCallback.onTouchUp();
                    break;
            }
        }
        // The map always gets the event; the callback only observes.
        return super.dispatchTouchEvent(ev);
    }

    public interface TouchCallback {
        void onTouchDown();

        void onTouchUp();
    }
}
