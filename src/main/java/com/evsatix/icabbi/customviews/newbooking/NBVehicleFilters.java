/*
 * Builds the vehicle filter row of circle buttons from vehicle groups: each group becomes one
 * button, and a group with more than one vehicle gets a submenu with one button per vehicle. A
 * fixed closest-vehicle button goes first unless the user session disables it. Clicks on leaf
 * buttons pass that button's tag, a Vehicle or null, to the registered callback, and
 * getSelectedVehicle reads the same tag from the inherited selectedMenu.
 */
package com.evsatix.icabbi.customviews.newbooking;

import android.content.Context;
import android.util.AttributeSet;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.customviews.CircleButtonsMenuWidget;
import com.evsatix.icabbi.customviews.utils.ClickCallback;
import com.evsatix.icabbi.entities.Vehicle;
import com.evsatix.icabbi.entities.VehicleGroups;
import com.evsatix.icabbi.entities.helperentities.CircleButtonMenu;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class is the vehicles filters menu in the New Booking screen.
 */
public class NBVehicleFilters extends CircleButtonsMenuWidget {

    /**
     * Has a null tag, so picking it reports null to the callback and from getSelectedVehicle.
     */
    private CircleButtonMenu closestMenu;

    private ClickCallback filterClickedCallback;

    public NBVehicleFilters(Context context) {
        this(context, null);
    }

    public NBVehicleFilters(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NBVehicleFilters(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        // Built once; every updateButtons call inserts this same instance.
        closestMenu = new CircleButtonMenu(getContext().getString(R.string.fnb_closest_filter),
                                           R.color.white,
                                           false,
                                           R.drawable.selector_red_circle,
                                           0,
                                           R.drawable.ic_vehicle_closest,
                                           null,
                                           null);
        // With null groups the list holds only the closest button, or nothing when that button is
        // disabled.
        updateButtons(null);
    }

    /**
     * Recreates the menus according to the groups of vehicles.
     *
     * @param groups {@link VehicleGroups}
     */
    public void updateButtons(VehicleGroups groups) {
        List<CircleButtonMenu> menus = new ArrayList<>();
        if (!Util.isMapEmptyOrNull(groups)) {
            menus.addAll(buildMenus(groups));
        }
        // Checked on each rebuild, so a changed session setting takes effect on the next
        // updateButtons call.
        if (!PrefsManager.UserSession.isDisableClosestVehicle(getContext())) {
            // Index 0 puts it ahead of every group button.
            menus.add(0, closestMenu);
        }
        setMenuList(menus);
    }

    private List<CircleButtonMenu> buildMenus(VehicleGroups groups) {
        List<CircleButtonMenu> menus = new ArrayList<>();
        // Button order follows the key iteration order of VehicleGroups; the keys themselves are
        // not used for labels.
        for (String key : groups.keySet()) {
            Set<Vehicle> vehicles = groups.get(key);
            menus.add(buildMenu(vehicles));
        }
        return menus;
    }

    private CircleButtonMenu buildMenu(Set<Vehicle> vehicles) {
        // The set must not be empty, since iterator().next() throws NoSuchElementException
        // otherwise. This first vehicle's raw type picks the background for the whole group and,
        // for a multi-vehicle group, the parent's label and icon.
        Vehicle vehicle = vehicles.iterator().next();
        CircleButtonMenu menu;
        int background = getBackground(vehicle.getTypeRaw());
        // For example, a TAXI group of three vehicles yields a parent labelled with the raw type
        // and a null tag, plus three child buttons each tagged with its vehicle, all on the orange
        // background.
        if (vehicles.size() > 1) {
            menu = new CircleButtonMenu(vehicle.getTypeRaw(),
                                        R.color.white,
                                        false,
                                        background,
                                        0,
                                        Util.getVehicleDrawable(vehicle.getTypeRaw()),
                                        null,
                                        null);
            List<CircleButtonMenu> submenu = new ArrayList<>();
            for (Vehicle subVehicle : vehicles) {
                submenu.add(new CircleButtonMenu(subVehicle.getName(getContext()),
                                                 R.color.white,
                                                 false,
                                                 background,
                                                 0,
                                                 Util.getVehicleDrawable(subVehicle.getName()),
                                                 null,
                                                 subVehicle));
            }
            menu.setSubmenu(submenu);
        } else {
            menu = new CircleButtonMenu(vehicle.getName(getContext()),
                                        R.color.white,
                                        false,
                                        background,
                                        0,
                                        Util.getVehicleDrawable(vehicle.getName()),
                                        null,
                                        vehicle);
        }
        return menu;
    }

    /**
     * Maps a raw type case-insensitively to a circle selector: TAXI orange, CLOSEST red, LIMO and
     * any other type navy.
     */
    private int getBackground(String type) {
        int background;
        if ("TAXI".equalsIgnoreCase(type)) {
            background = R.drawable.selector_orange_circle;
        } else if ("LIMO".equalsIgnoreCase(type)) {
            background = R.drawable.selector_navy_circle;
        } else if ("CLOSEST".equalsIgnoreCase(type)) {
            background = R.drawable.selector_red_circle;
        } else {
            background = R.drawable.selector_navy_circle;
        }
        return background;
    }

    @Override
    protected boolean onMenuItemClicked(CircleButtonMenu menu) {
        // Parent buttons that hold a submenu don't fire the callback; only leaf buttons, including
        // the closest button, do.
        if (filterClickedCallback != null && Util.isListEmptyOrNull(menu.getSubmenu())) {
            filterClickedCallback.onClick(menu.getTag());
        }
        return false;
    }

    public void setFilterClickedCallback(ClickCallback filterClickedCallback) {
        this.filterClickedCallback = filterClickedCallback;
    }

    public Vehicle getSelectedVehicle() {
        // The tag is null for the closest button and for group parents, so both return null; any
        // other tag is cast to Vehicle.
        if (selectedMenu != null && selectedMenu.getTag() != null) {
            return (Vehicle) selectedMenu.getTag();
        }
        return null;
    }
}
