/*
 * A stacked menu of circle buttons. The first-level container holds one CircleButtonWidget per
 * menu, overlapping, with left margins that spread out when opened and bunch together when closed.
 * A second level shows a submenu in a horizontal RecyclerView in place of the first level.
 * Selecting a menu moves it to index 0 and repopulates. The button at index 0 gets
 * firstItemClicked: a click on it opens a closed menu, while clicks on the other buttons go
 * through onMenuClicked and act only while opened. Subclasses can take over any click by returning
 * true from onMenuItemClicked.
 */
package com.evsatix.icabbi.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.adapters.CircleButtonsMenuAdapter;
import com.evsatix.icabbi.animations.BaseAnimation;
import com.evsatix.icabbi.animations.CircleButtonMenuAnimation;
import com.evsatix.icabbi.animations.FadeAnimation;
import com.evsatix.icabbi.customviews.utils.ClickCallback;
import com.evsatix.icabbi.entities.helperentities.CircleButtonMenu;
import com.evsatix.icabbi.util.ResourcesUtil;
import com.evsatix.icabbi.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CircleButtonsMenuWidget extends FrameLayout {

    /**
     * Alpha for the buttons behind the front one; the front button is always set to
     * OPENED_BUTTONS_ALPHA in populate.
     */
    private static final float CLOSED_BUTTONS_ALPHA = 0.6f;
    private static final float OPENED_BUTTONS_ALPHA = 1f;
    /**
     * Per-index step of left margin in pixels; a button's margin is this step times its menu
     * index.
     */
    private final int openedMargin;
    private final int closedMargin;
    private RelativeLayout firstLevelContainer;
    private View secondLevelContainer;
    private CircleButtonsMenuAdapter adapter;
    /**
     * Chooses the margin step in populate and the alpha in showSecondaryButtons, and gates whether
     * clicks act.
     */
    private boolean opened;
    private View slBackButton;

    protected List<CircleButtonMenu> menuList;
    protected CircleButtonMenu selectedMenu;

    /**
     * Both listeners recover the menu from the view tag that populate sets.
     */
    private OnClickListener itemClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuClicked((CircleButtonMenu) v.getTag());
        }
    };

    private OnClickListener firstItemClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onFirstLevelMenuClicked((CircleButtonMenu) v.getTag());
        }
    };

    public CircleButtonsMenuWidget(Context context) {
        this(context, null);
    }

    public CircleButtonsMenuWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButtonsMenuWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        openedMargin = ResourcesUtil.getInstance(context).getDimensionPixelSize(R.dimen.wcbm_opened_margin);
        closedMargin = ResourcesUtil.getInstance(context).getDimensionPixelSize(R.dimen.wcbm_closed_margin);
        init();
    }

    /**
     * Called from the constructor, so an override runs before any subclass field initializers.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_circle_buttons_menu, this, true);
        firstLevelContainer = (RelativeLayout) findViewById(R.id.wcbm_first_level_container);
        setupSecondLevelLayout();
    }

    protected void setupSecondLevelLayout() {
        secondLevelContainer = findViewById(R.id.wcbm_second_level_container);
        slBackButton = findViewById(R.id.wcbm_back_btn);
        slBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSecondLevel();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.wcbm_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts with no menus. A submenu pick that the hook does not consume becomes
        // the selection and closes both levels.
        adapter = new CircleButtonsMenuAdapter(null, new ClickCallback() {
            @Override
            public void onClick(Object object) {
                if (!onMenuItemClicked((CircleButtonMenu) object)) {
                    setSelectedMenu((CircleButtonMenu) object);
                    closeSecondLevel();
                    closeFirstLevelMenu();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null menu hides the button instead of clearing it. The font is applied with NORMAL style.
     */
    protected void setupButton(CircleButtonWidget button, CircleButtonMenu menu) {
        if (menu != null) {
            button.setTitle(menu.getTitle());
            button.setUseBigText(menu.isUseBigText());
            button.setTitleColor(menu.getTitleColorRes());
            button.setBackgroundResource(menu.getBackgroundRes());
            button.setDrawableTop(menu.getDrawableTop());
            button.setDrawableBottom(menu.getDrawableBottom());
            button.setTitleFont(menu.getFont(), Typeface.NORMAL);
            button.setVisibility(VISIBLE);
        } else {
            button.setVisibility(GONE);
        }
    }

    /**
     * The list is kept by reference, and setSelectedMenu may reorder it in place. With a prior
     * selection, that selection is moved or inserted at the front. Otherwise the list is shown as
     * given and its first entry becomes selected. An empty list removes all buttons and leaves
     * selectedMenu null.
     */
    public void setMenuList(@NonNull List<CircleButtonMenu> menuList) {
        this.menuList = menuList;
        if (selectedMenu != null) {
            setSelectedMenu(selectedMenu);
        } else {
            populate(this.menuList);
            if (!Util.isListEmptyOrNull(menuList)) {
                selectedMenu = this.menuList.get(0);
            }
        }
    }

    protected void populate(List<CircleButtonMenu> menus) {
        int listSize = menus.size();
        int childCount = firstLevelContainer.getChildCount();
        // Extra children are trimmed from the end, so the remaining ones can be reused.
        if (listSize < childCount) {
            firstLevelContainer.removeViews(listSize, childCount - listSize);
        }
        // children are stacked in reverse order so the first menu is drawn on top
        for (int i = listSize - 1; i > -1; i--) {
            CircleButtonMenu menu = menus.get(i);
            CircleButtonWidget widget;
            // Menu i lives at child index listSize-1-i, so menu 0 is the last child and drawn on
            // top. For example, with one existing child and three menus, menus 2 and 1 are
            // inserted at indices 0 and 1, which pushes the old child to index 2, where menu 0
            // reuses it.
            if (i > childCount - 1) {
                widget = new CircleButtonWidget(getContext());
                firstLevelContainer.addView(widget, listSize - 1 - i, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                widget = (CircleButtonWidget) firstLevelContainer.getChildAt(firstLevelContainer.getChildCount() - 1 - i);
            }
            ((RelativeLayout.LayoutParams) widget.getLayoutParams()).leftMargin = (opened ? openedMargin : closedMargin) * i;
            // The margin just set is step times i, so with an opened step of 40 menu 2 sits 80
            // pixels right of menu 0 at the left edge.
            setupButton(widget, menu);
            // Only the front button uses the first-item listener.
            widget.setOnClickListener(i == 0 ? firstItemClicked : itemClicked);
            widget.setTag(menu);
        }
        // The front button is forced to full alpha; the other buttons keep whatever alpha they
        // already have.
        if (firstLevelContainer.getChildCount() > 0) {
            firstLevelContainer.getChildAt(firstLevelContainer.getChildCount() - 1).setAlpha(OPENED_BUTTONS_ALPHA);
        }
    }

    /**
     * Null is ignored. equals decides membership and removal.
     */
    public void setSelectedMenu(CircleButtonMenu menu) {
        if (menu != null) {
            selectedMenu = menu;

            // A menu not in the list is shown in front in a new list, while the stored menuList
            // stays unchanged.
            if (!menuList.contains(menu)) {
                List<CircleButtonMenu> list = new ArrayList<>();
                list.add(menu);
                for (CircleButtonMenu cbm : menuList) {
                    list.add(cbm);
                }
                populate(list);
            } else {
                menuList.remove(menu);
                menuList.add(0, menu);
                populate(menuList);
            }
        }
    }

    /**
     * When opened and not consumed, an existing selection just closes the menu. With no selection,
     * the menu's submenu opens, or the menu itself is selected when it has no submenu.
     */
    protected void onFirstLevelMenuClicked(CircleButtonMenu menu) {
        if (opened) {
            if (!onMenuItemClicked(menu)) {
                if (selectedMenu != null) {
                    closeFirstLevelMenu();
                } else {
                    if (!Util.isListEmptyOrNull(menu.getSubmenu())) {
                        openSecondLevelMenu(menu.getSubmenu());
                    } else {
                        setSelectedMenu(menu);
                        closeFirstLevelMenu();
                    }
                }
            }
        } else {
            openFirstLevelMenu();
        }
    }

    /**
     * The first level closes whether a submenu opened or the menu was selected.
     */
    protected void onMenuClicked(CircleButtonMenu menu) {
        if (opened) {
            if (!onMenuItemClicked(menu)) {
                if (!Util.isListEmptyOrNull(menu.getSubmenu())) {
                    openSecondLevelMenu(menu.getSubmenu());
                } else {
                    setSelectedMenu(menu);
                }
                closeFirstLevelMenu();
            }
        }
    }

    /**
     * The flag changes after the animations start; later populate calls then use the opened
     * margin.
     */
    public void openFirstLevelMenu() {
        animateWidthFirstLevelMenu(openedMargin, OPENED_BUTTONS_ALPHA);
        opened = true;
    }

    public void closeFirstLevelMenu() {
        animateWidthFirstLevelMenu(closedMargin, CLOSED_BUTTONS_ALPHA);
        opened = false;
    }

    /**
     * The last child, the front menu, is not animated and stays at margin 0.
     */
    protected void animateWidthFirstLevelMenu(int targetMargin, float targetAlpha) {
        CircleButtonMenuAnimation animation;
        int size = firstLevelContainer.getChildCount() - 1;
        for (int i = 0; i < size; i++) {
            View widget = firstLevelContainer.getChildAt(i);
            // Child i holds menu size-i, so this matches the margin from populate. For example,
            // with 3 children, size is 2: child 0 goes to 2 steps and child 1 to 1 step.
            animation = new CircleButtonMenuAnimation(widget, (size - i) * targetMargin, targetAlpha);
            widget.startAnimation(animation);
        }
        firstLevelContainer.requestLayout();
    }

    /**
     * The submenu replaces the first level rather than appearing beside it.
     */
    protected void openSecondLevelMenu(List<CircleButtonMenu> menus) {
        adapter.setMenus(menus);
        firstLevelContainer.setVisibility(GONE);
        secondLevelContainer.setVisibility(VISIBLE);
    }

    protected void closeSecondLevel() {
        firstLevelContainer.setVisibility(VISIBLE);
        secondLevelContainer.setVisibility(GONE);
    }

    /**
     * Fades every child except the front one, to 0 or back to the alpha that matches the open
     * state, after returning to the first level.
     */
    public void showSecondaryButtons(boolean show) {
        closeSecondLevel();
        float targetAlpha;
        if (show) {
            targetAlpha = opened ? OPENED_BUTTONS_ALPHA : CLOSED_BUTTONS_ALPHA;
        } else {
            targetAlpha = 0f;
        }
        for (int i = firstLevelContainer.getChildCount() - 2; i > -1; i--) {
            View widget = firstLevelContainer.getChildAt(i);
            Animation animation = new FadeAnimation(widget, targetAlpha, BaseAnimation.DEFAULT_ANIMATION_TIME_MILLIS, null);
            widget.startAnimation(animation);
        }
    }

    /**
     * Hook for subclasses: returning true consumes the click and skips the default open, select or
     * close handling.
     */
    protected boolean onMenuItemClicked(CircleButtonMenu menu){
        return false;
    }
}
