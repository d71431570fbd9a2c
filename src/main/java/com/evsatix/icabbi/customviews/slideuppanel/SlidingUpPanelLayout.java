/*
 * Lays out a full-size main child above a bottom panel and moves the panel with a ViewDragHelper.
 * slideOffset ties the parts together: drags set it in onViewPositionChanged, and onLayout places
 * the panel from it through getPanelTop. Clicks and releases pick a target offset of 0 or 1, which
 * the helper animates to, driven by computeScroll. Measurement must come first, since every
 * position is derived from the measured heights of the panel and its header.
 */
package com.evsatix.icabbi.customviews.slideuppanel;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds two children: the main content, then a panel at the bottom that slides up over it. The
 * collapsed panel shows only its header, the panel's first child; expanded, it shows whole. It is
 * dragged, or toggled by a click on it.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private final ViewDragHelper dragHelper;
    private PanelSlideListener panelSlideListener;
    private View panel;

    /**
     * 0 when collapsed, 1 when expanded; kept so layout passes leave the panel where it is.
     */
    private float slideOffset;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout needs at least two children. The panel must be a ViewGroup whose first child
        // is the header, because getCollapsedHeight casts it.
        panel = getChildAt(1);
        panel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any offset short of fully expanded, a half-open panel included, expands on
                // click; only a fully expanded panel collapses. smoothSlideViewTo returns true
                // while motion remains, and the posted frame starts the computeScroll loop.
                if (dragHelper.smoothSlideViewTo(panel, 0, getPanelTop(slideOffset < 1 ? 1 : 0))) {
                    ViewCompat.postInvalidateOnAnimation(SlidingUpPanelLayout.this);
                }
            }
        });
    }

    public void setPanelSlideListener(PanelSlideListener panelSlideListener) {
        this.panelSlideListener = panelSlideListener;
    }

    private int getCollapsedHeight() {
        return ((ViewGroup) panel).getChildAt(0).getMeasuredHeight();
    }

    /**
     * Example: a 1000 px layout with a 100 px header and a 600 px panel gives a slide range of
     * 500. Offset 0 then puts the top at 900, offset 1 at 400 and offset 0.5 at 650.
     */
    private int getPanelTop(float offset) {
        return getMeasuredHeight() - getCollapsedHeight() - (int) (getSlideRange() * offset);
    }

    private int getSlideRange() {
        return panel.getMeasuredHeight() - getCollapsedHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The panel is measured first, because the main child's height is the layout height minus
        // the measured height of the panel's header.
        measureChild(panel, widthMeasureSpec, heightMeasureSpec);
        // The main content ends where the collapsed panel begins.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - getCollapsedHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        int top = getPanelTop(slideOffset);
        panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here once the helper has captured
        // the panel.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == panel;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getSlideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The expanded top is the smaller value, so in the example above the panel stays
            // between 400 and 900.
            return Math.max(getPanelTop(1), Math.min(top, getPanelTop(0)));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The inverse of getPanelTop: a top of 650 gives (900 - 650) / 500 = 0.5.
            slideOffset = (float) (getPanelTop(0) - top) / getSlideRange();
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(panel, slideOffset);
            }
        }

        /**
         * A fling decides the direction; a slow release goes to the nearer end.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A negative yvel is an upward fling, which expands. With no velocity, offsets above
            // 0.5 expand and the rest collapse.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(0, getPanelTop(expand ? 1 : 0));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && panelSlideListener != null) {
                // Expanded and collapsed are reported only when dragging goes idle at exactly 1 or
                // 0.
                if (slideOffset == 1) {
                    panelSlideListener.onPanelExpanded(panel);
                } else if (slideOffset == 0) {
                    panelSlideListener.onPanelCollapsed(panel);
                }
            }
        }
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);
    }

    /**
     * Implements every callback as empty, so listeners override only what they need.
     */
    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelCollapsed(View panel) {
        }

        @Override
        public void onPanelExpanded(View panel) {
        }
    }
}
