/*
 * Lets the user choose a pickup and drop-off point on a map, shows nearby drivers and price
 * quotes, and opens the booking overview with the chosen data. Moving the map reverse-geocodes the
 * camera target into the pickup address, unless the move came from code and set
 * skipLatLngAddressSearch first. Addresses picked in the second-level picker screen come back
 * through onActivityResult. Both address setters end in getQuotes, which fetches quotes or, when a
 * required drop-off is missing, only the closest driver ETA for the pickup pin. Touching the map
 * hides the overlays, and they reappear 250 ms after the finger lifts.
 */
package com.evsatix.icabbi.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.ToolbarActivity;
import com.evsatix.icabbi.animations.FadeViewsHiderAnimation;
import com.evsatix.icabbi.customviews.CustomMapView;
import com.evsatix.icabbi.customviews.PickupPinWidget;
import com.evsatix.icabbi.customviews.newbooking.NBPaymentFilters;
import com.evsatix.icabbi.dialogs.AddressNumberDialog;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.VehicleGroups;
import com.evsatix.icabbi.fragments.newbooking.NBClosestDriversController;
import com.evsatix.icabbi.fragments.newbooking.NBCreditCardsUpdater;
import com.evsatix.icabbi.fragments.newbooking.NBQuotesController;
import com.evsatix.icabbi.helper.ActionCallback;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTask;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.address.AddressSearchLatLngTask;
import com.evsatix.icabbi.tasks.booking.GetClosestDriversEtaTask;
import com.evsatix.icabbi.tasks.booking.GetQuotesTask;
import com.evsatix.icabbi.util.ResourcesUtil;
import com.evsatix.icabbi.util.StringUtil;
import com.evsatix.icabbi.util.Util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the address fields and the Go button, the camera and marker
 * listener for the map, and the touch callback of the custom map view.
 */
public class NewBookingFragment extends MapFragment implements View.OnClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, CustomMapView.TouchCallback {

    /**
     * Kept so that a new camera move can replace a running lookup, and so that asllAssistan can
     * read its address list when it finishes.
     */
    private AddressSearchLatLngTask asllTask;
    private GetQuotesTask gqTask;
    /**
     * Last camera target seen by onCameraChange. It starts as null, so the first camera change
     * always counts as a new target.
     */
    private LatLng oldCameraPositionTarget;

    /**
     * Read once from the user session preferences. When true, Go refuses to continue without a
     * drop-off, and getQuotes fetches only the driver ETA until a drop-off is set.
     */
    private boolean dropOffRequired;

    private CustomAddress pickupAddress;
    private CustomAddress dropOffAddress;

    private PickupPinWidget pickupPinWidget;
    private Handler handler;
    private FadeViewsHiderAnimation mapClickAnimation;

    private TextView tvPickupAddress;
    private TextView tvDropOffAddress;

    private TextView tvDropOffRequired;

    private NBQuotesController quotesController;
    private NBPaymentFilters paymentFilters;

    /**
     * Null whenever no drop-off is set; each new drop-off removes the old marker before adding its
     * own.
     */
    private Marker dropOffMarker;

    private GetClosestDriversEtaTask gcdeTask;
    private NBClosestDriversController closestDriversController;

    private NBCreditCardsUpdater ccUpdater;

    /**
     * Shown when the pickup has no usable street number. Its callback stores the corrected address
     * and retries Go.
     */
    private AddressNumberDialog addressNumberDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_booking_2, container, false);

        // Must be read before setupPickupDropOffLayout, which uses it to decide whether the
        // drop-off required notice is visible.
        dropOffRequired = PrefsManager.UserSession.isDropoffMustBeIncluded(getActivity());

        if (getActivity() instanceof ToolbarActivity){
            ((ToolbarActivity) getActivity()).setToolbarTitle(R.string.fnb_title);
        }

        handler = new Handler();
        quotesController = new NBQuotesController(view);

        setupMapView((CustomMapView) view.findViewById(R.id.fnb_mapview), savedInstanceState);
        ((CustomMapView) view.findViewById(R.id.fnb_mapview)).setTouchCallback(this);

        pickupPinWidget = (PickupPinWidget) view.findViewById(R.id.fnb_widget_pickup_pin);

        pickupPinWidget.setOnGoBtnClickListener(this);

        setupPickupDropOffLayout(view);

        closestDriversController = new NBClosestDriversController(this);
        // These two views are the ones hidden while the map is being dragged and shown again
        // afterwards.
        mapClickAnimation = new FadeViewsHiderAnimation(view.findViewById(R.id.fnb_filters_container), view.findViewById(R.id.fnb_center_to_current_location));

        view.findViewById(R.id.fnb_center_to_current_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerToMyLocation(getActivity());
            }
        });

        paymentFilters = (NBPaymentFilters) view.findViewById(R.id.fnb_filter_payment);
        paymentFilters.setFragment(this);

        ccUpdater = new NBCreditCardsUpdater(getActivity(), paymentFilters);
        // Runs here and again in every onResume; onPause stops it.
        ccUpdater.update();

        //set dialog callback
        addressNumberDialog = new AddressNumberDialog(getActivity(), new ActionCallback() {
            @Override
            public void onAction(String tag, Object data) {
                // Passing true recenters the camera and sets the skip flag, so reverse geocoding
                // does not overwrite the corrected address.
                setPickupAddress((CustomAddress) data, true);
                // True forces get_quotes in the bundle even when a quote is already selected.
                goBtnClicked(true);
            }
        });

        return view;
    }

    /**
     * Restores companies, vehicle groups, payment flags and optional driver markers from the
     * fragment arguments, under the same keys goBtnClicked writes. It is called from onMapReady so
     * the markers have a map to go on.
     */
    private void populatePreloadedData(){
        Bundle bundle = getArguments();

        if (bundle != null){
            if (bundle.containsKey("closest_drivers"))
                closestDriversController.updateMarkers((List) bundle.getSerializable("closest_drivers"));

            quotesController.populateData((List) bundle.getSerializable("companies"), new VehicleGroups((HashMap) bundle.getSerializable("vehicle_groups")), bundle.getBoolean("cash_payment", false), bundle.getBoolean("credit_card_payment", false));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the chosen pickup if there is one, otherwise the camera center. The map is still
        // null before onMapReady, and then no update happens.
        if (pickupAddress != null)
            closestDriversController.updateDrivers(pickupAddress.getLatitude(), pickupAddress.getLongitude());
        else if (map != null)
            closestDriversController.updateDrivers(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);

        ccUpdater.update();
    }

    @Override
    public void onPause() {
        // Stops driver refreshing and card updates while the fragment is hidden; onResume restarts
        // both.
        closestDriversController.stopAllProcess();
        ccUpdater.stopUpdate();

        addressNumberDialog.dismiss();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the reverse-geocoding, quotes and ETA tasks so none of them calls back into a
        // destroyed fragment.
        AsyncTaskUtil.stopAsyncTasks(asllTask, gqTask, gcdeTask);

        super.onDestroy();
    }

    private void setupPickupDropOffLayout(View view){
        tvDropOffRequired = (TextView) view.findViewById(R.id.fnb_drop_off_required);

        tvDropOffRequired.setVisibility(dropOffRequired ? View.VISIBLE : View.GONE);

        tvPickupAddress = (TextView) view.findViewById(R.id.fnb_pickup);
        tvDropOffAddress = (TextView) view.findViewById(R.id.fnb_drop_off);

        tvPickupAddress.setOnClickListener(this);
        tvDropOffAddress.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request codes: 401 pickup location, 402 drop-off location, 409 credit cards
        if (resultCode == Activity.RESULT_OK){
            // Read for every OK result, but only used for the two location request codes below.
            CustomAddress address = (CustomAddress) data.getSerializableExtra("address");

            if (requestCode == Constants.Actions.GET_PICKUP_LOCATION) {
                setPickupAddress(address, true);
            }
            if (requestCode == Constants.Actions.GET_DROPOFF_LOCATION) {
                setDropOffAddress(address);
            }
        }else if (resultCode == Constants.Actions.ADDRESS_DELETED){
            //location was cleared
            if (requestCode == Constants.Actions.GET_PICKUP_LOCATION) {
                setPickupAddress(null, false);
            }
            if (requestCode == Constants.Actions.GET_DROPOFF_LOCATION) {
                setDropOffAddress(null);
            }
        }else if (resultCode == Constants.Actions.RELOAD_CONTENT){
            ((MainActivity) getActivity()).changeFragment(NewBookingFragment.class);
        }else{
            // FINISH finishes the host activity whatever the request code was.
            if (resultCode == Constants.Actions.FINISH){
                getActivity().finish();
            }

            //credit card request
            if (requestCode == Constants.Actions.OPEN_PAYMENT_OPTIONS){
                // Result codes from the payment options screen pick either a credit card or cash
                // in the payment filter.
                if (resultCode == Constants.Actions.PAYMENT_OPTIONS_CREDIT_CARD){
                    paymentFilters.setCreditCardSelected((CreditCard) data.getSerializableExtra("credit_card"));
                }
                if (resultCode == Constants.Actions.PAYMENT_OPTIONS_CASH){
                    paymentFilters.setCashSelected();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fnb_pickup:
                pickupFieldClicked();
                break;
            case R.id.fnb_drop_off:
                dropOffFieldClicked();
                break;
            case R.id.wpp_go_btn:
                goBtnClicked(false);
                break;
        }
    }

    /**
     * Checks in order: pickup present, drop-off present if required, then a street number that is
     * not empty and has no dash. For example, a pickup with street number 12-14 opens the number
     * dialog instead of the overview.
     */
    private void goBtnClicked(boolean getQuotes){
        if (pickupAddress == null){
            Toast.makeText(getActivity(), R.string.fnb_pickup_choose_message, Toast.LENGTH_SHORT).show();
        }else if (dropOffAddress == null && dropOffRequired){
            Toast.makeText(getActivity(), R.string.fnb_dropoff_choose_message, Toast.LENGTH_SHORT).show();
        }else if (StringUtil.isEmpty(pickupAddress.getStreetNumber()) || pickupAddress.getStreetNumber().contains("-")){
            addressNumberDialog.show(pickupAddress);
        }else{
            Bundle bundle = new Bundle();
            bundle.putSerializable("pickup_address", pickupAddress);
            bundle.putSerializable("drop_off_address", dropOffAddress);

            bundle.putSerializable("vehicle", quotesController.getSelectedVehicle());
            bundle.putSerializable("credit_card", quotesController.getSelectedCreditCard());
            bundle.putSerializable("quote", quotesController.getSelectedQuote());
            bundle.putSerializable("companies", (Serializable) quotesController.getCompanies());
            bundle.putSerializable("vehicle_groups", quotesController.getVehicleGroups());

            bundle.putBoolean("cash_payment", paymentFilters.isCashAllowed());
            bundle.putBoolean("credit_card_payment", paymentFilters.isCreditCardAllowed());
            // Quotes are always requested when none is selected. Otherwise the caller decides:
            // false from the Go button, true after the number dialog.
            bundle.putBoolean("get_quotes", (quotesController.getSelectedQuote() == null ? true : getQuotes));

            // The overview screen's result comes back through onActivityResult, where FINISH or
            // RELOAD_CONTENT may be handled.
            SecondLevelActivity.startForResult(this, Constants.Actions.BOOKING_OVERVIEW, SecondLevelContent.BOOKING_OVERVIEW, bundle);
        }
    }


    private void dropOffFieldClicked(){
        // Drop-off requires a pickup first, because framing the map around the drop-off mirrors it
        // across the pickup.
        if (pickupAddress == null){
            Toast.makeText(getActivity(), R.string.fnb_pickup_choose_message, Toast.LENGTH_SHORT).show();
        }else{
            if (dropOffMarker != null){
                // As in setDropOffAddress, the recentering must not reverse-geocode over the pickup.
                skipLatLngAddressSearch = true;
                // Frames the drop-off and its mirror image across the pickup, which keeps the
                // pickup at the center of the view.
                centerToLocations(ResourcesUtil.getInstance(getActivity()).getDimensionPixelSize(R.dimen.fnb_map_center_padding),
                        getOppositeDropoffPosition(), dropOffMarker.getPosition());
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("address", dropOffAddress);

            SecondLevelActivity.startForResult(this, Constants.Actions.GET_DROPOFF_LOCATION, SecondLevelContent.PICK_LOCATION, bundle);
        }
    }

    /**
     * Mirrors the drop-off across the pickup. For example, pickup (53.35, -6.26) and drop-off
     * (53.40, -6.20) give (53.30, -6.32). It needs pickupAddress to be non-null; both callers set
     * or check the drop-off marker first.
     */
    private LatLng getOppositeDropoffPosition(){
        double dropOffLat = 0, dropOffLng = 0;

        if (dropOffMarker != null){
            dropOffLat = dropOffMarker.getPosition().latitude;
        }

        if (dropOffMarker != null){
            dropOffLng = dropOffMarker.getPosition().longitude;
        }

        double pickupLat = pickupAddress.getLatitude();
        double pickupLng = pickupAddress.getLongitude();

        return new LatLng(getMirrored(pickupLat, dropOffLat), getMirrored(pickupLng, dropOffLng));
    }

    private double getMirrored(double center, double point){
        // Reflects point across center: result is 2 * center - point. Example: center = 10 and
        // point = 12 give 8, which sits opposite point at the same distance from center.
        return center + (center - point);
    }

    private void pickupFieldClicked(){
        Bundle bundle = new Bundle();
        // The current address, possibly null, is passed so the picker can show it; is_pickup marks
        // this as a pickup request, which the drop-off request leaves unset.
        bundle.putSerializable("address", pickupAddress);
        bundle.putBoolean("is_pickup", true);

        SecondLevelActivity.startForResult(this, Constants.Actions.GET_PICKUP_LOCATION, SecondLevelContent.PICK_LOCATION, bundle);
    }

    /**
     * Updates the pin widget, the text field, the camera, the nearby drivers and then the quotes.
     * A null address restores the placeholder text and clears the driver markers.
     */
    private void setPickupAddress(CustomAddress address, boolean centerToAddress) {
        pickupPinWidget.setAddress(address);

        pickupAddress = address;

        if (pickupAddress != null){
            tvPickupAddress.setText(pickupAddress.toString());

            // False comes from reverse geocoding, where the camera is already at the address, so
            // no move is needed.
            if (centerToAddress){
                // Set before moving the camera so the resulting camera change does not start a
                // reverse lookup that would replace the chosen address.
                skipLatLngAddressSearch = true;
                moveCamera(new LatLng(pickupAddress.getLatitude(), pickupAddress.getLongitude()), LOCATION_CHOOSE_ZOOM, true);
            }

            closestDriversController.updateDrivers(pickupAddress.getLatitude(), pickupAddress.getLongitude());
        }else{
            tvPickupAddress.setText(R.string.fnb_pickup);

            closestDriversController.clearMarkers();
        }

        // Called for null as well, so the quotes are cleared when the pickup is removed.
        getQuotes();
    }

    //region Methods

    private void setDropOffAddress(CustomAddress address){
        if (address != null){
            dropOffAddress = address;

            tvDropOffAddress.setText(dropOffAddress.toString());
            tvDropOffAddress.setAlpha(1);

            LatLng dropOffLatLng = new LatLng(dropOffAddress.getLatitude(), dropOffAddress.getLongitude());

            // Only one drop-off marker exists at a time.
            if (dropOffMarker != null) {
                dropOffMarker.remove();
            }

            dropOffMarker = addMarker(dropOffLatLng, R.drawable.ic_pin_drop_off);

            // Same reason as in setPickupAddress: the framing move below must not reverse-geocode
            // a new pickup.
            skipLatLngAddressSearch = true;

            centerToLocations(ResourcesUtil.getInstance(getActivity()).getDimensionPixelSize(R.dimen.fnb_map_center_padding),
                    getOppositeDropoffPosition(), dropOffLatLng);

            // Once a drop-off exists, the required notice is hidden whatever the setting is.
            tvDropOffRequired.setVisibility(View.GONE);
        }else {
            dropOffAddress = null;
            tvDropOffAddress.setText(R.string.fnb_add_dropoff);
            // Half alpha marks the placeholder state, and a set address restores full alpha.
            tvDropOffAddress.setAlpha(0.5f);

            if (dropOffMarker != null) {
                dropOffMarker.remove();
                dropOffMarker = null;
            }

            tvDropOffRequired.setVisibility(dropOffRequired ? View.VISIBLE : View.GONE);
        }

        getQuotes();
    }

    /**
     * Without a pickup, quotes are cleared. If a drop-off is required but missing, quotes are
     * cleared and only the pickup ETA is fetched. Otherwise quotes are fetched with a drop-off
     * that may be null. Each returned task is stored so the next call or onDestroy can stop it.
     */
    public void getQuotes(){
        if (pickupAddress != null){
            if (dropOffRequired && dropOffAddress == null){
                quotesController.setNoQuotes();

                //fetch closest ETA if dropoff is required
                gcdeTask = AsyncTaskUtil.stopAndStartAsyncTask(gcdeTask, new GetClosestDriversEtaTask(gcdeAssistant, getActivity().getApplicationContext(), pickupAddress.getLatitude(), pickupAddress.getLongitude()));
            }else {
                gqTask = AsyncTaskUtil.stopAndStartAsyncTask(gqTask, new GetQuotesTask(quotesController, getActivity().getApplicationContext(), pickupAddress, dropOffAddress, null));
            }
        }else{
            quotesController.setNoQuotes();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Runs after super.onMapReady so the preloaded driver markers can be placed on the map.
        populatePreloadedData();

        // Shows a fixed default area at zoom 10 first, then moves to the device location.
        moveCamera(Constants.CENTER_LOCATION, 10, false);
        centerToMyLocation(getActivity());

        setOnCameraChangeListener(this);

        googleMap.setOnMarkerClickListener(this);

        // enable my location blue dot
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);

            //hide my location button because we have a custom button
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    //assistant for AddressSearchLatLngTask
    private CustomAsyncTaskAssistant asllAssistan = new CustomAsyncTaskAssistant() {
        @Override
        public void onPostExecute(CustomAsyncTask cat) {
            // The first result becomes the pickup. An empty or null list clears the pickup. False
            // keeps the camera where the user left it.
            if (!Util.isListEmptyOrNull(asllTask.getAddressList())){
                setPickupAddress((CustomAddress) asllTask.getAddressList().get(0), false);
            }else {
                setPickupAddress(null, false);
            }
        }
    };

    /**
     * One-shot flag: set just before a move made by code, and cleared by the next onCameraChange,
     * which then skips reverse geocoding.
     */
    boolean skipLatLngAddressSearch;

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (skipLatLngAddressSearch){
            skipLatLngAddressSearch = false;
        }else {
            // Starts a lookup only when the target actually moved. Any lookup still running is
            // stopped and replaced by the new one.
            if (!cameraPosition.target.equals(oldCameraPositionTarget)){
                asllTask = AsyncTaskUtil.stopAndStartAsyncTask(asllTask, new AddressSearchLatLngTask(asllAssistan, getActivity(), cameraPosition.target));
            }
        }

        // Updated even when the lookup is skipped, so a later change that stays at the same target
        // does not query again.
        oldCameraPositionTarget = cameraPosition.target;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map does not center on the marker or open its
        // info window, and no camera change follows.
        return true;
    }

    private CustomAsyncTaskAssistant<GetClosestDriversEtaTask> gcdeAssistant = new CustomAsyncTaskAssistant<GetClosestDriversEtaTask>(){
        @Override
        public void onPreExecute(GetClosestDriversEtaTask cat) {
            super.onPreExecute(cat);
            // The pin widget shows progress while the ETA is being fetched.
            pickupPinWidget.startProgress();
        }

        @Override
        public void onPostExecute(GetClosestDriversEtaTask cat) {
            if (cat.isSuccess()){
                pickupPinWidget.setEta(cat.getEta());
            }else {
                // A failed fetch clears the ETA rather than leaving an old value.
                pickupPinWidget.setEta(null);
            }

            pickupPinWidget.endProgress();
        }
    };

    //endregion

    //region Touch callbacks

    @Override
    public void onTouchDown() {
        // Cancels a pending restore, so a new touch within 250 ms of the last release keeps the
        // overlays hidden.
        handler.removeCallbacks(showViewsRunnable);

        mapClickAnimation.hideViews();
        pickupPinWidget.showCollapsed();
    }

    @Override
    public void onTouchUp() {
        // Delays the restore so quick repeated touches do not make the overlays flicker.
        handler.postDelayed(showViewsRunnable, 250);
    }

    /**
     * Shows the overlays again and expands the pin; it undoes what onTouchDown did.
     */
    private Runnable showViewsRunnable = new Runnable() {
        @Override
        public void run() {
            mapClickAnimation.showViews();
            pickupPinWidget.showExpanded();
        }
    };
    //endregion
}
