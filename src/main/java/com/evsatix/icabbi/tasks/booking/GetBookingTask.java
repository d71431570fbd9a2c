/*
 * Loads one booking by id through BookingProcessor and keeps it for getBooking. Unlike the plain
 * handlers in the other tasks, onSuccess sets success only when the response actually contains a
 * booking. A reply without a booking therefore leaves success unset here and getBooking null.
 */
package com.evsatix.icabbi.tasks.booking;

import android.content.Context;

import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.responses.BookingResponse;
import com.evsatix.icabbi.http.processors.BookingProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class GetBookingTask extends ProcessorAsyncTask<BookingResponse> {

    private Context context;
    private long bookingId;

    private Booking booking;

    public GetBookingTask(CustomAsyncTaskAssistant ata, Context context, long bookingId) {
        super(ata);
        this.context = context;
        this.bookingId = bookingId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BookingProcessor.getBooking(context, this, bookingId);

        return super.doInBackground(params);
    }

    @Override
    public void onSuccess(BookingResponse response) {
        if (response.getBooking() != null) {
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
