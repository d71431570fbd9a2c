/*
 * A circle button view that inflates a layout holding an inner container and a title text view,
 * then sets the title text, colour, size, background and top and bottom drawables. These values
 * come either from XML attributes read once at construction or from a CircleButtonMenu passed to
 * setDataFromMenu. The background setters are overridden to paint the inner container instead of
 * the frame. The top and bottom drawable ids are kept in fields, so setting one side re-applies
 * both.
 */
package com.evsatix.icabbi.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.customviews.customfonts.CustomFontTextView;
import com.evsatix.icabbi.entities.helperentities.CircleButtonMenu;
import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.ResourcesUtil;

public class CircleButtonWidget extends FrameLayout {

    private View innerContainer;
    private TextView tvTitle;

    /**
     * Remembered so that changing one side keeps the other; 0 means no drawable on that side when
     * passed to setCompoundDrawablesWithIntrinsicBounds.
     */
    private int drawableTopRes = 0;
    private int drawableBottomRes = 0;

    public CircleButtonWidget(Context context) {
        this(context, null);
    }

    public CircleButtonWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButtonWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init must run first, because every setter used by populateFromAttributes dereferences
        // tvTitle or innerContainer.
        init();
        populateFromAttributes(attrs);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_circle_button, this, true);

        innerContainer = findViewById(R.id.wcb_inner_container);
        tvTitle = (TextView) findViewById(R.id.wcb_title);
    }

    private void populateFromAttributes(AttributeSet attrs){
        if(attrs != null){
            // Attributes are read by index into the styleable array: 0 title, 1 title colour, 2
            // big-text flag, 3 background, 4 top drawable, 5 bottom drawable.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CircleButtonWidget, 0, 0);
            try {
                setTitle(a.getString(0));
                // Only a true flag changes the size; otherwise the size from the layout is kept.
                if(a.getBoolean(2, false)){
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourcesUtil.getInstance(getContext()).getDimension(R.dimen.wcb_text_big));
                }
                // The -1 defaults mean "not set": setTitleColor ignores ids that are not positive,
                // and setBackgroundResource skips -1.
                setTitleColor(a.getResourceId(1, -1));
                setBackgroundResource(a.getResourceId(3, -1));
                setDrawableTop(a.getResourceId(4, 0));
                setDrawableBottom(a.getResourceId(5, 0));
            } catch (RuntimeException e) {
                LogUtil.e(getClass(), e.getMessage(), e);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Unlike the attribute path, this always sets the text size, to normal or big. Bottom is set
     * before top, but both fields end up applied together either way.
     */
    public void setDataFromMenu(CircleButtonMenu menu) {
        setTitle(menu.getTitle());
        setTitleColor(menu.getTitleColorRes());
        setBackgroundResource(menu.getBackgroundRes());
        setUseBigText(menu.isUseBigText());
        setDrawableBottom(menu.getDrawableBottom());
        setDrawableTop(menu.getDrawableTop());
    }

    public void setTitle(int titleRes) {
        tvTitle.setText(titleRes);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Only positive ids are resolved, so 0 or -1 leaves the current colour.
     */
    public void setTitleColor(int titleColor) {
        if (titleColor > 0) {
            tvTitle.setTextColor(ResourcesUtil.getInstance(getContext()).getColor(titleColor));
        }
    }

    public void setTitleFont(CustomFontTextView.Font font, int style) {
        // The font is applied only when the inflated title is a CustomFontTextView and a font is
        // given.
        if (tvTitle instanceof CustomFontTextView && font != null) {
            ((CustomFontTextView) tvTitle).setFont(font, style);
        }
    }

    public void setUseBigText(boolean bigText) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourcesUtil.getInstance(getContext()).getDimension(bigText ? R.dimen.wcb_text_big : R.dimen.wcb_text_normal));
    }

    public void setDrawableTop(int drawableRes) {
        // An id of 0 is accepted and clears that side, and -1 leaves it unchanged. For example,
        // after top 5 and then bottom 0, the top drawable stays and the bottom is removed.
        if (drawableRes > -1) {
            drawableTopRes = drawableRes;
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, drawableTopRes, 0, drawableBottomRes);
        }
    }

    public void setDrawableBottom(int drawableRes) {
        if (drawableRes > -1) {
            drawableBottomRes = drawableRes;
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, drawableTopRes, 0, drawableBottomRes);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        innerContainer.setBackgroundColor(color);
    }

    @Override
    public void setBackground(Drawable background) {
        innerContainer.setBackground(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // -1 is ignored, but 0 is passed on to the inner container.
        if (resid > -1) {
            innerContainer.setBackgroundResource(resid);
        }
    }
}
