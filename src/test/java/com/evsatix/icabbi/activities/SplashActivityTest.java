/*
 * Checks where SplashActivity sends the user: sign-in without a session, the main screen when
 * signed in with nothing pending, and the tracking screen when a ride is active. launch builds the
 * splash and uses AppHost.follow to get the activity it started, so each test only arranges the
 * session and bookings first.
 */
package com.evsatix.icabbi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.PaymentType;
import com.evsatix.icabbi.tasks.booking.CreateBookingTask;
import com.evsatix.icabbi.tasks.booking.GetQuotesTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    private Activity launch() {
        return AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void withoutSessionOpensSignIn() {
        assertTrue(launch() instanceof InitialActivity);
    }

    @Test
    public void withSessionAndNothingPendingOpensMainScreen() {
        AppHost.signIn("+1 555 010 0001");
        assertTrue(launch() instanceof MainActivity);
    }

    @Test
    public void withActiveRideOpensTracking() {
        AppHost.signIn("+1 555 010 0002");
        CustomAddress pickup = new CustomAddress();
        pickup.setLatitude(AppHost.LATITUDE);
        pickup.setLongitude(AppHost.LONGITUDE);
        // Quotes are fetched for a pickup at AppHost's fixed coordinates with no destination. The
        // first company's first quote is then booked for cash, so an active ride exists before the
        // splash starts.
        GetQuotesTask quotes = AppHost.run(new GetQuotesTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(), pickup, null, null));
        CreateBookingTask booking = AppHost.run(new CreateBookingTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(),
                quotes.getCompanies().get(0).getQuotes().get(0), PaymentType.CASH, null));
        assertTrue(booking.isSuccess());

        Activity screen = launch();
        // An active ride opens SingleLevelActivity with TRACK_RIDE, not the main screen.
        assertTrue(screen instanceof SingleLevelActivity);
        assertEquals(SecondLevelContent.TRACK_RIDE, screen.getIntent().getSerializableExtra("second_level_type"));
        // Finished, the tracking screen polls no more in the tests that follow.
        screen.finish();
    }
}
