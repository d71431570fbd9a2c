/*
 * Fetches one booking by id in the background through BookingProcessor.trackBooking, passing the
 * task itself as the response callback, and keeps the returned booking for the caller to read once
 * the task has finished.
 */
package com.evsatix.icabbi.tasks.booking;

import android.content.Context;

import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.responses.BookingResponse;
import com.evsatix.icabbi.http.processors.BookingProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class TrackBookingTask extends ProcessorAsyncTask<BookingResponse>{

	private Context context;
	private Booking booking;
	private long bookingId;
	
	public TrackBookingTask(CustomAsyncTaskAssistant ata, Context context, long bookingId) {
		super(ata);
		this.context = context;
		this.bookingId = bookingId;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		BookingProcessor.trackBooking(context, this, bookingId);
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(BookingResponse response) {
		// A response without a booking sets neither success nor booking, so callers should check
		// success before calling getBooking.
		if(response.getBooking() != null) {
			booking = response.getBooking();
			success = true;
		}
	}

	@Override
	public Class<BookingResponse> getParameterClass() {
		return BookingResponse.class;
	}
	
	public Booking getBooking() {
		return booking;
	}

}
