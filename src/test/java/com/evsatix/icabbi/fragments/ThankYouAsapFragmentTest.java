/*
 * Covers the screens after an as-soon-as-possible booking: the thank-you screen that waits for a
 * driver, ride tracking and rating, reached through BookingFlow helpers and AppHost against the
 * stub server. The booking's status on the server decides which screen comes next. The tests check
 * the intents that are started, the bundle flags they carry, and that the screen left behind is
 * finishing. The last test queues every AsyncTask request instead of running it, to show that a
 * stopped screen starts no new request until it is started and resumed again.
 */
package com.evsatix.icabbi.fragments;

import static com.evsatix.icabbi.fragments.BookingFlow.onServer;
import static com.evsatix.icabbi.fragments.BookingFlow.open;
import static com.evsatix.icabbi.fragments.BookingFlow.overview;
import static com.evsatix.icabbi.fragments.BookingFlow.started;
import static com.evsatix.icabbi.fragments.BookingFlow.text;
import static com.evsatix.icabbi.fragments.BookingFlow.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.SingleLevelActivity;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.tasks.booking.CancelBookingTask;
import com.evsatix.icabbi.tasks.rating.RateRideTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ThankYouAsapFragmentTest {

    /** Opens a screen for the ride with the intent SecondLevelActivity.start makes. */
    static Activity screen(SecondLevelContent type, Booking ride) {
        // Only the activity is needed here; the last test uses controller directly to drive the
        // lifecycle.
        return controller(type, ride).get();
    }

    private static ActivityController<SecondLevelActivity> controller(SecondLevelContent type, Booking ride) {
        Bundle bundle = new Bundle();
        // Stored under the same key the tests read the ride back from in started intents.
        bundle.putSerializable("booking", ride);
        return BookingFlow.host(type, bundle);
    }

    @Test
    public void afterBookingItWaitsForTheDriverThenOpensTrackingThenRating() {
        Activity overview = overview("+1 555 070 0101");
        overview.findViewById(R.id.fbo_book_btn).performClick();
        // Each open call is used to reach the screen that the given one leads to.
        Activity thanks = open(overview);
        Activity tracking = open(thanks);
        assertEquals(SecondLevelContent.TRACK_RIDE, tracking.getIntent().getSerializableExtra("second_level_type"));
        Booking ride = (Booking) tracking.getIntent().getBundleExtra("bundle_for_fragment").getSerializable("booking");
        // Tracking is opened for the ride once the server reports it as ENROUTE.
        assertEquals("ENROUTE", ride.getStatus());
        assertTrue(thanks.isFinishing());
        // With no navigation icon, tracking offers no way back to the thank-you screen.
        assertNull(((Toolbar) tracking.findViewById(R.id.toolbar)).getNavigationIcon());

        // Each screen replaces the one before: none is a second level, and rating offers no Back.
        AppHost.complete(ride);
        Activity rating = open(tracking);
        assertTrue(thanks instanceof SingleLevelActivity && tracking instanceof SingleLevelActivity && rating instanceof SingleLevelActivity);
        assertEquals(View.INVISIBLE, rating.findViewById(R.id.frr_back).getVisibility());
        rating.findViewById(R.id.frr_close).performClick();
        // Closing the rating screen in this flow leads to MainActivity.
        started(MainActivity.class);
    }

    @Test
    public void cancelCancelsOnTheServerAndReturnsToTheMainScreen() {
        AppHost.signIn("+1 555 070 0102");
        Booking ride = AppHost.book(null);
        // Built directly for a fresh booking, without going through the overview.
        Activity thanks = screen(SecondLevelContent.THANK_YOU_ASAP, ride);
        thanks.findViewById(R.id.fty_cancel).performClick();
        started(MainActivity.class);
        // Read from the server's copy, so a cancel that only changed the UI would fail this check.
        assertEquals("CUSTOMER_CANCELLED", onServer(ride).getStatus());
        assertTrue(thanks.isFinishing());
    }

    @Test
    public void theServersStatusDecidesTheNextScreen() {
        AppHost.signIn("+1 555 070 0103");
        // Thank-you: a ride completed on the next status asks for a rating, then the main screen.
        Activity thanks = screen(SecondLevelContent.THANK_YOU_ASAP, track(AppHost.book(null), 4));
        // A rating screen reached from thank-you carries go_to_main_screen set to true.
        assertTrue(started(SecondLevelContent.RATE_RIDE).getBundleExtra("bundle_for_fragment").getBoolean("go_to_main_screen"));
        assertTrue(thanks.isFinishing());

        // Thank-you: a ride cancelled elsewhere shows so and Back goes to the main screen.
        Booking cancelled = AppHost.book(null);
        // Canceled before the screen opens, so its first status check already finds it canceled.
        AppHost.run(new CancelBookingTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(), cancelled));
        thanks = screen(SecondLevelContent.THANK_YOU_ASAP, cancelled);
        // A final copy for the lambda, since thanks is assigned again above.
        Activity shown = thanks;
        AppHost.idleUntil(() -> text(shown, R.id.fty_asap_status_message).equals("Booking canceled"));
        // The progress view is hidden once the cancellation is shown.
        assertEquals(View.INVISIBLE, thanks.findViewById(R.id.fty_asap_progress).getVisibility());
        thanks.onBackPressed();
        started(MainActivity.class);

        // Tracking: a completed ride asks for a rating, a rated one goes to the main screen.
        Booking completed = AppHost.complete(AppHost.book(null));
        Activity tracking = screen(SecondLevelContent.TRACK_RIDE, completed);
        assertTrue(started(SecondLevelContent.RATE_RIDE).getBundleExtra("bundle_for_fragment").getBoolean("go_to_main_screen"));
        // Once the ride is rated on the server, a second tracking screen goes straight to the main
        // screen.
        AppHost.run(new RateRideTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(), completed, 5, ""));
        Activity rated = screen(SecondLevelContent.TRACK_RIDE, completed);
        started(MainActivity.class);
        assertTrue(tracking.isFinishing() && rated.isFinishing());
    }

    @Test
    public void aCancelStoppedWithTheScreenLeavesPollingToItsReturn() {
        AppHost.signIn("+1 555 070 0104");
        Booking ride = AppHost.book(null);
        // The screen's requests wait here, so its cancel is still in flight when the screen stops.
        List<Runnable> requests = new ArrayList<>();
        // Requests are added to the list instead of run, so the list's size counts the requests
        // started.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ActivityController<SecondLevelActivity> thanks = controller(SecondLevelContent.THANK_YOU_ASAP, ride);
        thanks.get().findViewById(R.id.fty_cancel).performClick();
        // By now two requests are queued, the cancel among them.
        assertEquals(2, requests.size());
        thanks.pause().stop();
        // Idling while stopped must start nothing new: the count stays at two.
        AppHost.idleUntil(() -> true);
        assertEquals(2, requests.size());
        thanks.start().resume();
        // Start and resume add exactly one request, the polling taken up again.
        assertEquals(3, requests.size());
    }
}
