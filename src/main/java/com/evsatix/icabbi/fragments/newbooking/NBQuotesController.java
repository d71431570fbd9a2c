/*
 * Drives the new-booking quotes from the vehicle and payment filter views and shows the ETA of the
 * leading quote on the pickup pin. The constructor finds both filter views and the pin in the
 * given container and registers the click callbacks. GetQuotesTask results reach populateData,
 * which stores the companies, rebuilds the filtered and sorted list and updates the filter
 * buttons; each filter click narrows that list again. The selected quote is always the first entry
 * of the sorted list, so after each change the pin shows its ETA, or none.
 */
package com.evsatix.icabbi.fragments.newbooking;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.customviews.PickupPinWidget;
import com.evsatix.icabbi.customviews.newbooking.NBPaymentFilters;
import com.evsatix.icabbi.customviews.newbooking.NBVehicleFilters;
import com.evsatix.icabbi.customviews.utils.ClickCallback;
import com.evsatix.icabbi.entities.Company;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.PaymentType;
import com.evsatix.icabbi.entities.Quote;
import com.evsatix.icabbi.entities.Vehicle;
import com.evsatix.icabbi.entities.VehicleGroups;
import com.evsatix.icabbi.helper.QuoteClosestSorter;
import com.evsatix.icabbi.helper.TranslationsHelper;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.booking.GetQuotesTask;
import com.evsatix.icabbi.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NBQuotesController extends CustomAsyncTaskAssistant<GetQuotesTask> {
    /* Private Data. */
    private PickupPinWidget pickupPinWidget;
    /**
     * Both filter views hold the user's current selection, which the getters read back from them.
     */
    private NBPaymentFilters filterPayment;
    private NBVehicleFilters filterVehicles;

    /* [START] saved data */
    private List<Company> constCompanies;
    /**
     * Null means every payment type is allowed.
     */
    private PaymentType paymentFilter;
    /**
     * Null means any vehicle is allowed; no vehicle type gets special treatment here.
     */
    private Vehicle vehicleFilter;
    private VehicleGroups vehicleGroups;
    private List<Quote> quotes;

    /* [END] saved data */


    public NBQuotesController(View masterContainerView) {
        setupFilters(masterContainerView);
        pickupPinWidget = (PickupPinWidget) masterContainerView.findViewById(R.id.fnb_widget_pickup_pin);
    }

    private void setupFilters(View masterContainerView) {
        filterVehicles = (NBVehicleFilters) masterContainerView.findViewById(R.id.fnb_filter_vehicle);
        filterVehicles.setFilterClickedCallback(new ClickCallback() {
            @Override
            public void onClick(Object result) {
                // The callback delivers an Object, which is cast to Vehicle, so it must be a
                // Vehicle or null; null removes the vehicle filter.
                filterQuotesByVehicle((Vehicle) result);
            }
        });
        filterPayment = (NBPaymentFilters) masterContainerView.findViewById(R.id.fnb_filter_payment);
        filterPayment.setPaymentClickedCallback(new ClickCallback() {
            @Override
            public void onClick(Object result) {
                filterQuotesByPayment(result);
            }
        });
    }

    private void filterQuotesByVehicle(Vehicle result) {
        vehicleFilter = result;
        filter();
        updatePickupPin(getSelectedQuote() != null ? getSelectedQuote().getEta() : null);
    }

    private void filterQuotesByPayment(Object result) {
        // A card selects the credit card filter and a PaymentType is used as given; any other
        // value, null included, leaves the previous payment filter unchanged.
        if (result instanceof CreditCard) {
            paymentFilter = PaymentType.CREDIT_CARD;
        } else if (result instanceof PaymentType) {
            paymentFilter = (PaymentType) result;
        }
        filter();
        updatePickupPin(getSelectedQuote() != null ? getSelectedQuote().getEta() : null);
    }

    private void updatePickupPin(Integer eta) {
        // A null ETA clears the pin when there is no quote.
        pickupPinWidget.setEta(eta);
    }

    public void setNoQuotes() {
        quotes = null;
        pickupPinWidget.setEta(null);
        vehicleGroups = null;
        // The vehicle buttons are refreshed with null groups.
        filterVehicles.updateButtons(vehicleGroups);
    }

    public void populateData(List<Company> companies,
                             VehicleGroups vehicleGroups,
                             boolean cashPaymentEnabled,
                             boolean creditCardPaymentEnabled) {
        constCompanies = companies;
        if (!Util.isListEmptyOrNull(constCompanies)) {
            filter();
            updatePickupPin(getSelectedQuote() != null ? getSelectedQuote().getEta() : null);
        } else {
            setNoQuotes();
        }
        // Kept after setNoQuotes, which clears them, since the buttons below show them.
        this.vehicleGroups = vehicleGroups;

        // Buttons are refreshed on both branches, so the filters always match the latest result.
        filterPayment.updateButtons(cashPaymentEnabled, creditCardPaymentEnabled);
        filterVehicles.updateButtons(vehicleGroups);
    }

    private void filter() {
        // Starts empty on every call; with no companies the list stays empty and no quote is
        // selected.
        quotes = new ArrayList<>();
        if (!Util.isListEmptyOrNull(constCompanies)) {
            if (paymentFilter == null && vehicleFilter == null) {
                for (Company company : constCompanies) {
                    quotes.addAll(company.getQuotes());
                }
            } else {
                for (Company company : constCompanies) {
                    boolean paymentAllowed = true;
                    if (paymentFilter != null) {
                        paymentAllowed = company.isPaymentTypeAllowed(paymentFilter);
                    }
                    if (paymentAllowed) {
                        if (vehicleFilter != null) {
                            for (Quote item : company.getQuotes()) {
                                if (vehicleFilter.equals(item.getVehicle())) {
                                    quotes.add(item);
                                }
                            }
                        } else {
                            quotes.addAll(company.getQuotes());
                        }
                    }
                }
            }
        }
        // Sorted so that the first entry, which getSelectedQuote returns, is the one the sorter
        // places first.
        Collections.sort(quotes, new QuoteClosestSorter());
    }

    @Override
    public void onPreExecute(GetQuotesTask asyncTask) {
        super.onPreExecute(asyncTask);
        // Cleared before loading, so no stale ETA or vehicle buttons are shown while the request
        // runs.
        setNoQuotes();
        pickupPinWidget.startProgress();
    }

    @Override
    public void onPostExecute(GetQuotesTask asyncTask) {
        // On failure the task's vehicle groups still go to the buttons, and its error message is
        // translated and shown as a short toast.
        if (!asyncTask.isSuccess()) {
            setNoQuotes();
            filterVehicles.updateButtons(asyncTask.getVehicleGroups());
            Context context = pickupPinWidget.getContext();
            Toast.makeText(
                    context,
                    TranslationsHelper.translate(context, asyncTask.getErrorMessage()),
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            populateData(asyncTask.getCompanies(),
                    asyncTask.getVehicleGroups(),
                    asyncTask.isContainsCashPayment(),
                    asyncTask.isContainsCreditCardPayment());
        }
        // Progress ends on both success and failure.
        pickupPinWidget.endProgress();
    }

    @Override
    public void onCancelled(GetQuotesTask getQuotesTask) {
        setNoQuotes();
    }

    public Quote getSelectedQuote() {
        // For example, after filtering to three quotes this returns the one sorted first; an empty
        // or null list gives null.
        return !Util.isListEmptyOrNull(quotes) ? quotes.get(0) : null;
    }

    public PaymentType getSelectedPaymentType() {
        return filterPayment.getSelectedPaymentType();
    }

    public CreditCard getSelectedCreditCard() {
        // A card is returned only while credit card is the selected type; with cash selected this
        // is null, even if a card was chosen earlier.
        return getSelectedPaymentType() == PaymentType.CREDIT_CARD ?
                filterPayment.getSelectedCreditCard() : null;
    }

    public Vehicle getSelectedVehicle() {
        return filterVehicles.getSelectedVehicle();
    }

    public List<Company> getCompanies() {
        return constCompanies;
    }

    public VehicleGroups getVehicleGroups() {
        return vehicleGroups;
    }
}
