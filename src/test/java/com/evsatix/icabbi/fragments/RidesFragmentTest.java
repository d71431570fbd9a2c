/*
 * Drives the rides list on the main screen through the app's drawer against the stub taxi server.
 * Each test signs in its own account, seeds bookings with AppHost helpers, launches from the
 * splash screen and reads the list's rows. The first test checks an upcoming ride's row and
 * cancels it. It then confirms through GetBookingsTask that the server holds no upcoming booking
 * and that the reopened list shows its empty message. The other two cover history: hiding a
 * canceled ride, the rating bar on completed rows, and rating rides from the start-up prompt and
 * from a row.
 */
package com.evsatix.icabbi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.SingleLevelActivity;
import com.evsatix.icabbi.activities.SplashActivity;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.booking.CancelBookingTask;
import com.evsatix.icabbi.tasks.booking.GetBookingsTask;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.TaxiApiServer;

@RunWith(RobolectricTestRunner.class)
public class RidesFragmentTest {

    @Before
    public void setUp() {
        // Runs before each test, so every sign-in and booking below starts from AppHost's setup.
        AppHost.setUp();
    }

    // The preferences outlive the test: leave no session behind.
    @After
    public void signOut() {
        PrefsManager.UserSession.logoutUser(RuntimeEnvironment.getApplication());
    }

    /** Picks the drawer item; returns the list once it has loaded. */
    static RecyclerView openFromDrawer(MainActivity main, int item) {
        // The click only starts the change of screen; the rides fragment and its views appear
        // later on the main looper.
        main.findViewById(item).performClick();
        // Advances the main looper by 300 ms so the click's posted work runs before the wait below
        // starts polling.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The null check is needed because the progress view may not be inflated yet right after
        // the click; waiting for GONE means loading has ended before the list is returned.
        AppHost.idleUntil(() -> main.findViewById(R.id.frides_progress) != null
                && main.findViewById(R.id.frides_progress).getVisibility() == View.GONE);
        // Null comes back if the picked item opens a screen without this recycler view.
        return (RecyclerView) main.findViewById(R.id.frides_recycler_view);
    }

    static MainActivity launch() {
        // The result is assigned as MainActivity, so this is only used when start-up leads
        // straight to the main screen, not to a rating prompt.
        return AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    static String text(View row, int id) {
        // The id must name a TextView inside the given view, or the cast fails.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the most recent dialog, so it must run after the click that
     * opens the confirmation.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myRidesListsUpcomingRidesAndCancelsOne() {
        AppHost.signIn("+1 555 080 0001");
        // Two days ahead at 12:30 keeps the ride upcoming, and the time cell below is expected to
        // read @12:30PM.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 2);
        at.set(Calendar.HOUR_OF_DAY, 12);
        at.set(Calendar.MINUTE, 30);
        Booking ride = AppHost.book(at);
        MainActivity main = launch();

        RecyclerView list = openFromDrawer(main, R.id.fnd_my_rides);
        // Rows are added after the progress view hides, so the test waits for the single row
        // before reading it.
        AppHost.idleUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The expected date is formatted from the same Calendar with pattern EEE, MMMM d, so it
        // follows the day the test runs.
        assertEquals(new SimpleDateFormat("EEE, MMMM d").format(at.getTime()), text(row, R.id.ir_date));
        assertEquals("@12:30PM", text(row, R.id.ir_time));
        assertEquals("1540 Broadway, New York", text(row, R.id.ir_pickup));
        assertEquals("As advised", text(row, R.id.ir_drop_off));
        // Compared with the booking's own quote string, so the check does not depend on the stub's
        // pricing.
        assertEquals(ride.getQuote().getPriceString(), text(row, R.id.ir_price));
        assertEquals("(Estimate)", text(row, R.id.ir_payment));
        // Picasso hands its results on in batches, after a delay.
        AppHost.idleUntil(() -> {
            // Each poll advances the looper by 50 ms so delayed batches are delivered; the row has
            // finished loading once the logo has a drawable.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return ((ImageView) row.findViewById(R.id.ir_logo)).getDrawable() != null;
        });

        // Cancel only opens a confirmation; the row and the toast change only after confirm().
        row.findViewById(R.id.ir_cancel).performClick();
        confirm();
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("Booking " + ride.getId() + " has been canceled", ShadowToast.getTextOfLatestToast());
        // Checks the server as well as the UI: no upcoming booking may remain.
        assertTrue(AppHost.run(new GetBookingsTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(), BookingStatus.UPCOMING)).getBookings().isEmpty());

        // Back leaves the rides screen so the drawer item can be picked again for a fresh load.
        main.onBackPressed();
        openFromDrawer(main, R.id.fnd_my_rides);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frides_empty_message).getVisibility());
        // Looked up from the content root because openFromDrawer returns only the recycler view.
        assertEquals("You have no upcoming rides", text(main.findViewById(android.R.id.content), R.id.frides_empty_message));
    }

    private static void touch(View view) {
        // The rating bar is triggered by a touch event rather than a click: a single ACTION_UP at
        // 0,0, with both event times 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void historyListsCompletedAndCanceledNewestFirstHidesOneAndOpensRating() {
        // Set on the stub server before sign-in; the history below expects the canceled ride among
        // its rows.
        TaxiApiServer.setTenantSetting("showCanceledJobsOnBookingHistory", true);
        AppHost.signIn("+1 555 080 0002");
        // One completed ride, plus one for tomorrow that is canceled on the server, gives two
        // history rows.
        Booking done = AppHost.complete(AppHost.book(null));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        Booking canceled = AppHost.book(at);
        AppHost.run(new CancelBookingTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(), canceled));
        // The unrated ride is offered for rating first; closing it goes on to the main screen.
        SingleLevelActivity rate = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Back is hidden on the start-up rating prompt, unlike the rating screen opened from a row
        // in the next test.
        assertEquals(View.INVISIBLE, rate.findViewById(R.id.frr_back).getVisibility());
        rate.findViewById(R.id.frr_close).performClick();
        // After the prompt is closed, follow is used again to reach the main screen.
        MainActivity main = AppHost.follow(rate);

        RecyclerView list = openFromDrawer(main, R.id.fnd_history);
        // Newest first: the canceled booking was created after the completed one, so it is row 0.
        AppHost.idleUntil(() -> list.getChildCount() == 2);
        // On a canceled row the cancel button reads Hide and there is no rating bar; the completed
        // row shows its payment and a rating bar.
        assertEquals("Hide", text(list.getChildAt(0), R.id.ir_cancel));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ir_rating).getVisibility());
        View doneRow = list.getChildAt(1);
        assertEquals("Paid by: Cash", text(doneRow, R.id.ir_payment));
        assertEquals(View.VISIBLE, doneRow.findViewById(R.id.ir_rating).getVisibility());

        list.getChildAt(0).findViewById(R.id.ir_cancel).performClick();
        confirm();
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Booking " + canceled.getId() + " has been hidden", ShadowToast.getTextOfLatestToast());
        // Hiding also removes the ride from the server's canceled list, not only from the adapter.
        assertTrue(AppHost.run(new GetBookingsTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(), BookingStatus.CANCELED)).getBookings().isEmpty());

        // After the hide, the completed ride has moved up to row 0; touching its rating starts a
        // screen for result.
        touch(list.getChildAt(0).findViewById(R.id.ir_rating));
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SecondLevelContent.RATE_RIDE, next.getSerializableExtra("second_level_type"));
        // The booking travels serialized in a bundle, so this check relies on Booking.equals, not
        // on identity.
        assertEquals(done, next.getBundleExtra("bundle_for_fragment").getSerializable("booking"));
    }

    @Test
    public void ratingIsSentAndShownOrLeadsToTheMainScreen() {
        AppHost.signIn("+1 555 080 0003");
        Booking older = AppHost.complete(AppHost.book(null));
        // Two completed rides, both unrated, so start-up offers a rating before the main screen.
        Booking newer = AppHost.complete(AppHost.book(null));
        // Offered at start for the newest unrated ride, rating it leads to the main screen.
        SingleLevelActivity first = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ((RatingBar) first.findViewById(R.id.frr_rating)).setRating(5);
        // Submitting 5 stars moves on to MainActivity and finishes the prompt.
        first.findViewById(R.id.frr_submit).performClick();
        MainActivity main = AppHost.follow(first);
        assertTrue(first.isFinishing());

        RecyclerView list = openFromDrawer(main, R.id.fnd_history);
        AppHost.idleUntil(() -> list.getChildCount() == 2);
        // Row 0 is the newer ride, now showing the 5 stars it was given; row 1 is the older one.
        assertEquals(5, ((RatingBar) list.getChildAt(0).findViewById(R.id.ir_rating)).getRating(), 0);
        touch(list.getChildAt(1).findViewById(R.id.ir_rating));
        // Robolectric only records the started intent, so the test builds the SecondLevelActivity
        // from it itself.
        SecondLevelActivity rate = Robolectric.buildActivity(SecondLevelActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(View.VISIBLE, rate.findViewById(R.id.frr_back).getVisibility());
        rate.findViewById(R.id.frr_submit).performClick();
        // Submitting with no stars chosen is refused with this toast.
        assertEquals("Please choose a rating first", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.frr_rating)).setRating(4);
        ((EditText) rate.findViewById(R.id.frr_comment)).setText("Kind driver");
        rate.findViewById(R.id.frr_submit).performClick();
        // Waits until the rating screen finishes, then hands its result back to main; only then
        // does row 1 show 4 stars.
        AppHost.idleUntil(rate::isFinishing);
        AppHost.returnResult(main, rate);
        AppHost.idleUntil(() -> ((RatingBar) list.getChildAt(1).findViewById(R.id.ir_rating)).getRating() == 4);

        List<Booking> onServer = AppHost.run(new GetBookingsTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(), BookingStatus.COMPLETED)).getBookings();
        // The server lists completed rides newest first, and each keeps the rating sent for it: 5
        // for the newer ride, 4 for the older.
        assertEquals(Arrays.asList(newer, older), onServer);
        assertEquals(4, onServer.get(1).getRating(), 0);
        assertEquals(5, onServer.get(0).getRating(), 0);
    }
}
