/*
 * Shows a full-screen two-level picker of vehicle types. setVehicle flattens grouped vehicles into
 * a parent list, and tapping a parent with sub-vehicles slides a ViewSwitcher over to a child
 * list. Tapping a leaf reports it through the callback and dismisses the dialog. The chosen
 * vehicle is remembered across calls, and setVehicle keeps it only if it still appears in the new
 * rows; the childListShown flag guards every switch so the two-child switcher never flips twice in
 * one direction.
 */
package com.evsatix.icabbi.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ViewSwitcher;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.adapters.VehicleTypesAdapter;
import com.evsatix.icabbi.customviews.utils.ClickCallback;
import com.evsatix.icabbi.entities.ClosestVehicle;
import com.evsatix.icabbi.entities.Vehicle;
import com.evsatix.icabbi.entities.VehicleGroups;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VehicleTypesDialog extends Dialog implements View.OnClickListener{

    /**
     * May be null; a selection is then only recorded in selectedVehicle.
     */
    private VehicleTypesDialogCallback callback;

    private VehicleTypesAdapter parentAdapter;
    private VehicleTypesAdapter childAdapter;

    private Vehicle selectedVehicle;

    /**
     * True while the ViewSwitcher shows the child list; the back-key handler and both switch
     * methods read it.
     */
    private boolean childListShown;

    private View vClose;
    private View vBack;

    private ViewSwitcher viewSwitcher;

    public VehicleTypesDialog(Context context, VehicleTypesDialogCallback callback) {
        super(context, android.R.style.Theme_Translucent);
        this.callback = callback;
        init();
    }

    private void init(){
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vehicle_types);

        vClose = findViewById(R.id.dvt_close);
        vClose.setOnClickListener(this);
        vBack = findViewById(R.id.dvt_back);
        vBack.setOnClickListener(this);

        viewSwitcher = (ViewSwitcher)findViewById(R.id.dvt_view_switcher);

        setupRecyclerViews();

        // Resetting on dismiss means the next show starts on the parent list, even if the dialog
        // was closed from the child list.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showParentList();
            }
        });

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                // In the child list, back only steps back to the parent list; in every other case
                // the handler returns false and the default back handling dismisses the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && childListShown) {
                    handled = true;
                    showParentList();
                }
                return handled;
            }
        });
    }

    /**
     * Returns the number of top-level rows. Example: groups {A: {a1, a2}, B: {b1}} with the
     * closest option enabled give [closest, a1 with subs a1 and a2, b1] and return 3. A previously
     * selected a2 is kept because it matches a sub-vehicle; with no match, the selection falls to
     * the first row.
     */
    public int setVehicle(VehicleGroups vehicleGroups){
        //Create flattened list of Vehicles
        List<Vehicle> vehicles = new ArrayList<>();
        for(String key : vehicleGroups.keySet()){
            Set<Vehicle> vehicleTypes =  vehicleGroups.get(key);
            vehicles.add(buildVehicleType(vehicleTypes)); //get first vehicle type
        }

        // The closest option goes first, so it becomes the default selection when no row matches
        // the current choice.
        if(!PrefsManager.UserSession.isDisableClosestVehicle(getContext())){
            vehicles.add(0, new ClosestVehicle(getContext()));
        }

        boolean isSelectedVehicleSet = false;
        for(Vehicle vehicle : vehicles){
            if(vehicle.equals(selectedVehicle)){
                isSelectedVehicleSet = true;
                break;
            }

            if(!Util.isListEmptyOrNull(vehicle.getSubVehicles())){
                for(Vehicle subVehicle : vehicle.getSubVehicles()){
                    if(subVehicle.equals(selectedVehicle)){
                        isSelectedVehicleSet = true;
                        break;
                    }
                }
            }

            if(isSelectedVehicleSet){
                break;
            }

        }

        if(!isSelectedVehicleSet && !Util.isListEmptyOrNull(vehicles)){
            selectedVehicle = vehicles.get(0);
        }

        parentAdapter.setVehicles(vehicles);

        return vehicles.size();
    }

    /**
     * Each set must be non-empty, since iterator().next() throws on an empty set. The
     * representative is whichever element the iterator yields first, and it is also included in
     * its own sub list. Single-element sets get no sub list, so tapping them selects the vehicle
     * directly.
     */
    private Vehicle buildVehicleType(Set<Vehicle> sameTypes){
        Vehicle vehicle = sameTypes.iterator().next(); //get first vehicle type
        if(sameTypes.size() > 1){
            List<Vehicle> sameTypesList = new ArrayList<>();
            for(Vehicle sameVehicle : sameTypes) {
                sameTypesList.add(sameVehicle);
            }

            vehicle.setSubVehicles(sameTypesList);
        }

        return vehicle;
    }

    private void showParentList(){
        if(childListShown){
            vBack.setVisibility(View.GONE);
            vClose.setVisibility(View.VISIBLE);
            // Animations are set after the switch so they apply to the next switch, in the
            // opposite direction; the first forward switch uses whatever animations the switcher
            // already has.
            viewSwitcher.showPrevious();
            viewSwitcher.setInAnimation(getContext(), R.anim.anim_slide_in_right);
            viewSwitcher.setOutAnimation(getContext(), R.anim.anim_slide_out_left);
            childListShown = false;
        }
    }

    private void showChildList(){
        if(!childListShown){
            vClose.setVisibility(View.GONE);
            vBack.setVisibility(View.VISIBLE);
            viewSwitcher.showNext();
            viewSwitcher.setInAnimation(getContext(), R.anim.anim_slide_in_left);
            viewSwitcher.setOutAnimation(getContext(), R.anim.anim_slide_out_right);
            childListShown = true;
        }
    }

    private void setupRecyclerViews(){
        // Both adapters start without data: setVehicle fills the parent list, and each parent tap
        // fills the child list.
        parentAdapter = new VehicleTypesAdapter(null, new ClickCallback() {
            @Override
            public void onClick(Object vehicle) {
                onParentVehicleClicked((Vehicle)vehicle);
            }
        });
        RecyclerView parentRecyclerView = (RecyclerView)findViewById(R.id.dvt_recycler_view_parent);
        parentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        parentRecyclerView.setAdapter(parentAdapter);

        childAdapter = new VehicleTypesAdapter(null, new ClickCallback() {
            @Override
            public void onClick(Object vehicle) {
                onChildVehicleClicked((Vehicle)vehicle);
            }
        });
        RecyclerView childRecyclerView = (RecyclerView)findViewById(R.id.dvt_recycler_view_child);
        childRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        childRecyclerView.setAdapter(childAdapter);
    }

    /**
     * A parent with sub-vehicles opens them in the child list; a parent without any is treated as
     * the final choice.
     */
    private void onParentVehicleClicked(Vehicle vehicle){
        if(!Util.isListEmptyOrNull(vehicle.getSubVehicles())){
            childAdapter.setVehicles(vehicle.getSubVehicles());
            showChildList();
        } else{
            onChildVehicleClicked(vehicle);
        }
    }

    /**
     * The callback runs before selectedVehicle is updated, and dismiss then triggers the reset to
     * the parent list.
     */
    private void onChildVehicleClicked(Vehicle vehicle){
        if(callback != null){
            callback.onVehicleSelected(vehicle);
        }

        selectedVehicle = vehicle;
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dvt_close:
                dismiss();
                break;

            case R.id.dvt_back:
                showParentList();
                break;
        }
    }

    public Vehicle getSelectedVehicle(){
        return selectedVehicle;
    }

    /**
     * Setting this before setVehicle lets that call keep the choice if it appears among the new
     * rows.
     */
    public void setSelectedVehicle(Vehicle vehicle){
        selectedVehicle = vehicle;
    }

    public interface VehicleTypesDialogCallback{
        void onVehicleSelected(Vehicle vehicle);
    }
}
