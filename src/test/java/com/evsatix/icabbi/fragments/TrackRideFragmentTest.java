/*
 * Exercises the ride tracking screen for a booking that a driver has taken. tracking signs in and
 * creates a cash booking from the first quote between AppHost's point and a fixed drop-off, then
 * advances it on the stub server. It then starts the app from the splash screen, which opens
 * tracking by itself. The helpers read the fragment in sla_container by reflection: its booking
 * field, refreshed from the server with onServer, and its map marker fields. The tests cover the
 * driver header, the sliding panel, following server updates, call, share, rate and cancel, and
 * polling after a blocked main thread.
 */
package com.evsatix.icabbi.fragments;

import static com.evsatix.icabbi.fragments.BookingFlow.onServer;
import static com.evsatix.icabbi.fragments.BookingFlow.started;
import static com.evsatix.icabbi.fragments.BookingFlow.text;
import static com.evsatix.icabbi.fragments.BookingFlow.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.SplashActivity;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.BookingRideStatus;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.PaymentType;
import com.evsatix.icabbi.tasks.booking.CreateBookingTask;
import com.evsatix.icabbi.tasks.booking.GetQuotesTask;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.TaxiApiServer;

@RunWith(RobolectricTestRunner.class)
public class TrackRideFragmentTest {

    /** Signs in, books a ride to 350 5th Ave that a driver has taken, and opens the app, which tracks it. */
    private static Activity tracking(String phone) {
        // Each test calls tracking, which does AppHost's setup itself, as the class has no
        // @Before.
        AppHost.setUp();
        AppHost.signIn(phone);
        Context app = RuntimeEnvironment.getApplication();
        CustomAddress pickup = new CustomAddress(), dropOff = new CustomAddress();
        pickup.setLatitude(AppHost.LATITUDE);
        pickup.setLongitude(AppHost.LONGITUDE);
        dropOff.setLatitude(40.7484);
        dropOff.setLongitude(-73.9857);
        // The booking below takes the first quote of the first company, so the stub must return at
        // least one.
        GetQuotesTask quotes = AppHost.run(new GetQuotesTask(AppHost.NO_ASSISTANT, app, pickup, dropOff, null));
        track(AppHost.run(new CreateBookingTask(AppHost.NO_ASSISTANT, app, quotes.getCompanies().get(0).getQuotes().get(0), PaymentType.CASH, null)).getCreatedBooking(), 1);
        Activity tracking = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The splash screen chose tracking by itself, as the type in its intent shows.
        assertEquals(SecondLevelContent.TRACK_RIDE, tracking.getIntent().getSerializableExtra("second_level_type"));
        // The driver name being filled marks the first load as done.
        AppHost.idleUntil(() -> !text(tracking, R.id.ftr_header_driver_name).isEmpty());
        return tracking;
    }

    private static Booking ride(Activity tracking) {
        // Reads the fragment's private booking field, then fetches that ride's current copy from
        // the server.
        return onServer(ReflectionHelpers.getField(fragment(tracking), "booking"));
    }

    private static Fragment fragment(Activity tracking) {
        return tracking.getFragmentManager().findFragmentById(R.id.sla_container);
    }

    private static LatLng marker(Activity tracking, String name) {
        Marker marker = ReflectionHelpers.getField(fragment(tracking), name);
        // A null marker field gives null, so the checks can expect a pin to be absent.
        return marker == null ? null : marker.getPosition();
    }

    @Test
    public void showsTheDriverSlidesThePanelAndFollowsTheServer() {
        Activity tracking = tracking("+1 555 070 0201");
        assertEquals("Sam Rivera", text(tracking, R.id.ftr_header_driver_name));
        assertEquals("Car 501, Camry", text(tracking, R.id.ftr_header_vehicle));
        assertEquals("T501C", text(tracking, R.id.ftr_header_plate));
        Booking before = ride(tracking);
        assertEquals(before.getStatusText(tracking), text(tracking, R.id.ftr_status_message));

        // The panel's second child is the part clicked to open and close it.
        ViewGroup panel = (ViewGroup) ((ViewGroup) tracking.findViewById(R.id.ftr_sliding_panel)).getChildAt(1);
        panel.performClick();
        // Runs 1000 ms of frames so the slide finishes before its state is read.
        AppHost.frames(tracking, 1000);
        assertTrue(tracking.findViewById(R.id.ftr_open_close_button).isSelected());
        // Open means the button is selected and the content fully opaque; the checks after the
        // second click expect the reverse.
        assertEquals(1f, tracking.findViewById(R.id.ftr_panel_content).getAlpha(), 0f);
        panel.performClick();
        AppHost.frames(tracking, 1000);
        assertFalse(tracking.findViewById(R.id.ftr_open_close_button).isSelected());
        assertEquals(0f, tracking.findViewById(R.id.ftr_panel_content).getAlpha(), 0f);

        // The next poll, a few seconds on, shows where the server has moved the ride.
        AppHost.idleUntil(() -> !text(tracking, R.id.ftr_status_message).equals(before.getStatusText(tracking)));
        Booking ride = ride(tracking);
        assertEquals(ride.getStatusText(tracking), text(tracking, R.id.ftr_status_message));
        assertEquals(ride.getDriverPosition().getLatLng(), marker(tracking, "driverMarker"));
        // The driver marker has moved since the first load.
        assertNotEquals(before.getDriverPosition().getLatLng(), marker(tracking, "driverMarker"));
        // The pickup pin until the driver gets there, then the drop-off pin.
        LatLng pickup = new LatLng(ride.getAddress().getLatitude(), ride.getAddress().getLongitude());
        LatLng dropOff = new LatLng(ride.getDestination().getLatitude(), ride.getDestination().getLongitude());
        // While ENROUTE only the pickup marker is set; in any other status only the drop-off
        // marker is.
        boolean enRoute = ride.getBookingRideStatus() == BookingRideStatus.ENROUTE;
        assertEquals(enRoute ? pickup : null, marker(tracking, "pickupMarker"));
        assertEquals(enRoute ? null : dropOff, marker(tracking, "dropOffMarker"));
        tracking.finish();
    }

    @Test
    public void callSharesTheEtaRatesAndCancels() {
        Activity tracking = tracking("+1 555 070 0202");
        tracking.findViewById(R.id.ftr_call).performClick();
        Intent dial = started(Intent.ACTION_DIAL);
        // The number dialed is the driver's phone from the server's copy of the ride.
        assertEquals("tel:" + ride(tracking).getDriverPhone(), dial.getDataString());

        tracking.findViewById(R.id.ftr_share_eta).performClick();
        Intent sms = started(Intent.ACTION_VIEW);
        assertEquals("sms:", sms.getDataString());
        // The SMS body is the base URL from TaxiApiServer.start(), then /track/, then the
        // booking's private permaId field.
        assertEquals(TaxiApiServer.start() + "/track/" + ReflectionHelpers.getField(ride(tracking), "permaId"), sms.getStringExtra("sms_body"));

        tracking.findViewById(R.id.ftr_rate).performClick();
        // Rating from tracking does not send the user to the main screen afterwards, and tracking
        // stays open.
        assertFalse(started(SecondLevelContent.RATE_RIDE).getBundleExtra("bundle_for_fragment").getBoolean("go_to_main_screen"));
        assertFalse(tracking.isFinishing());

        tracking.findViewById(R.id.ftr_cancel).performClick();
        started(MainActivity.class);
        // ride() still works after the cancel, since it asks the server with the fragment's
        // booking.
        assertEquals("CUSTOMER_CANCELLED", ride(tracking).getStatus());
        assertTrue(tracking.isFinishing());
    }

    @Test
    public void aBusyScreenStillPollsWhenItsCountdownEnds() throws InterruptedException {
        Activity tracking = tracking("+1 555 070 0203");
        String before = text(tracking, R.id.ftr_status_message);
        // The main thread is busy for longer than the countdown while the timer ticks on.
        Thread.sleep(6500);
        AppHost.idleUntil(() -> !text(tracking, R.id.ftr_status_message).equals(before));
        tracking.finish();
    }
}
