/*
 * Asks BookingProcessor to hide a booking and records only that onSuccess was reached. As in
 * CancelBookingTask, the context and booking are exposed by getters, so code holding the finished
 * task can tell which booking it acted on.
 */
package com.evsatix.icabbi.tasks.booking;

import android.content.Context;

import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.processors.BookingProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class HideBookingTask extends ProcessorAsyncTask<Response> {

    private Context context;
    private Booking booking;

    public HideBookingTask(CustomAsyncTaskAssistant ata, Context context, Booking booking) {
        super(ata);
        this.context = context;
        this.booking = booking;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BookingProcessor.hideBooking(context, this, booking);

        return super.doInBackground(params);
    }

    @Override
    public void onSuccess(Response response) {
        // The response body is not read; any call here counts as the booking having been hidden.
        success = true;
    }

    @Override
    public Class getParameterClass() {
        return Response.class;
    }

    public Context getContext() {
        return context;
    }

    public Booking getBooking() {
        return booking;
    }
}
