/*
 * Shows a row of circular menu buttons, one CircleButtonWidget per CircleButtonMenu, and reports
 * taps through a ClickCallback. Each widget is built in code instead of inflated from a layout, is
 * given a square size from dimension resources, and uses one click listener shared by all rows.
 * Binding stores the menu in the widget's tag, and the listener reads that tag to hand the tapped
 * menu back to the caller.
 */
package com.evsatix.icabbi.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.customviews.CircleButtonWidget;
import com.evsatix.icabbi.customviews.utils.ClickCallback;
import com.evsatix.icabbi.entities.helperentities.CircleButtonMenu;
import com.evsatix.icabbi.util.ResourcesUtil;

import java.util.List;

public class CircleButtonsMenuAdapter extends RecyclerView.Adapter<CircleButtonsMenuAdapter.CircleButtonMenuViewHolder> {

    private List<CircleButtonMenu> menus;
    private ClickCallback clickCallback;

    public CircleButtonsMenuAdapter(List<CircleButtonMenu> menus, ClickCallback clickCallback) {
        this.menus = menus;
        this.clickCallback = clickCallback;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any menus arrive.
        return menus != null ? menus.size() : 0;
    }

    @Override
    public CircleButtonsMenuAdapter.CircleButtonMenuViewHolder onCreateViewHolder(ViewGroup parent,
                                                                                  int viewType) {
        CircleButtonWidget widget = new CircleButtonWidget(parent.getContext());
        widget.setOnClickListener(clickListener);
        // Width and height both come from wcb_size, which keeps each button square; wcbm_margin
        // adds space after it.
        int size = ResourcesUtil.getInstance(parent.getContext())
                .getDimensionPixelSize(R.dimen.wcb_size);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.rightMargin = ResourcesUtil.getInstance(parent.getContext())
                .getDimensionPixelSize(R.dimen.wcbm_margin);
        widget.setLayoutParams(lp);
        return new CircleButtonMenuViewHolder(widget);
    }

    @Override
    public void onBindViewHolder(CircleButtonMenuViewHolder holder, int position) {
        CircleButtonMenu menu = menus.get(position);
        // The shared click listener passes this tag to the callback, so it is reset on every bind
        // to match the menu a recycled widget now shows.
        holder.widget.setTag(menu);
        holder.widget.setDataFromMenu(menu);
    }

    /**
     * New View holder for each item of this adapter.
     */
    public static class CircleButtonMenuViewHolder extends RecyclerView.ViewHolder {

        private CircleButtonWidget widget;

        public CircleButtonMenuViewHolder(View itemView) {
            super(itemView);
            widget = (CircleButtonWidget)itemView;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a null callback, taps do nothing.
            if (clickCallback != null) {
                clickCallback.onClick(v.getTag());
            }
        }
    };

    public void setMenus(List<CircleButtonMenu> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }

}
