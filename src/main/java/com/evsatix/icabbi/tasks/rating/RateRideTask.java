/*
 * Submits a rating value and comment for a booking to RatingProcessor, then copies the same rating
 * and comment into the caller's Booking object so it reflects the new rating without being
 * reloaded.
 */
package com.evsatix.icabbi.tasks.rating;

import android.content.Context;

import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.requestparams.RateRideRequestParams;
import com.evsatix.icabbi.entities.responses.BookingResponse;
import com.evsatix.icabbi.http.processors.RatingProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class RateRideTask extends ProcessorAsyncTask<BookingResponse>{

	private Context context;
	private Booking booking;
	private int rate;
	private String ratingComment;
	
	public RateRideTask(CustomAsyncTaskAssistant ata, Context context, Booking booking, int rate, String ratingComment) {
		super(ata);
		this.context = context;
		this.booking = booking;
		this.rate = rate;
		this.ratingComment = ratingComment;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Request params are built on the background thread from the stored fields; booking must
		// be non-null here, or the getId call throws.
		RateRideRequestParams requestParams = new RateRideRequestParams();
		requestParams.setRate(rate);
		requestParams.setComment(ratingComment);
		requestParams.setBookingId(booking.getId());
		
		RatingProcessor.rateRide(context, this, requestParams);
		
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(BookingResponse response) {
		// The response body is not read: any call to onSuccess counts as success, and the values
		// that were sent, not values from the server, are written into the Booking instance the
		// caller passed in.
		success = true;
		booking.setRating(rate);
		booking.setRatingComment(ratingComment);
	}

	@Override
	public Class<BookingResponse> getParameterClass() {
		return BookingResponse.class;
	}

}
