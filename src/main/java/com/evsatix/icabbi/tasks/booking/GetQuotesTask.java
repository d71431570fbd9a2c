/*
 * Requests price quotes for a trip through BookingProcessor and prunes them for display. The
 * constructor decides between an immediate ride and a scheduled one. doInBackground builds
 * QuotesRequestParams from the pickup, the optional drop-off and the optional time. onSuccess
 * drops unusable quotes and companies, links each quote to its company, gathers vehicles into
 * VehicleGroups and sets the cash and card flags. The getters read the pruned company list, the
 * flags and the vehicle grouping.
 */
package com.evsatix.icabbi.tasks.booking;

import android.content.Context;

import com.evsatix.icabbi.entities.Company;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.Quote;
import com.evsatix.icabbi.entities.Vehicle;
import com.evsatix.icabbi.entities.VehicleGroups;
import com.evsatix.icabbi.entities.requestparams.QuotesRequestParams;
import com.evsatix.icabbi.entities.responses.QuotesResponse;
import com.evsatix.icabbi.http.processors.BookingProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;
import com.evsatix.icabbi.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GetQuotesTask extends ProcessorAsyncTask<QuotesResponse> {

    private Context context;

    private CustomAddress pickup;
    private CustomAddress dropOff;
    private Date pickupDateTime;
    /**
     * True exactly when no pickup time was given. It also decides whether quotes without an ETA
     * are dropped in onSuccess.
     */
    private boolean rideNow;

    private List<Company> companies;
    private boolean containsCashPayment;
    private boolean containsCreditCardPayment;
    private VehicleGroups vehicleGroups;

    public GetQuotesTask(CustomAsyncTaskAssistant ata, Context context, CustomAddress pickup, CustomAddress dropOff,
                         Calendar pickupDateTime) {
        super(ata);
        this.context = context;
        this.pickup = pickup;
        this.dropOff = dropOff;
        // A null Calendar means ride now. Otherwise the time is kept as a Date and rideNow stays
        // false.
        if (pickupDateTime != null) {
            this.pickupDateTime = pickupDateTime.getTime();
        } else {
            this.rideNow = true;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Without a pickup no request is made and success is forced to false, but
        // super.doInBackground still runs below.
        if (pickup == null) {
            success = false;
        } else {
            QuotesRequestParams requestParams = new QuotesRequestParams();
            requestParams.setPickup(pickup);
            requestParams.setRideNow(rideNow);
            if (dropOff != null) {
                requestParams.setDropOff(dropOff);
            }
            if (pickupDateTime != null) {
                requestParams.setPickupDateTime(pickupDateTime);
            }

            BookingProcessor.getQuotes(context, this, requestParams);
        }

        return super.doInBackground(params);
    }

    @Override
    public void onSuccess(QuotesResponse response) {
        // success is set even when the reply has no companies. In that case companies may be null
        // or empty and vehicleGroups stays null.
        success = true;

        companies = response.getCompanies();

        if (!Util.isListEmptyOrNull(companies)) {
            vehicleGroups = new VehicleGroups();

            for (int i = 0; i < companies.size(); i++) {
                Company company = companies.get(i);
                if (company != null && !Util.isListEmptyOrNull(company.getQuotes())) {
                    for (int j = 0; j < company.getQuotes().size(); j++) {
                        Quote quote = company.getQuotes().get(j);
                        // If we have no Eta and ride now is true do not show the quote
                        if(quote.getEta() == null && rideNow){
                            // Removing at index j shifts the next quote into slot j, so j-- makes
                            // the loop re-check that slot. For [q1 with ETA, q2 null, q3 null],
                            // the loop keeps q1 and removes q2 and then q3. The response's own
                            // lists are changed in place.
                            company.getQuotes().remove(j);
                            j--;
                        } else {
                            // Quotes that survive carry a reference to their company, and only
                            // they contribute vehicles to the grouping.
                            quote.setCompany(company);
                            if (quote.getVehicle() != null) {
                                vehicleGroups.put(quote.getVehicle());
                            }
                        }
                    }

                    // Payment flags are set only from a company that keeps a quote once those with
                    // no ETA are removed.
                    if (!company.getQuotes().isEmpty()) {
                        if (company.getPaymentMethods().isCashAllowed()) {
                            containsCashPayment = true;
                        }
                        if (company.getPaymentMethods().isCreditCardAllowed()) {
                            containsCreditCardPayment = true;
                        }
                    }
                }

                // Runs for every company, including one emptied by the ETA filter. i-- keeps the
                // next company from being skipped after the removal shifts it down.
                if (company == null || Util.isListEmptyOrNull(company.getQuotes())) {
                    companies.remove(i);
                    i--;
                }
            }
        }

        // When every kept vehicle falls into a single group, the grouping is flattened. The one
        // group's set is taken, the map is cleared, and each vehicle is re-added keyed by its
        // name. For example, one group holding vehicles named A and B becomes entries A and B.
        if (vehicleGroups != null && vehicleGroups.size() == 1) {
            Set<Vehicle> vehicleGroup = null;

            for (HashSet<Vehicle> vs : vehicleGroups.values()) {
                vehicleGroup = vs;
                break;
            }
            vehicleGroups.clear();

            for (Vehicle vehicle : vehicleGroup) {
                vehicleGroups.put(vehicle.getName(), vehicle);
            }
        }
    }

    @Override
    public Class<QuotesResponse> getParameterClass() {
        return QuotesResponse.class;
    }

    public List<Company> getCompanies() {
        return companies;
    }

    public boolean isContainsCashPayment() {
        return containsCashPayment;
    }

    public boolean isContainsCreditCardPayment() {
        return containsCreditCardPayment;
    }

    public VehicleGroups getVehicleGroups() {
        return vehicleGroups;
    }

    public CustomAddress getDropOff() {
        return dropOff;
    }
}
