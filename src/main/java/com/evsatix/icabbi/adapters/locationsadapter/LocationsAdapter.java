/*
 * RecyclerView adapter that renders LocationsAdapterItem rows and reports taps to one
 * ActionCallback as an action string plus the tapped item. getItemViewType hands each item's type
 * ordinal to onCreateViewHolder, which inflates that type's layout, picks a plain holder for
 * labels or an address holder for the rest, and attaches the row click listener. onBindViewHolder
 * then fills text, subtext and icons and stores the item as the tag of each clickable view, which
 * is what the shared listeners read back on a tap. Labels get no listener and no tag, so they are
 * not clickable.
 */
package com.evsatix.icabbi.adapters.locationsadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.helper.ActionCallback;
import com.evsatix.icabbi.util.StringUtil;
import com.evsatix.icabbi.util.Util;

import java.util.List;

public class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.LocationViewHolder> {

    private List<LocationsAdapterItem> items;
    private ActionCallback actionCallback;
    /**
     * Defaults to true; only the three-argument constructor can turn off the add-to-favorite icon
     * on ADDRESS rows.
     */
    private boolean enableAddToFavorite = true;

    public static final String ACTION_ITEM_CLICK = "action_item_click";
    public static final String ACTION_FAV_ICON_CLICK = "action_fav_icon_click";
    public static final String ACTION_ADD_TO_FAV_ICON_CLICK = "action_add_to_fav_icon_click";

    /**
     * Shared by every non-label row; v.getTag() is the LocationsAdapterItem set on itemView during
     * binding.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionCallback != null) {
                actionCallback.onAction(ACTION_ITEM_CLICK, v.getTag());
            }
        }
    };

    /**
     * Attached only to the icon of OTHER_FAVORITE rows, whose tag is that row's item.
     */
    private View.OnClickListener favoriteIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionCallback != null) {
                actionCallback.onAction(ACTION_FAV_ICON_CLICK, v.getTag());
            }
        }
    };

    /**
     * Attached only to the add-to-favorite icon of ADDRESS rows, tagged with that row's item.
     */
    private View.OnClickListener addToFavoriteIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionCallback != null) {
                actionCallback.onAction(ACTION_ADD_TO_FAV_ICON_CLICK, v.getTag());
            }
        }
    };

    public LocationsAdapter(List<LocationsAdapterItem> items, ActionCallback actionCallback) {
        this.items = items;
        this.actionCallback = actionCallback;
    }

    public LocationsAdapter(List<LocationsAdapterItem> items, boolean enableAddToFavorite, ActionCallback actionCallback) {
        this.items = items;
        this.enableAddToFavorite = enableAddToFavorite;
        this.actionCallback = actionCallback;
    }

    /**
     * Replaces the list reference and redraws every row; a null list shows nothing, per
     * getItemCount.
     */
    public void setItems(List<LocationsAdapterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public LocationsAdapter.LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal returned by getItemViewType, so it indexes the matching
        // constant.
        LocationAdapterItemType laiType = LocationAdapterItemType.values()[viewType];
        View view = LayoutInflater.from(parent.getContext()).inflate(laiType.layoutRes, parent, false);

        LocationViewHolder holder;

        switch (laiType) {
            case LABEL:
                holder = new LocationViewHolder(view);
                break;
            case CURRENT_LOCATION:
            case HOME:
            case WORK:
            case ADDRESS:
            case OTHER_FAVORITE:
                view.setOnClickListener(itemClickListener);
                holder = new LocationAddressViewHolder(view);
                break;
            // All six constants are listed above, so this branch is not reached with the current
            // enum.
            default:
                holder = new LocationAddressViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(LocationsAdapter.LocationViewHolder holder, int position) {
        LocationsAdapterItem item = items.get(position);

        holder.tvText.setText(item.getText(holder.tvText.getContext()));

        if (item.getType() != LocationAdapterItemType.LABEL) {
            // The cast holds because onCreateViewHolder creates a LocationAddressViewHolder for
            // every type other than LABEL.
            LocationAddressViewHolder addressHolder = (LocationAddressViewHolder) holder;

            String subtext = item.getSubText(holder.tvText.getContext());
            // A null or empty subtext, as for CURRENT_LOCATION and ADDRESS rows, hides the line
            // with GONE so it takes no space.
            if (!StringUtil.isEmpty(subtext)) {
                addressHolder.tvSubText.setText(subtext);
                addressHolder.tvSubText.setVisibility(View.VISIBLE);
            } else {
                addressHolder.tvSubText.setVisibility(View.GONE);
            }

            addressHolder.ivIcon.setImageResource(item.getType().iconRes);
            // Each branch sets both listener and tag, so a recycled view never keeps a listener or
            // item from an earlier binding.
            if (item.getType() == LocationAdapterItemType.OTHER_FAVORITE) {
                addressHolder.ivIcon.setOnClickListener(favoriteIconClickListener);
                addressHolder.ivIcon.setTag(item);
            } else {
                addressHolder.ivIcon.setOnClickListener(null);
                addressHolder.ivIcon.setTag(null);
            }

            if (item.getType() == LocationAdapterItemType.ADDRESS) {
                addressHolder.ivAddToFavorite.setOnClickListener(addToFavoriteIconClickListener);
                addressHolder.ivAddToFavorite.setTag(item);
                // The icon is shown only when adding to favorites is enabled, but its listener and
                // tag are set either way.
                addressHolder.ivAddToFavorite.setVisibility(
                        enableAddToFavorite ? View.VISIBLE : View.GONE
                );
            } else {
                addressHolder.ivAddToFavorite.setOnClickListener(null);
                addressHolder.ivAddToFavorite.setTag(null);
                addressHolder.ivAddToFavorite.setVisibility(View.GONE);
            }

            holder.itemView.setTag(item);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return !Util.isListEmptyOrNull(items) ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().ordinal();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {

        public TextView tvText;

        public LocationViewHolder(View itemView) {
            super(itemView);
            // Both layouts must contain a TextView with id il_text, since every bind writes to it.
            tvText = (TextView) itemView.findViewById(R.id.il_text);
        }

    }

    public static class LocationAddressViewHolder extends LocationViewHolder {

        public ImageView ivIcon;

        public ImageView ivAddToFavorite;

        public TextView tvSubText;

        /**
         * These types all inflate item_location, which must provide the icon, add-to-favorite and
         * subtext views that binding writes to.
         */
        public LocationAddressViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.il_icon);
            ivAddToFavorite = (ImageView) itemView.findViewById(R.id.il_add_to_favorite);
            tvSubText = (TextView) itemView.findViewById(R.id.il_subtext);
        }
    }
}
