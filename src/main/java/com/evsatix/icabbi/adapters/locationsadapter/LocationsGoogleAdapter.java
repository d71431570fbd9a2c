/*
 * Slimmer variant of LocationsAdapter: it reuses that adapter's holders, layouts and
 * ACTION_ITEM_CLICK action, maps view types through the same ordinals, and only reports row taps.
 * Binding sets the title and icon, hides the add-to-favorite icon and stores the item as the row
 * tag for the click listener.
 */
package com.evsatix.icabbi.adapters.locationsadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsatix.icabbi.helper.ActionCallback;
import com.evsatix.icabbi.util.Util;

import java.util.List;

public class LocationsGoogleAdapter extends RecyclerView.Adapter<LocationsAdapter.LocationViewHolder> {

    private List<LocationsAdapterItem> items;
    private ActionCallback actionCallback;

    /**
     * Reports the row's item, read from the tag set in onBindViewHolder, under LocationsAdapter's
     * item-click action.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionCallback != null) {
                actionCallback.onAction(LocationsAdapter.ACTION_ITEM_CLICK, v.getTag());
            }
        }
    };

    public LocationsGoogleAdapter(List<LocationsAdapterItem> items, ActionCallback actionCallback) {
        this.items = items;
        this.actionCallback = actionCallback;
    }

    public void setItems(List<LocationsAdapterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public LocationsAdapter.LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LocationAdapterItemType laiType = LocationAdapterItemType.values()[viewType];
        View view = LayoutInflater.from(parent.getContext()).inflate(laiType.layoutRes, parent, false);

        LocationsAdapter.LocationViewHolder holder;

        // Same holder choice as LocationsAdapter: labels get a plain holder without a listener,
        // every other type an address holder with the row click listener.
        switch (laiType) {
            case LABEL:
                holder = new LocationsAdapter.LocationViewHolder(view);
                break;
            case CURRENT_LOCATION:
            case HOME:
            case WORK:
            case ADDRESS:
            case OTHER_FAVORITE:
                view.setOnClickListener(itemClickListener);
                holder = new LocationsAdapter.LocationAddressViewHolder(view);
                break;
            default:
                holder = new LocationsAdapter.LocationAddressViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(LocationsAdapter.LocationViewHolder holder, int position) {
        LocationsAdapterItem item = items.get(position);

        holder.tvText.setText(item.getText(holder.tvText.getContext()));

        // Subtext is never set here, so the subtext view keeps the state it was inflated with, and
        // the icon gets no click listener.
        if (item.getType() != LocationAdapterItemType.LABEL) {
            LocationsAdapter.LocationAddressViewHolder addressHolder = (LocationsAdapter.LocationAddressViewHolder) holder;

            addressHolder.ivIcon.setImageResource(item.getType().iconRes);
            // Hidden for every row, since this adapter offers no add-to-favorite action.
            addressHolder.ivAddToFavorite.setVisibility(View.GONE);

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

}
