/*
 * Refreshes the logged-in user's profile from the server; on success it also refreshes tenant
 * settings and looks up rides the UI may need to resume or rate. If no user is logged in, or no
 * user is stored, no request is made. A response that reports failure, or any error, logs the user
 * out of the local session. The rides are read through getActiveRide and getCompletedRide after
 * the task finishes.
 */
package com.evsatix.icabbi.tasks.session;

import android.content.Context;

import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.entities.User;
import com.evsatix.icabbi.entities.responses.BookingsResponse;
import com.evsatix.icabbi.entities.responses.TenantSettingsResponse;
import com.evsatix.icabbi.entities.responses.UserResponse;
import com.evsatix.icabbi.http.processors.BookingProcessor;
import com.evsatix.icabbi.http.processors.SessionProcessor;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;
import com.evsatix.icabbi.util.Util;

public class SyncUserProfileTask extends ProcessorAsyncTask<UserResponse>{

	private Context context;
	/**
	 * The first active booking from the server, or null when there is none.
	 */
	private Booking activeRide;
	/**
	 * Looked up only when no active booking was found: the first completed booking without a
	 * rating, otherwise null.
	 */
	private Booking completedRide;
	
	public SyncUserProfileTask(CustomAsyncTaskAssistant ata, Context context) {
		super(ata);
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if(PrefsManager.UserSession.isUserLoggedIn(context)) {
			User user = PrefsManager.UserSession.getUser(context);
			if(user != null)
			SessionProcessor.getUserData(context, this, user.getId());
		}
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(UserResponse response) {
		if(response.isSuccess()) {
			success = true;
			PrefsManager.UserSession.updateLoggedInUser(context, response.getUser());
			checkIsClosestVehiclesDisabled(context);
			checkRides();
		} else {
			success = false;
			// A failed profile response is treated as an invalid session, so the stored session is
			// cleared.
			PrefsManager.UserSession.logoutUser(context);
		}
	}

	private void checkIsClosestVehiclesDisabled(Context context) {
		TenantSettingsResponse response = SessionProcessor.getTenantSettings(context);
		if(response != null) 
			PrefsManager.UserSession.setTenantSettings(context, response.getSettings());
	}

	private void checkRides() {
		BookingsResponse bookingResponse = BookingProcessor.getBookings(context, BookingStatus.ACTIVE);
		
		// An active ride takes priority; completed bookings are requested only when the active
		// request returned null or an empty list.
		if(bookingResponse != null && !Util.isListEmptyOrNull(bookingResponse.getBookings()) ) {
			activeRide = bookingResponse.getBookings().get(0);
		} else {
			bookingResponse = BookingProcessor.getBookings(context, BookingStatus.COMPLETED);
			if(bookingResponse != null && !Util.isListEmptyOrNull(bookingResponse.getBookings()) ) {
				// first completed ride that has not been rated yet
				for(Booking b: bookingResponse.getBookings()) {
					// A booking counts as unrated when its rating is zero or below and its
					// has-rating flag is false; a booking failing either test is skipped.
					if(b.getRating() <= 0 && !b.isHasRating()) {
						completedRide = b;
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void onError(int responseCode, String message) {
		// super is called first, so the base error handling runs before the session is cleared.
		super.onError(responseCode, message);
		PrefsManager.UserSession.logoutUser(context);
	}

	@Override
	public Class<UserResponse> getParameterClass() {
		return UserResponse.class;
	}
	
	public Booking getActiveRide() {
		return activeRide;
	}
	
	public Booking getCompletedRide() {
		return completedRide;
	}

}
