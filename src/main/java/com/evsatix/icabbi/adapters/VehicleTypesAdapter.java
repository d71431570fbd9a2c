/*
 * Lists vehicle types in a RecyclerView, one text row per vehicle with its name and an icon. Each
 * bound row carries its Vehicle in the view tag. The one shared click listener reads that tag,
 * redraws all rows, and passes the vehicle to the optional callback given at construction.
 */
package com.evsatix.icabbi.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.customviews.utils.ClickCallback;
import com.evsatix.icabbi.entities.Vehicle;
import com.evsatix.icabbi.util.Util;

import java.util.List;

public class VehicleTypesAdapter extends RecyclerView.Adapter<VehicleTypesAdapter.VehicleTypeViewHolder> {

    private List<Vehicle> vehicles;

    private ClickCallback itemClickedCallback;

    public VehicleTypesAdapter(List<Vehicle> vehicles, ClickCallback itemClickedCallback) {
        this.vehicles = vehicles;
        this.itemClickedCallback = itemClickedCallback;
    }

    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }

    /**
     * One listener serves every row, so the clicked vehicle comes from the view tag rather than a
     * position; all rows are rebound before the callback, and a null callback leaves only the
     * redraw.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Vehicle vehicle = (Vehicle) v.getTag();
            notifyDataSetChanged();
            if (itemClickedCallback != null) itemClickedCallback.onClick(vehicle);
        }
    };

    @Override
    public int getItemCount() {
        return vehicles != null ? vehicles.size() : 0;
    }

    @Override
    public VehicleTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_type, parent, false);
        v.setOnClickListener(itemClickListener);
        // A selector drawable changes the row's look with its view state.
        v.setBackgroundResource(R.drawable.selector_fbo_option);
        return new VehicleTypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VehicleTypeViewHolder holder, int position) {
        Vehicle vehicle = vehicles.get(position);
        holder.populateData(vehicle);
        // The tag is set on each bind so a recycled row reports the vehicle it now shows.
        holder.itemView.setTag(vehicle);
    }

    public static class VehicleTypeViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public VehicleTypeViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.ivt_text_view);
        }

        public void populateData(Vehicle vehicle) {
            textView.setText(vehicle.getName(itemView.getContext()));
            // The icon is placed in the top compound-drawable slot, so it sits above the name.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, Util.getVehicleDrawable(vehicle.getTypeRaw(), true), 0, 0);
        }
    }
}
