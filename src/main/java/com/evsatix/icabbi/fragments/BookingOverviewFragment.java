/*
 * Takes a pickup address and an optional drop-off address from the fragment arguments, lets the
 * rider choose between an immediate ride and a scheduled one, and books the quote currently
 * selected in a BoQuotesController. onCreateView builds the formatter and the controller before
 * the dialogs and views. It then refreshes every view from the controller's state, asks the
 * controller to prepopulate dialog data, and fetches quotes when the "get_quotes" argument is set.
 * Address results from the location picker, the now tab and the date-then-time pickers each start
 * a new GetQuotesTask that is given the controller. The nowRide flag and selectedDate are shared
 * by the update methods, the quote request and the booking callback. Booking runs in
 * CreateBookingTask, whose assistant shows a progress dialog and, on success, opens a thank-you
 * screen and finishes the activity.
 */
package com.evsatix.icabbi.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.SecondLevelScreen;
import com.evsatix.icabbi.activities.SingleLevelActivity;
import com.evsatix.icabbi.adapters.Quotes2Adapter;
import com.evsatix.icabbi.dialogs.Dialogs;
import com.evsatix.icabbi.dialogs.PaymentMethodDialog;
import com.evsatix.icabbi.dialogs.QuotesDialog;
import com.evsatix.icabbi.dialogs.VehicleTypesDialog;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.PaymentType;
import com.evsatix.icabbi.fragments.newbooking.BoQuotesController;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.helper.TranslationsHelper;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.booking.CreateBookingTask;
import com.evsatix.icabbi.tasks.booking.GetQuotesTask;
import com.evsatix.icabbi.util.DateUtil;
import com.evsatix.icabbi.util.ResourcesUtil;
import com.evsatix.icabbi.util.Util;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * This fragment shows you the booking overview .The overview will show you the pickup location,
 * drop off location, ride time and date, selected payment method and vehicle type, and total selected vehicle estimated price.
 */
public class BookingOverviewFragment extends Fragment implements View.OnClickListener, SecondLevelScreen,
        TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {

    /**
     * Fragment-manager tags under which the time and date pickers are shown.
     */
    private static final String TIME_PICKER_TAG = "TimePickerDialog";
    private static final String DATE_PICKER_TAG = "DatePickerDialog";
    /**
     * The pattern is formatted in Locale.US; 'hh' is the 1-12 hour with 'a' for AM/PM, so 3pm on a
     * Friday in March prints "Friday, Mar 7@03:00PM".
     */
    private static final String DATE_TIME_PATTERN = "EEEE, MMM d'@'hh:mma";
    //views
    private TextView tvHeaderMessage;
    private TextView tvPickupAddressMain;
    private TextView tvPickupAddressSecond;
    private TextView tvDropOffAddressMain;
    private TextView tvDropOffAddressSecond;
    private TextView tvEtaNowLabel;
    private TextView tvEtaLaterLabel;
    private TextView tvPaymentValue;
    private TextView tvVehicleValue;
    private TextView tvPrice;
    private TextView tvPriceDescription;

    private View vOptionsContainer;
    private View vPriceContainer;
    private View vQuotesContainer;
    private View vNowTab;
    private View vLaterTab;
    private View bookBtn;

    private EditText etDriverNotes;

    //dialogs
    private PaymentMethodDialog paymentMethodDialog;
    private VehicleTypesDialog vehicleTypesDialog;
    private Dialog bookingDialog;
    private QuotesDialog quotesDialog;

    /**
     * Holds the selected quote, credit card and vehicle that every update method reads. The three
     * dialogs are built with it, so it must exist before setupDialogs runs.
     */
    private BoQuotesController controller;
    private CustomAddress pickupAddress;
    private CustomAddress dropOffAddress;
    /**
     * Both tasks are kept so that a new run can stop the previous one through AsyncTaskUtil, and
     * so that onDestroy can stop whichever is still pending.
     */
    private CreateBookingTask cbTask;
    private GetQuotesTask gqTask;
    private Quotes2Adapter.Quotes2ViewHolder quotesViewHolder;

    private Calendar selectedDate;
    // The date picked in the date picker; it becomes selectedDate only once a time is set.
    private Calendar pickedDate;
    /**
     * Built in onCreateView and used only by updateTimesLabel. Locale.US keeps day and month names
     * in English whatever the device language is.
     */
    private SimpleDateFormat sdf;

    /**
     * Starts true, which matches the now tab that is preselected in setupListeners. Only onTimeSet
     * sets it to false and only nowTabClicked sets it back to true. It decides whether quotes are
     * requested with a date, whether the price or the quote card is shown, and which thank-you
     * screen follows a booking.
     */
    private boolean nowRide = true;

    /**
     * An inner class, so its callbacks can reach bookingDialog, nowRide and getActivity() of this
     * fragment.
     */
    private CustomAsyncTaskAssistant<CreateBookingTask> cbAssistant = new CreateBookingAssistant();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments must be present here. A null pickup would fail later in updateAddresses,
        // which reads it without a check, whereas a null drop-off is handled as "not set yet".
        pickupAddress = (CustomAddress) getArguments().getSerializable("pickup_address");
        dropOffAddress = (CustomAddress) getArguments().getSerializable("drop_off_address");
        // Starts at the current time; the pickers start from it and onTimeSet replaces it, so it
        // keeps the last chosen date and time.
        selectedDate = Calendar.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container, because the fragment framework adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_booking_overview, container, false);
        sdf = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
        // Order matters: the controller must exist before setupDialogs, and setupViews must run
        // before updateLayout touches the views.
        controller = new BoQuotesController(this);

        //setup dialogs
        setupDialogs();

        setupViews(rootView);
        setupListeners(rootView);

        //setup fragment to depending previous selections
        updateLayout();

        //retrieve data for the dialogs
        controller.prepopulateData();

        // A missing "get_quotes" key reads as false, so quotes are then not fetched when the view
        // is created.
        if (getArguments().getBoolean("get_quotes")) {
            getQuotes();
        }

        return rootView;
    }

    private void setupDialogs() {
        paymentMethodDialog = new PaymentMethodDialog(getActivity(), controller);
        vehicleTypesDialog = new VehicleTypesDialog(getActivity(), controller);
        quotesDialog = new QuotesDialog(getActivity(), controller);
    }

    private void setupViews(View rootView) {
        tvHeaderMessage = (TextView) rootView.findViewById(R.id.fbo_header_message);
        tvPickupAddressMain = (TextView) rootView.findViewById(R.id.fbo_pickup_main_address);
        tvPickupAddressSecond = (TextView) rootView.findViewById(R.id.fbo_pickup_second_address);
        tvDropOffAddressMain = (TextView) rootView.findViewById(R.id.fbo_dropoff_main_address);
        tvDropOffAddressSecond = (TextView) rootView.findViewById(R.id.fbo_dropoff_second_address);
        bookBtn = rootView.findViewById(R.id.fbo_book_btn);
        vNowTab = rootView.findViewById(R.id.fbo_now_tab);
        vLaterTab = rootView.findViewById(R.id.fbo_later_tab);
        tvEtaNowLabel = (TextView) rootView.findViewById(R.id.fbo_eta_now);
        tvEtaLaterLabel = (TextView) rootView.findViewById(R.id.fbo_eta_later);
        tvPaymentValue = (TextView) rootView.findViewById(R.id.fbo_payment_value);
        tvVehicleValue = (TextView) rootView.findViewById(R.id.fbo_vehicle_value);
        vOptionsContainer = rootView.findViewById(R.id.fbo_options_container);
        vQuotesContainer = rootView.findViewById(R.id.fbo_quote_container);
        // Reuses the adapter's row holder on the single included quote item, so the selected quote
        // is drawn the same way as in the quotes list.
        quotesViewHolder = new Quotes2Adapter.Quotes2ViewHolder(rootView.findViewById(R.id.item_quote));
        etDriverNotes = (EditText) rootView.findViewById(R.id.fbo_driver_notes);
        vPriceContainer = rootView.findViewById(R.id.fbo_price_container);
        tvPrice = (TextView) rootView.findViewById(R.id.fbo_price);
        tvPriceDescription = (TextView) rootView.findViewById(R.id.fbo_price_description);
    }

    private void setupListeners(View rootView) {
        rootView.findViewById(R.id.fbo_back_btn).setOnClickListener(this);
        rootView.findViewById(R.id.fbo_pickup_address_container).setOnClickListener(this);
        rootView.findViewById(R.id.fbo_dropoff_address_container).setOnClickListener(this);
        bookBtn.setOnClickListener(this);
        // The now tab is marked selected here to match the default value of nowRide.
        vNowTab.setSelected(true);
        vNowTab.setOnClickListener(this);
        vLaterTab.setOnClickListener(this);

        //quotes view
        quotesViewHolder.itemView.setOnClickListener(this);

        //options
        rootView.findViewById(R.id.fbo_quote_change).setOnClickListener(this);
        rootView.findViewById(R.id.fbo_vehicle_change).setOnClickListener(this);
        rootView.findViewById(R.id.fbo_vehicle_type_option).setOnClickListener(this);
        rootView.findViewById(R.id.fbo_payment_change).setOnClickListener(this);
        rootView.findViewById(R.id.fbo_payment_method_option).setOnClickListener(this);
    }

    /**
     * Updates all the layout views with the recently selected options in the controller
     */
    public void updateLayout() {
        updateQuote();
        updateAddresses();
        updateTimesLabel();
        updatePayment();
        updateVehicle();
    }

    public void updateQuote() {
        // The error header is shown when there is no quote, or when a now ride has a quote without
        // an ETA. A later ride whose quote has a null ETA still counts as bookable, because the
        // second test needs nowRide.
        if (controller.getSelectedQuote() == null || (controller.getSelectedQuote().getEta() == null && nowRide)) {
            tvHeaderMessage.setText(R.string.no_available_vehicles);
            tvHeaderMessage.setSelected(true);
            bookBtn.setEnabled(false);
            vOptionsContainer.setVisibility(View.GONE);
        } else {
            tvHeaderMessage.setText(R.string.ride_overview);
            tvHeaderMessage.setSelected(false);
            bookBtn.setEnabled(true);

            if (!nowRide) {
                // Only later rides show the selected quote card; now rides show the ETA label and
                // the price instead.
                quotesViewHolder.populateData(controller.getSelectedQuote());
                vQuotesContainer.setVisibility(View.VISIBLE);
            } else {
                vQuotesContainer.setVisibility(View.GONE);
            }

            vOptionsContainer.setVisibility(View.VISIBLE);

        }

        // Runs in both branches, so the price box always follows the same quote state and nowRide
        // value as the header.
        updatePriceContainer();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the change button keeps its layout space when it is
     * hidden.
     */
    public void setQuotesClickable(boolean clickable) {
        vQuotesContainer.findViewById(R.id.fbo_quote_change).setClickable(clickable);
        vQuotesContainer.findViewById(R.id.fbo_quote_change).setVisibility(clickable ? View.VISIBLE : View.INVISIBLE);
        vQuotesContainer.findViewById(R.id.item_quote).setClickable(clickable);
    }

    /**
     * Same pattern as setQuotesClickable, applied to the vehicle-type row inside the options
     * container.
     */
    public void setVehicleTypesClickable(boolean clickable) {
        vOptionsContainer.findViewById(R.id.fbo_vehicle_change).setClickable(clickable);
        vOptionsContainer.findViewById(R.id.fbo_vehicle_change).setVisibility(clickable ? View.VISIBLE : View.INVISIBLE);
        vOptionsContainer.findViewById(R.id.fbo_vehicle_type_option).setClickable(clickable);
    }

    public void updateAddresses() {
        tvPickupAddressMain.setText(pickupAddress.getMainAddress());
        tvPickupAddressSecond.setText(pickupAddress.getAdditionalAddress());

        //dropoff may or may not exist yet
        if (dropOffAddress != null) {
            tvDropOffAddressMain.setText(dropOffAddress.getMainAddress());
            tvDropOffAddressMain.setAlpha(1.0f);
            tvDropOffAddressSecond.setText(dropOffAddress.getAdditionalAddress());
        } else {
            // The drop-off placeholder is drawn at half alpha. The second line is cleared so that
            // a previously removed drop-off does not leave stale text behind.
            tvDropOffAddressMain.setText(R.string.add_dropoff);
            tvDropOffAddressMain.setAlpha(0.5f);
            tvDropOffAddressSecond.setText(null);
        }
    }

    public void updateTimesLabel() {
        // show/hide quote estimates etc
        if (nowRide) {

            tvEtaLaterLabel.setVisibility(View.GONE);
            if (controller.getSelectedQuote() != null && controller.getSelectedQuote().getEta() != null) {

                // For now rides the label reads the approximate pickup time filled in with the
                // quote's ETA. The label is hidden when there is no quote or no ETA.
                tvEtaNowLabel.setText(getString(R.string.pickup_time_approximately, controller.getSelectedQuote().getEta()));
                tvEtaNowLabel.setVisibility(View.VISIBLE);
            } else {
                tvEtaNowLabel.setVisibility(View.GONE);
            }
        } else {
            // For later rides the first label becomes a "pickup time" caption and the second shows
            // selectedDate formatted through sdf.
            tvEtaNowLabel.setText(R.string.pickup_time_colon);
            tvEtaNowLabel.setVisibility(View.VISIBLE);
            tvEtaLaterLabel.setText(sdf.format(selectedDate.getTime()));
            tvEtaLaterLabel.setVisibility(View.VISIBLE);
        }

        // The tab selection is always resynced from nowRide. onCancel relies on this to undo the
        // visual switch to the later tab made by laterTabClicked.
        vNowTab.setSelected(nowRide);
        vLaterTab.setSelected(!nowRide);
    }

    public void updatePayment() {
        if (controller.getSelectedCreditCard() != null) {
            tvPaymentValue.setText(controller.getSelectedCreditCard().toString());
            // The card icon goes in the top drawable slot. The cash branch uses the relative
            // variant, which also places its icon on top.
            tvPaymentValue.setCompoundDrawablesWithIntrinsicBounds(0, Util.getCreditCardIcon(controller.getSelectedCreditCard()), 0, 0);
        } else {
            tvPaymentValue.setText(R.string.pay_in_car);
            tvPaymentValue.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_cash, 0, 0);
        }
    }

    public void updateVehicle() {
        // When no vehicle is selected, the row keeps whatever text it showed before.
        if (controller.getSelectedVehicle() != null) {
            tvVehicleValue.setText(controller.getSelectedVehicle().getName(getActivity()));
            tvVehicleValue.setCompoundDrawablesWithIntrinsicBounds(0, Util.getVehicleDrawable(controller.getSelectedVehicle().getTypeRaw(), true), 0, 0);
        }
    }

    public void updatePriceContainer() {
        // The price is hidden for later rides, when there is no quote, or when the quote reports
        // no price. It is shown only for a now ride with a priced quote.
        if (!nowRide || controller.getSelectedQuote() == null || !controller.getSelectedQuote().hasPrice()) {
            vPriceContainer.setVisibility(View.GONE);
        } else {
            tvPrice.setText(controller.getSelectedQuote().getPriceString());
            tvPriceDescription.setText(controller.getSelectedQuote().getTypeLabel(getActivity()));
            vPriceContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is dereferenced only under RESULT_OK here and in the credit-card payment branch,
        // because a cancelled picker can return a null Intent.
        if (resultCode == Activity.RESULT_OK) {
            CustomAddress address = (CustomAddress) data.getSerializableExtra("address");

            // GET_PICKUP_LOCATION is the pickup picker and GET_DROPOFF_LOCATION the drop-off
            // picker, both started from this fragment with these codes.
            if (requestCode == Constants.Actions.GET_PICKUP_LOCATION) {
                // Each address change refreshes the labels right away and then refetches quotes
                // for the new route.
                pickupAddress = address;
                updateAddresses();
                getQuotes();
            }

            if (requestCode == Constants.Actions.GET_DROPOFF_LOCATION) {
                dropOffAddress = address;
                updateAddresses();
                getQuotes();
            }
        }

        // ADDRESS_DELETED from the pickup picker ends this screen with RELOAD_CONTENT so the caller
        // restarts the booking; from the drop-off picker it clears the drop-off, which is optional.
        if (resultCode == Constants.Actions.ADDRESS_DELETED) {
            if (requestCode == Constants.Actions.GET_PICKUP_LOCATION) {
                //reset booking from start
                getActivity().setResult(Constants.Actions.RELOAD_CONTENT);
                getActivity().finish();
            }

            if (requestCode == Constants.Actions.GET_DROPOFF_LOCATION) {
                dropOffAddress = null;
                updateAddresses();
                getQuotes();
            }
        }

        //payment method stuff
        if (requestCode == Constants.Actions.OPEN_PAYMENT_OPTIONS) {
            // A cash result clears the payment filter by passing null. A card result filters
            // quotes by the returned card and reloads the dialog's card list. updatePayment runs
            // for every result of this request, including a cancel.
            if (resultCode == Constants.Actions.PAYMENT_OPTIONS_CASH) {
                controller.filterQuotesByPayment(null);
            }

            if (resultCode == Constants.Actions.PAYMENT_OPTIONS_CREDIT_CARD) {
                controller.filterQuotesByPayment((CreditCard) data.getSerializableExtra("credit_card"));
                paymentMethodDialog.updateCreditCards();
            }
            updatePayment();
        }

    }

    /**
     * Starts the task that retrieves all available quotes
     */
    public void getQuotes() {
        // stopAndStartAsyncTask replaces any quote request still running. The date is passed only
        // for later rides; a null date stands for an immediate ride. The task gets the application
        // context rather than the activity.
        gqTask = AsyncTaskUtil.stopAndStartAsyncTask(gqTask, new GetQuotesTask(controller, getActivity().getApplicationContext(),
                pickupAddress, dropOffAddress, !nowRide ? selectedDate : null));
    }

    @Override
    public void onDestroy() {
        // Stops pending dialog work, the quote task and the booking task so they do not call back
        // into a destroyed fragment.
        paymentMethodDialog.stopUpdate();
        AsyncTaskUtil.stopAsyncTasks(gqTask, cbTask);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Each tap is routed by view id. Several ids share one handler, so the container, its text
        // lines and its edit button all behave the same.
        switch (v.getId()) {
            //header
            case R.id.fbo_back_btn:
                getActivity().finish();
                break;

            //addresses
            case R.id.fbo_pickup_address_container:
            case R.id.fbo_pickup_main_address:
            case R.id.fbo_pickup_second_address:
            case R.id.fbo_pickup_edit:
                pickupFieldClicked();
                break;
            case R.id.fbo_dropoff_address_container:
            case R.id.fbo_dropoff_main_address:
            case R.id.fbo_dropoff_second_address:
            case R.id.fbo_dropoff_edit:
                dropOffFieldClicked();
                break;

            case R.id.fbo_book_btn:
                createBooking();
                break;
            case R.id.fbo_now_tab:
                nowTabClicked();
                break;

            case R.id.fbo_later_tab:
                laterTabClicked();
                break;

            //QUOTES
            case R.id.fbo_quote_change:
            case R.id.item_quote:
                quotesDialog.show();
                break;

            //VEHICLES
            case R.id.fbo_vehicle_change:
            case R.id.fbo_vehicle_type_option:
                vehicleTypesDialog.show();
                break;

            //PAYMENT
            case R.id.fbo_payment_change:
            case R.id.fbo_payment_method_option:
                paymentMethodDialog.show();
                break;
        }

    }

    /**
     * Calls the {@link com.evsatix.icabbi.tasks.booking.CreateBookingTask} to create a
     * new booking request with the given selected quote, creditCard and driver notes.
     */
    private void createBooking() {
        // Returns silently when there is no quote. In that case updateQuote has already disabled
        // the book button.
        if (pickupAddress == null || controller.getSelectedQuote() == null)
            return;

        // A selected card is sent with the booking; otherwise PaymentType.CASH is sent. The driver
        // notes are sent as typed and may be empty.
        if (controller.getSelectedCreditCard() != null) {
            cbTask = AsyncTaskUtil.stopAndStartAsyncTask(cbTask, new CreateBookingTask(cbAssistant, getActivity(), controller.getSelectedQuote(),
                    controller.getSelectedCreditCard(), etDriverNotes.getText().toString()));
        } else {
            cbTask = AsyncTaskUtil.stopAndStartAsyncTask(cbTask, new CreateBookingTask(cbAssistant, getActivity(), controller.getSelectedQuote(),
                    PaymentType.CASH, etDriverNotes.getText().toString()));
        }

    }

    /**
     * Switching the tabs here is only visual, because nowRide stays unchanged until a time is set.
     * If either picker is cancelled, onCancel restores the tabs from nowRide.
     */
    private void laterTabClicked() {
        // show date/time picker
        vNowTab.setSelected(false);
        vLaterTab.setSelected(true);

        // The picker opens on the date last chosen, or on today's date if none has been chosen
        // yet.
        DatePickerDialog dpd = DatePickerDialog.newInstance(BookingOverviewFragment.this, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        dpd.setThemeDark(false);
        dpd.setAccentColor(ResourcesUtil.getInstance(getActivity()).getColor(R.color.red));
        dpd.vibrate(false);
        // Dates before today cannot be picked.
        dpd.setMinDate(Calendar.getInstance());
        dpd.setOnCancelListener(this);
        dpd.show(getActivity().getFragmentManager(), DATE_PICKER_TAG);
    }

    private void nowTabClicked() {
        // Tapping the now tab while already on a now ride does nothing, so quotes are not fetched
        // again.
        if (!nowRide) {
            nowRide = true;
            updateTimesLabel();
            getQuotes();
        }
    }

    private void pickupFieldClicked() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", pickupAddress);
        bundle.putBoolean("is_pickup", true);
        SecondLevelActivity.startForResult(this, Constants.Actions.GET_PICKUP_LOCATION, SecondLevelContent.PICK_LOCATION, bundle);
    }

    private void dropOffFieldClicked() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", dropOffAddress);
        SecondLevelActivity.startForResult(this, Constants.Actions.GET_DROPOFF_LOCATION, SecondLevelContent.PICK_LOCATION, bundle);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date fields change, on a copy, so a cancelled time picker keeps the earlier
        // date; hour and minute keep their earlier values and seed the time picker.
        pickedDate = (Calendar) selectedDate.clone();
        pickedDate.set(Calendar.YEAR, year);
        pickedDate.set(Calendar.MONTH, monthOfYear);
        pickedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // The time picker starts from the hour and minute last chosen. It uses a 24-hour dial when
        // the device is set to a 24-hour clock.
        TimePickerDialog tpd = TimePickerDialog.newInstance(BookingOverviewFragment.this,
                selectedDate.get(Calendar.HOUR_OF_DAY), selectedDate.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
        tpd.vibrate(false);
        tpd.enableSeconds(false);

        // Only a date of today gets a minimum time. For example, picking today at 14:20 makes
        // 14:20 the earliest selectable time, while tomorrow has no limit.
        if (DateUtil.isToday(pickedDate)) {
            Calendar now = Calendar.getInstance();
            tpd.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        }

        tpd.setAccentColor(ResourcesUtil.getInstance(getActivity()).getColor(R.color.red));
        tpd.setOnCancelListener(this);
        tpd.show(getActivity().getFragmentManager(), TIME_PICKER_TAG);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // Takes the already cloned pickedDate object, so selectedDate changes only when a time is
        // confirmed. The next onDateSet clones again before editing.
        selectedDate = pickedDate;
        selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedDate.set(Calendar.MINUTE, minute);
        selectedDate.set(Calendar.SECOND, second);

        // The ride becomes scheduled only after both a date and a time have been confirmed. The
        // labels and quotes are then refreshed for the new time.
        nowRide = false;
        updateTimesLabel();
        getQuotes();
    }


    @Override
    public boolean useToolbarVisible() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called when either picker is cancelled. nowRide and selectedDate are unchanged, so this
        // redraws the previous tab and time.
        updateTimesLabel();
    }

    /*
     * GETTERS
     */

    public QuotesDialog getQuotesDialog() {
        return quotesDialog;
    }

    public PaymentMethodDialog getPaymentMethodDialog() {
        return paymentMethodDialog;
    }

    public VehicleTypesDialog getVehicleTypesDialog() {
        return vehicleTypesDialog;
    }

    /**
     * Callback set for CreateBookingTask. It owns the lifetime of the progress dialog across the
     * pre-execute, post-execute and cancelled steps.
     */
    private class CreateBookingAssistant extends CustomAsyncTaskAssistant<CreateBookingTask> {

        @Override
        public void onPreExecute(CreateBookingTask cat) {
            super.onPreExecute(cat);
            // A new progress dialog is built for each run and stored in the field, so the later
            // callbacks can dismiss it.
            bookingDialog = Dialogs.buildProgressDialog(getActivity(), R.string.fnb_booking_message);
            bookingDialog.show();
        }


        @Override
        public void onPostExecute(CreateBookingTask cat) {
            if (cat.isSuccess()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("booking", cat.getCreatedBooking());

                // A "now" ride without SMS tracking returns FINISH and opens the ASAP thank-you
                // screen; other bookings return RELOAD_CONTENT and open the later thank-you screen.
                if (nowRide && !cat.getCreatedBooking().isTrackBySms()) {
                    getActivity().setResult(Constants.Actions.FINISH);
                    SingleLevelActivity.start(getActivity(), SecondLevelContent.THANK_YOU_ASAP, bundle);
                } else {
                    if (nowRide) {
                        // A now ride tracked by SMS is stored through
                        // PrefsManager.Rides.addADoNotTrackBooking before the later thank-you
                        // screen opens.
                        PrefsManager.Rides.addADoNotTrackBooking(getActivity(), cat.getCreatedBooking());
                    }
                    getActivity().setResult(Constants.Actions.RELOAD_CONTENT);
                    SecondLevelActivity.start(getActivity(), SecondLevelContent.THANK_YOU_LATER, bundle);
                }

                // Both success paths start the next screen first and then close this activity, so
                // its result code reaches the caller.
                getActivity().finish();

            } else {
                // On failure the task's error message is passed through TranslationsHelper and
                // shown as a short toast. The screen stays open so the rider can try again.
                Toast.makeText(getActivity(), TranslationsHelper.translate(getActivity(), cat.getErrorMessage()), Toast.LENGTH_SHORT).show();
            }
            // Dismissed after both success and failure.
            bookingDialog.dismiss();
        }

        @Override
        public void onCancelled(CreateBookingTask cat) {
            super.onCancelled(cat);
            // A cancelled booking, such as one stopped when the booking is restarted or the
            // fragment is destroyed, also closes the progress dialog.
            bookingDialog.dismiss();
        }
    }
}
