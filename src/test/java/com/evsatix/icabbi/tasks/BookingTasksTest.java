/*
 * Runs the booking tasks in turn through AppHost.run, each signed in by phone number before the
 * test and signed out after it. Quotes lead to a cash booking, which is listed, fetched, tracked
 * until completed, rated and hidden. Each step checks both the task's success and what later tasks
 * report.
 */
package com.evsatix.icabbi.tasks;

import static com.evsatix.icabbi.AppHost.NO_ASSISTANT;
import static com.evsatix.icabbi.AppHost.run;
import static com.evsatix.icabbi.AppHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.entities.Company;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.PaymentType;
import com.evsatix.icabbi.entities.Quote;
import com.evsatix.icabbi.preferences.PrefsManager.UserSession;
import com.evsatix.icabbi.tasks.booking.CreateBookingTask;
import com.evsatix.icabbi.tasks.booking.GetBookingTask;
import com.evsatix.icabbi.tasks.booking.GetBookingsTask;
import com.evsatix.icabbi.tasks.booking.GetQuotesTask;
import com.evsatix.icabbi.tasks.booking.GetTrackBookingUrlTask;
import com.evsatix.icabbi.tasks.booking.HideBookingTask;
import com.evsatix.icabbi.tasks.booking.TrackBookingTask;
import com.evsatix.icabbi.tasks.rating.RateRideTask;
import com.evsatix.icabbi.tasks.session.SyncUserProfileTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookingTasksTest {

    /**
     * Pickup point used by every quote request; the drop-off is set in quotes().
     */
    private static final double LAT = 40.7581, LNG = -73.9853;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        signIn("+1 555 010 4001");
    }

    // The preferences outlive the test (PreferencesUtil is a singleton): leave no session behind.
    @After
    public void signOutAfter() {
        UserSession.logoutUser(context);
    }

    private GetQuotesTask quotes() {
        CustomAddress pickup = new CustomAddress(), dropOff = new CustomAddress();
        pickup.setLatitude(LAT);
        pickup.setLongitude(LNG);
        dropOff.setLatitude(40.7484);
        dropOff.setLongitude(-73.9857);
        // run hands back the task typed as given, so its results are read from it after it has
        // run.
        return run(new GetQuotesTask(NO_ASSISTANT, context, pickup, dropOff, null));
    }

    private Booking book() {
        // Books the first quote of the first company that accepts cash; companies that don't are
        // skipped.
        for (Company company : quotes().getCompanies())
            if (company.isPaymentTypeAllowed(PaymentType.CASH)) {
                CreateBookingTask create = run(new CreateBookingTask(NO_ASSISTANT, context, company.getQuotes().get(0), PaymentType.CASH, "Gate 4"));
                assertTrue(create.isSuccess());
                return create.getCreatedBooking();
            }
        // Reached only when no returned company allows cash, which fails the test.
        throw new AssertionError("no company takes cash");
    }

    private List<Long> ids(BookingStatus status) {
        List<Long> ids = new ArrayList<>();
        // Lists bookings filtered by status, keeping only their ids for contains checks.
        for (Booking booking : run(new GetBookingsTask(NO_ASSISTANT, context, status)).getBookings())
            ids.add(booking.getId());
        return ids;
    }

    @Test
    public void rideNowQuotesKeepOnlyThoseWithAnEtaAndKnowTheirCompany() {
        GetQuotesTask task = quotes();
        assertTrue(task.isSuccess());
        assertFalse(task.getCompanies().isEmpty());
        for (Company company : task.getCompanies())
            for (Quote quote : company.getQuotes()) {
                assertNotNull(quote.getEta());
                // assertSame checks identity: each quote must point back to the very Company
                // object it is listed under.
                assertSame(company, quote.getCompany());
            }
    }

    @Test
    public void bookingFetchedTrackedToCompletionRatedAndHidden() {
        Booking booking = book();
        assertTrue(ids(BookingStatus.ACTIVE).contains(booking.getId()));
        assertEquals(booking.getId(), run(new GetBookingTask(NO_ASSISTANT, context, booking.getId())).getBooking().getId());
        assertTrue(run(new GetTrackBookingUrlTask(NO_ASSISTANT, context, booking.getId())).isSuccess());
        // Polls up to 10 times, replacing the local booking with each freshly tracked copy; if it
        // is not COMPLETED by then, the next assertion fails.
        for (int i = 0; i < 10 && !"COMPLETED".equals(booking.getStatus()); i++)
            booking = run(new TrackBookingTask(NO_ASSISTANT, context, booking.getId())).getBooking();
        assertEquals("COMPLETED", booking.getStatus());
        // A completed ride that has not been rated shows up in the profile sync.
        assertEquals(booking.getId(), run(new SyncUserProfileTask(NO_ASSISTANT, context)).getCompletedRide().getId());

        assertTrue(run(new RateRideTask(NO_ASSISTANT, context, booking, 5, "Great")).isSuccess());
        // The rating is read from the same Booking object that was passed to RateRideTask, so the
        // task must update it in place.
        assertEquals(5f, booking.getRating(), 0f);
        // Once rated, the ride is no longer reported as completed by the sync.
        assertNull(run(new SyncUserProfileTask(NO_ASSISTANT, context)).getCompletedRide());
        assertTrue(run(new HideBookingTask(NO_ASSISTANT, context, booking)).isSuccess());
        // After hiding, the booking drops out of the completed list.
        assertFalse(ids(BookingStatus.COMPLETED).contains(booking.getId()));
    }
}
