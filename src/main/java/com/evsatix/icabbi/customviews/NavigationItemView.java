/*
 * A vertical drawer row that inflates a layout containing a title, a subtitle and an icon. It
 * applies a selector background and fills the texts and icon from XML attributes. Subclasses swap
 * the layout by overriding getLayoutId and extend init to set up their own views.
 */
package com.evsatix.icabbi.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.StringUtil;

public class NavigationItemView extends LinearLayout {

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvSubtitle;

    public NavigationItemView(Context context) {
        this(context, null);
    }

    public NavigationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs inside the constructor, so overridden init and getLayoutId run before the
        // subclass constructor body.
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NavigationItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        // Inflates with this as the root and attaches the result, so the ids below are found among
        // this view's children.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        tvTitle = (TextView) findViewById(R.id.ind_title);
        tvSubtitle = (TextView) findViewById(R.id.ind_subtitle);
        ivIcon = (ImageView) findViewById(R.id.ind_icon);
        setBackgroundResource(R.drawable.selector_transparent_to_white);
        setOrientation(VERTICAL);
        populateFromAttributes(attrs);
    }

    protected int getLayoutId() {
        return R.layout.item_navigation_drawer;
    }

    private void populateFromAttributes(AttributeSet attrs){
        if(attrs != null){
            // Attributes by index: 0 title, 1 subtitle, 2 icon, which falls back to ic_nd_profile
            // when unset.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.NavigationItemView, 0, 0);
            try {
                setTitle(a.getString(0));
                setSubtitle(a.getString(1));
                setIcon(a.getResourceId(2, R.drawable.ic_nd_profile));
            } catch (RuntimeException e) {
                LogUtil.e(getClass(), e.getMessage(), e);
            } finally {
                a.recycle();
            }
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setSubtitle(String subtitle) {
        // When StringUtil.isEmpty reports the subtitle empty, the view is set to GONE and the row
        // collapses to the title.
        if(!StringUtil.isEmpty(subtitle)){
            tvSubtitle.setText(subtitle);
            tvSubtitle.setVisibility(VISIBLE);
        } else {
            tvSubtitle.setVisibility(GONE);
        }
    }

    public void setIcon(int resId) {
        ivIcon.setImageResource(resId);
    }
}
