/*
 * Keeps the quote, vehicle and credit card chosen on the booking overview in step with the
 * fragment's dialogs. The constructor restores saved selections from the fragment's arguments.
 * prepopulateData, or a finished GetQuotesTask, then passes companies, vehicle groups and payment
 * flags to populateData, which sets up the payment and vehicle dialogs and filters the quotes.
 * Dialog callbacks change the vehicle, payment or quote, and the filtering rebuilds the quote list
 * from the stored companies and selects its first entry. The fragment is then asked to refresh its
 * labels and reads the selections back through the getters.
 */
package com.evsatix.icabbi.fragments.newbooking;

import android.app.Dialog;
import android.os.Bundle;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.dialogs.Dialogs;
import com.evsatix.icabbi.dialogs.PaymentMethodDialog;
import com.evsatix.icabbi.dialogs.QuotesDialog;
import com.evsatix.icabbi.dialogs.VehicleTypesDialog;
import com.evsatix.icabbi.entities.ClosestVehicle;
import com.evsatix.icabbi.entities.Company;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.PaymentType;
import com.evsatix.icabbi.entities.Quote;
import com.evsatix.icabbi.entities.Vehicle;
import com.evsatix.icabbi.entities.VehicleGroups;
import com.evsatix.icabbi.fragments.BookingOverviewFragment;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.booking.GetQuotesTask;
import com.evsatix.icabbi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the assistant for GetQuotesTask, showing a progress dialog while it runs, and as the
 * callback for the payment, vehicle-type and quotes dialogs.
 */
public class BoQuotesController extends CustomAsyncTaskAssistant<GetQuotesTask>
		implements PaymentMethodDialog.PaymentMethodsDialogCallback, VehicleTypesDialog.VehicleTypesDialogCallback, QuotesDialog.QuotesDialogCallback {
	/* Private Data */
	private BookingOverviewFragment boFragment;
	/**
	 * Built on the first onPreExecute and reused afterwards. onPostExecute and onCancelled dismiss
	 * it without a null check, so they expect onPreExecute to have run first.
	 */
	private Dialog progressDialog;
	private Quote selectedQuote;
	private CreditCard selectedCreditCard;
	private Vehicle selectedVehicle;
	/* [START] saved data */
	private List<Company> constCompanies;
	/**
	 * Set only by populateData and read only when the payment options screen is opened, which
	 * receives them.
	 */
	private boolean cashPaymentEnabled;
	private boolean creditCardPaymentEnabled;
	/**
	 * Null means payments are not filtered; only filterQuotesByPayment sets it, to CASH or
	 * CREDIT_CARD.
	 */
	private PaymentType paymentFilter;
	/**
	 * The filtered quotes shown in the quotes dialog; null after setNoQuotes, otherwise rebuilt by
	 * filter.
	 */
	private List<Quote> quotes;
	/* [END] saved data */

	public BoQuotesController(BookingOverviewFragment boFragment) {
		this.boFragment = boFragment;

		Bundle args = boFragment.getArguments();
		/* [START] Set up saved quote, vehicle and credit card */
		this.constCompanies = (List<Company>) args.getSerializable("companies");
		// Without companies in the arguments the list starts empty, so filtering finds no quote
		// until a quotes task brings some.
		if(constCompanies == null)
			this.constCompanies = new ArrayList<>();
		this.selectedQuote = (Quote) args.getSerializable("quote");
		this.selectedVehicle = (Vehicle) args.getSerializable("vehicle");
		// Falls back to the saved quote's vehicle, so the first filtering keeps quotes for that
		// vehicle.
		if(selectedVehicle == null && selectedQuote != null)
			this.selectedVehicle = selectedQuote.getVehicle();
		this.selectedCreditCard = (CreditCard) args.getSerializable("credit_card");
		/* [END] Set up saved quote, vehicle and credit card */
	}

	public void filterQuotesByVehicle(Vehicle selectedVehicle) {
		// The quote picked earlier is not kept: filter selects the first quote that matches the
		// new vehicle.
		this.selectedVehicle = selectedVehicle;

		filter();
		boFragment.updateQuote();
		boFragment.updateTimesLabel();
	}

	public void filterQuotesByPayment(CreditCard selectedCreditCard) {
		this.selectedCreditCard = selectedCreditCard;
		// A null card means cash. For example, onCashClicked gives CASH and clears the card, and
		// any card gives CREDIT_CARD.
		this.paymentFilter = selectedCreditCard == null ? PaymentType.CASH : PaymentType.CREDIT_CARD;

		filter();
		boFragment.updateQuote();
		boFragment.updateTimesLabel();
	}
	
	/**
	 * Filtering quotes by payment and vehicle type.
	 */
	private void filter() {
		// Rebuilds the list from constCompanies on every call; constCompanies is never null: the
		// constructor starts it empty and populateData is only given companies.
		quotes = new ArrayList<>();
		if (paymentFilter == null && selectedVehicle == null) {
			for (Company company : constCompanies) {
				quotes.addAll(company.getQuotes());
			}
		} else {
			for (Company company : constCompanies) {
				boolean paymentAllowed = true;
				if (paymentFilter != null) {
					// A company that refuses the chosen payment type contributes no quotes at all.
					paymentAllowed = company.isPaymentTypeAllowed(paymentFilter);
				}
				if (paymentAllowed) {
					// A ClosestVehicle counts as no vehicle filter, so every quote of an allowed
					// company is kept. Any other vehicle keeps only the quotes whose vehicle is
					// equal to it.
					if (selectedVehicle != null && !(selectedVehicle instanceof ClosestVehicle)) {
						for (Quote item : company.getQuotes()) {
							if (selectedVehicle.equals(item.getVehicle())) {
								quotes.add(item);
							}
						}
					} else {
						quotes.addAll(company.getQuotes());
					}
				}
			}
		}
		boFragment.getQuotesDialog().setQuotes(quotes);
		// Quotes are clickable only when there are two or more, since one or none leaves nothing
		// to choose.
		this.boFragment.setQuotesClickable(quotes == null || quotes.size() <= 1 ? false : true);
		// For example, with three matching quotes the first one is selected; with none the
		// selection becomes null.
		selectedQuote = quotes.size() > 0 ? quotes.get(0) : null;
	}

	/**
	 * Set up saved vehicle and populate the data from the arguments.
	 */
	public void prepopulateData() {
		Bundle args = boFragment.getArguments();

		// Has to come before populateData, which reads the selected vehicle back from this dialog;
		// without it the restored vehicle would be replaced by the dialog's own choice.
		this.boFragment.getVehicleTypesDialog().setSelectedVehicle(selectedVehicle);

		// Missing flags read as false, which disables that payment type in the dialog.
		populateData(this.constCompanies,
				new VehicleGroups((HashMap) args.getSerializable("vehicle_groups")),
				args.getBoolean("cash_payment"),
				args.getBoolean("credit_card_payment"));
		// Filtering selected the first matching quote; the saved quote stays selected while it
		// still matches.
		if(quotes != null && quotes.contains(args.getSerializable("quote")))
			this.selectedQuote = (Quote) args.getSerializable("quote");
	}

	/**
	 * Intially set the data.
	 * Used in onPostExecute method of the GetQuotesTask.
	 */
	public void populateData(List<Company> companies, VehicleGroups vehicleGroups, boolean cashPaymentEnabled, boolean creditCardPaymentEnabled) {
		// Replaced even when null or empty; in that case filter is skipped and the previous quotes
		// and selection stay as they were.
		this.constCompanies = companies;
		this.cashPaymentEnabled = cashPaymentEnabled;
		this.creditCardPaymentEnabled = creditCardPaymentEnabled;
		boFragment.getPaymentMethodDialog().filterData(cashPaymentEnabled, creditCardPaymentEnabled);

		int vehiclesCount = boFragment.getVehicleTypesDialog().setVehicle(vehicleGroups);
		// The vehicle type picker is clickable only when setVehicle reports more than one vehicle.
		this.boFragment.setVehicleTypesClickable(vehiclesCount > 1);

		// After new vehicle groups arrive, the dialog decides which vehicle is used for filtering.
		this.selectedVehicle = boFragment.getVehicleTypesDialog().getSelectedVehicle();

		if (!Util.isListEmptyOrNull(constCompanies)) {
			filter();
		}
	}

	@Override
	public void onPreExecute(GetQuotesTask asyncTask) {
		super.onPreExecute(asyncTask);
		if (progressDialog == null) {
			// Not cancelable, so the user cannot dismiss the progress dialog while quotes are
			// loading.
			progressDialog = Dialogs.buildProgressDialog(boFragment.getActivity(), R.string.fnb_booking_message);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	@Override
	public void onPostExecute(GetQuotesTask asyncTask) {
		// A failed task and a successful one with no companies are handled the same way: quotes
		// and the selected quote are cleared.
		if (asyncTask.isSuccess() && !Util.isListEmptyOrNull(asyncTask.getCompanies())) {
			populateData(asyncTask.getCompanies(),
					asyncTask.getVehicleGroups(),
					asyncTask.isContainsCashPayment(),
					asyncTask.isContainsCreditCardPayment());
		} else {
			setNoQuotes();
		}

		// Repeated here because the setNoQuotes path skips filter. quotes may be null, which the
		// clickable check allows for.
		boFragment.getQuotesDialog().setQuotes(quotes);
		this.boFragment.setQuotesClickable(quotes == null || quotes.size() <= 1 ? false : true);

		boFragment.updateQuote();
		boFragment.updateVehicle();
		boFragment.updatePayment();
		boFragment.updateTimesLabel();

		progressDialog.dismiss();
	}

	/**
	 * Clearing the quotes and the selected quote.
	 */
	private void setNoQuotes() {
		quotes = null;
		selectedQuote = null;
	}

	@Override
	public void onCancelled(GetQuotesTask asyncTask) {
		super.onCancelled(asyncTask);
		progressDialog.dismiss();
	}

	@Override
	public void onCashClicked() {
		// A null card selects cash.
		filterQuotesByPayment(null);
		boFragment.updatePayment();
	}

	@Override
	public void onCreditCardClicked(CreditCard creditCard) {
		filterQuotesByPayment(creditCard);
		boFragment.updatePayment();
	}

	@Override
	public void onAddCreditCardClicked() {
		Bundle args = new Bundle();

		// Tells the payment options screen which payment types this booking offers.
		args.putBoolean("cash_payment", cashPaymentEnabled);
		args.putBoolean("credit_card_payment", creditCardPaymentEnabled);

		// The fragment must match this request code when it receives the result.
		SecondLevelActivity.startForResult(boFragment, Constants.Actions.OPEN_PAYMENT_OPTIONS, SecondLevelContent.PAYMENT_OPTIONS, args);
	}

	@Override
	public void onVehicleSelected(Vehicle vehicle) {
		filterQuotesByVehicle(vehicle);
		boFragment.updateVehicle();
	}

	@Override
	public void onQuoteSelected(Quote quote) {
		// Only the selection changes, not the filters; the next filter call replaces this quote
		// with the first match.
		this.selectedQuote = quote;
		boFragment.updateQuote();
		boFragment.updateTimesLabel();
	}

	public Quote getSelectedQuote() {
		return selectedQuote;
	}

	public Vehicle getSelectedVehicle() {
		return selectedVehicle;
	}
	
	public CreditCard getSelectedCreditCard() {
		return selectedCreditCard;
	}
	
}
