/*
 * Expands or collapses the pickup pin view over 250 ms. expand and collapse act only when the
 * collapsed flag changes. Each one captures the pin's current size, the go button's scale and
 * alpha, and the collapsed content's alpha, then starts the animation on the pin. On each frame
 * the pin's layout params are resized toward pixel sizes read from dimension resources. The go
 * button and the content views are scaled and faded using the go button's start values. The
 * collapsed content fades only near the end of a collapse or near the start of an expand.
 */
package com.evsatix.icabbi.animations;

import android.view.View;
import android.view.animation.Transformation;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class PickupPinAnimation extends BaseAnimation {
    private static final int DURATION = 250;

    private final float EXPANDED_SCALE = 1f;
    private final float COLLAPSED_SCALE = 0f;
    private final float EXPANDED_ALPHA = 1f;
    private final float COLLAPSED_ALPHA = 0f;
    private final float COLLAPSED_CONTENT_VIEW_OFFSET = 0.3f;

    private final int EXPANDED_WIDTH;
    private final int EXPANDED_HEIGHT;
    private final int COLLAPSED_WIDTH;
    private final int COLLAPSED_HEIGHT;

    private int oldWidth;
    private int differenceWidth;
    private int oldHeight;
    private int differenceHeight;
    private float oldScale;
    private float differenceScale;
    private float oldAlpha;
    private float differenceAlpha;
    private float ccvOldAlpha;
    private float ccvDifferenceAlpha;

    /**
     * The flag starts false, so the pin is treated as expanded at first and an initial expand call
     * does nothing.
     */
    private boolean collapsed;
    private View goBtn;
    private List<View> contentViews;
    private View collapsedContentView;

    public PickupPinAnimation(View pickupPinView, View goBtn) {
        super(pickupPinView, DURATION, null);

        EXPANDED_WIDTH = ResourcesUtil.getInstance(pickupPinView.getContext()).getDimensionPixelSize(R.dimen.wpp_width);
        EXPANDED_HEIGHT = ResourcesUtil.getInstance(pickupPinView.getContext()).getDimensionPixelSize(R.dimen.wpp_content_height);
        COLLAPSED_WIDTH = ResourcesUtil.getInstance(pickupPinView.getContext()).getDimensionPixelSize(R.dimen.wpp_collapsed_size);
        COLLAPSED_HEIGHT = COLLAPSED_WIDTH;

        this.goBtn = goBtn;
        contentViews = new ArrayList<>();
        contentViews.add(pickupPinView.findViewById(R.id.wpp_address_container));
        contentViews.add(pickupPinView.findViewById(R.id.wpp_eta_container));
        contentViews.add(pickupPinView.findViewById(R.id.wpp_progress));
        collapsedContentView = pickupPinView.findViewById(R.id.wpp_collapsed_content);
    }

    public void expand() {
        if (collapsed) {
            calculateMeasurements(true);
            collapsed = false;
            view.startAnimation(this);
        }
    }

    public void collapse() {
        if (!collapsed) {
            calculateMeasurements(false);
            collapsed = true;
            view.startAnimation(this);
        }
    }

    private void calculateMeasurements(boolean expand) {
        oldWidth = view.getWidth();
        differenceWidth = (expand ? EXPANDED_WIDTH : COLLAPSED_WIDTH) - oldWidth;
        oldHeight = view.getHeight();
        differenceHeight = (expand ? EXPANDED_HEIGHT : COLLAPSED_HEIGHT) - oldHeight;
        // Only the go button's scale and alpha are read here; changeViewsScaleAndAlpha applies
        // these same start values to every content view.
        oldScale = goBtn.getScaleX();
        differenceScale = (expand ? EXPANDED_SCALE : COLLAPSED_SCALE) - oldScale;
        oldAlpha = goBtn.getAlpha();
        differenceAlpha = (expand ? EXPANDED_ALPHA : COLLAPSED_ALPHA) - oldAlpha;
        ccvOldAlpha = collapsedContentView.getAlpha();
        // The collapsed content moves opposite to the go button: toward visible on collapse and
        // toward hidden on expand.
        ccvDifferenceAlpha = (expand ? COLLAPSED_ALPHA : EXPANDED_ALPHA) - ccvOldAlpha;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        changeViewsScaleAndAlpha(goBtn, interpolatedTime);
        for (View v : contentViews) {
            changeViewsScaleAndAlpha(v, interpolatedTime);
        }
        // The layout size is rebuilt from the start size plus the truncated step on every frame,
        // so rounding does not build up.
        view.getLayoutParams().width = oldWidth + (int) (differenceWidth * interpolatedTime);
        view.getLayoutParams().height = oldHeight + (int) (differenceHeight * interpolatedTime);
        view.requestLayout();
        goBtn.requestLayout();
        //update collapsed view in last 30%
        if (collapsed && interpolatedTime > 1 - COLLAPSED_CONTENT_VIEW_OFFSET) {
            collapsedContentView.setAlpha(ccvOldAlpha + ccvDifferenceAlpha * interpolatedTime);
        }
        //hide collapsed content at the beginning of animation
        if (!collapsed && interpolatedTime < COLLAPSED_CONTENT_VIEW_OFFSET) {
            collapsedContentView.setAlpha(ccvOldAlpha + ccvDifferenceAlpha * interpolatedTime - 1 + COLLAPSED_CONTENT_VIEW_OFFSET);
        }
    }

    private void changeViewsScaleAndAlpha(View view, float interpolatedTime) {
        view.setAlpha(oldAlpha + differenceAlpha * interpolatedTime);
        view.setScaleX(oldScale + differenceScale * interpolatedTime);
        view.setScaleY(oldScale + differenceScale * interpolatedTime);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
