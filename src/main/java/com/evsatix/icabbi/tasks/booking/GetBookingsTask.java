/*
 * Loads the user's bookings of one status through BookingProcessor. For COMPLETED, when the
 * user-session setting to show canceled jobs is on, onSuccess makes a second request for CANCELED
 * bookings. It merges them into the list and sorts it with BookingSorter. getBookings and
 * getBookingStatus let the caller read the merged list and the status that was asked for.
 */
package com.evsatix.icabbi.tasks.booking;

import android.content.Context;

import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.entities.responses.BookingsResponse;
import com.evsatix.icabbi.helper.BookingSorter;
import com.evsatix.icabbi.http.processors.BookingProcessor;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

import java.util.Collections;
import java.util.List;

public class GetBookingsTask extends ProcessorAsyncTask<BookingsResponse> {

    private Context context;

    private BookingStatus bookingStatus;

    private List<Booking> bookings;

    public GetBookingsTask(CustomAsyncTaskAssistant ata, Context context, BookingStatus bookingStatus) {
        super(ata);
        this.context = context;
        this.bookingStatus = bookingStatus;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BookingProcessor.getBookings(context, this, bookingStatus);

        return super.doInBackground(params);
    }

    @Override
    public void onSuccess(BookingsResponse response) {
        success = true;

        bookings = response.getBookings();

        if (bookingStatus == BookingStatus.COMPLETED && PrefsManager.UserSession.isShowCanceledJobs(context)) {
            // This overload returns its response directly instead of reporting back to this task.
            // A null or unsuccessful reply simply leaves the completed list as it is.
            BookingsResponse bookingsResponse = BookingProcessor.getBookings(context, BookingStatus.CANCELED);
            if (bookingsResponse != null && bookingsResponse.isSuccess()) {
                addBookings(bookingsResponse.getBookings());
            }
        }
    }

    /**
     * Merges in place into the list from the first response: with completed [A, B] and canceled
     * [C], the result holds A, B and C in BookingSorter order. When the first list was null, the
     * canceled list is taken as it is, without sorting.
     */
    private void addBookings(List<Booking> bookings) {
        if (this.bookings != null) {
            this.bookings.addAll(bookings);

            Collections.sort(this.bookings, new BookingSorter());
        } else {
            this.bookings = bookings;
        }
    }

    @Override
    public Class getParameterClass() {
        return BookingsResponse.class;
    }

    public List<Booking> getBookings() {
        return bookings;
    }

    public BookingStatus getBookingStatus() {
        return bookingStatus;
    }
}
