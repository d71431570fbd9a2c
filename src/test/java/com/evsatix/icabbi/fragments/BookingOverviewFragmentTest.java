/*
 * Robolectric tests that drive the booking overview end to end: showing the ride, changing the
 * drop-off or pickup, picking the vehicle, payment, quote and a later time through dialogs and
 * pickers, then booking. The helpers at the top click a control on the overview activity and then
 * use AppHost.idleUntil to wait until a dialog row or a tagged picker fragment appears.
 * BookingFlow, imported statically, supplies the overview activity, view text, row texts, started
 * activities and back navigation. Tests that need a saved card call AppHost.setUp and signIn, then
 * addCard, and only then open the overview with the same number, so the card exists before the
 * overview loads its payment methods. openedWith builds the arguments itself, so a test can start
 * the overview with a chosen quote or with no quotes.
 */
package com.evsatix.icabbi.fragments;

import static com.evsatix.icabbi.fragments.BookingFlow.back;
import static com.evsatix.icabbi.fragments.BookingFlow.open;
import static com.evsatix.icabbi.fragments.BookingFlow.overview;
import static com.evsatix.icabbi.fragments.BookingFlow.rows;
import static com.evsatix.icabbi.fragments.BookingFlow.settle;
import static com.evsatix.icabbi.fragments.BookingFlow.started;
import static com.evsatix.icabbi.fragments.BookingFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.Company;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.Quote;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.tasks.CustomAsyncTask;
import com.evsatix.icabbi.tasks.booking.GetQuotesTask;
import com.evsatix.icabbi.tasks.payment.InsertCreditCardTask;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BookingOverviewFragmentTest {

    /**
     * Tests read this before and after navigating back and compare identities: the same instance
     * means New booking was kept, a different one means it was replaced.
     */
    private static Fragment newBooking() {
        return BookingFlow.main.getFragmentManager().findFragmentById(R.id.am_container);
    }

    /**
     * AppHost.run runs the insert task to completion here, so the card is stored before any screen
     * reads the card list; the assertions show it as "*1111".
     */
    private static void addCard() {
        CreditCard card = new CreditCard();
        card.setCardNumber("4111111111111111");
        card.setExpirationDate("12/39");
        card.setCardCode("123");
        AppHost.run(new InsertCreditCardTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(), card));
    }

    /** Opens a dialog of the overview and picks the row that shows the text. */
    private static Dialog pick(Activity overview, int button, int list, String row) {
        overview.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = (RecyclerView) dialog.findViewById(list);
        // Waiting until the row text is present means the indexOf below finds it instead of
        // returning -1.
        AppHost.idleUntil(() -> rows(rows).contains(row));
        rows.getChildAt(rows(rows).indexOf(row)).performClick();
        return dialog;
    }

    private static void ok(DialogFragment picker) {
        // This presses the picker library's own OK button, so the picker handles the click as it
        // would a user's tap.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
    }

    private static void cancel(DialogFragment picker) {
        // Cancelling goes through the dialog's cancel path, which the overview is expected to
        // handle by going back to Now.
        picker.getDialog().cancel();
        // shown() looks pickers up by tag, so a cancelled picker that is still attached would be
        // returned again by the next lookup; this waits until it is removed.
        AppHost.idleUntil(() -> !picker.isAdded());
    }

    private static <T> T shown(Activity overview, String tag) {
        // The fragment is added asynchronously after the click, so the lookup is retried until it
        // appears; the cast to the caller's type is unchecked.
        AppHost.idleUntil(() -> overview.getFragmentManager().findFragmentByTag(tag) != null);
        return (T) overview.getFragmentManager().findFragmentByTag(tag);
    }

    private static DatePickerDialog datePicker(Activity overview) {
        // A click on the Later tab is what makes the overview show the date picker.
        overview.findViewById(R.id.fbo_later_tab).performClick();
        return shown(overview, "DatePickerDialog");
    }

    private static TimePickerDialog timePicker(Activity overview, Calendar day) {
        DatePickerDialog date = datePicker(overview);
        // Calendar.MONTH is zero-based and is passed through unchanged, and the date must be set
        // before OK for the time picker to open.
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok(date);
        return shown(overview, "TimePickerDialog");
    }

    private static Calendar tomorrow() {
        // Each call builds a fresh instance from the current time, so assertions compare formatted
        // days rather than exact instants.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    /** Later: tomorrow at 12:30 PM. */
    private static void later(Activity overview) {
        // The time is set directly on the picker's radial layout as 12:30, which the later
        // assertions expect as 12:30PM.
        TimePickerDialog time = timePicker(overview, tomorrow());
        ((RadialPickerLayout) time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(12, 30));
        ok(time);
        // After OK the overview asks for quotes for the chosen time; settle lets that request
        // finish before the caller asserts.
        settle();
    }

    /** The device's location, as New booking finds it. */
    private static CustomAddress pickup() {
        // Only the landmark text and the AppHost coordinates are set; the overview splits the
        // landmark into its two address lines.
        CustomAddress pickup = new CustomAddress();
        pickup.setLandmark("1540 Broadway, New York");
        pickup.setLatitude(AppHost.LATITUDE);
        pickup.setLongitude(AppHost.LONGITUDE);
        return pickup;
    }

    private static GetQuotesTask quotes() {
        // This asks for quotes from the pickup alone, with no drop-off, and runs the task to
        // completion, so the returned task already holds the companies and vehicle groups.
        return AppHost.run(new GetQuotesTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(), pickup(), null, null));
    }

    /** Opens the overview as New booking's Go does, with the quotes and the quote it had, or with none. */
    private static ActivityController<SecondLevelActivity> openedWith(GetQuotesTask quotes, Quote quote) {
        Bundle args = new Bundle();
        args.putSerializable("pickup_address", pickup());
        args.putSerializable("quote", quote);
        // The cast is needed because putSerializable takes a Serializable and the companies'
        // declared type is not one; with no quotes both lists are null.
        args.putSerializable("companies", quotes == null ? null : (Serializable) quotes.getCompanies());
        args.putSerializable("vehicle_groups", quotes == null ? null : quotes.getVehicleGroups());
        args.putBoolean("cash_payment", true);
        args.putBoolean("credit_card_payment", true);
        // get_quotes is true only when no quote is passed, which makes the overview request quotes
        // itself.
        args.putBoolean("get_quotes", quote == null);
        return BookingFlow.host(SecondLevelContent.BOOKING_OVERVIEW, args);
    }

    @Test
    public void showsTheRideAndBackReturnsToNewBooking() {
        Activity overview = overview("+1 555 070 0001");
        assertEquals("1540 Broadway", text(overview, R.id.fbo_pickup_main_address));
        assertEquals("New York, NY 10036, US", text(overview, R.id.fbo_pickup_second_address));
        assertEquals("Add drop-off", text(overview, R.id.fbo_dropoff_main_address));
        // Minutes are matched by pattern because the ETA depends on the drivers' current
        // positions.
        assertTrue(text(overview, R.id.fbo_eta_now).matches("Pickup in about \\d+ min"));
        assertEquals("$3.15-$4.03", text(overview, R.id.fbo_price));
        assertEquals("(Estimate)", text(overview, R.id.fbo_price_description));
        assertEquals("Taxi", text(overview, R.id.fbo_vehicle_value));
        assertEquals("Pay in car", text(overview, R.id.fbo_payment_value));

        // Taken before Back so that the assertSame at the end proves Back returned to this same
        // New booking and did not rebuild it.
        Fragment newBooking = newBooking();
        overview.findViewById(R.id.fbo_back_btn).performClick();
        // The overview's back button finishes it; back() then hands its result to the main
        // activity.
        assertTrue(overview.isFinishing());
        back(BookingFlow.main, overview);
        assertFalse(BookingFlow.main.isFinishing());
        assertSame(newBooking, newBooking());
    }

    @Test
    public void changedDropOffAsksForQuotesAgainAndAClearedPickupResetsNewBooking() {
        Activity overview = overview("+1 555 070 0002");
        overview.findViewById(R.id.fbo_dropoff_address_container).performClick();
        Activity picker = open(overview);
        ((EditText) picker.findViewById(R.id.fpl_search)).setText("350 5th Ave");
        // Advancing the main looper a full second gives the search field's delayed lookup time to
        // run before its results are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView found = (RecyclerView) picker.findViewById(R.id.fpl_recycler_view);
        AppHost.idleUntil(() -> rows(found).contains("350 5th Ave, New York, NY 10118, USA"));
        found.getChildAt(rows(found).indexOf("350 5th Ave, New York, NY 10118, USA")).performClick();
        back(overview, picker);
        // A new drop-off makes the overview request quotes for the route, which is why the price
        // differs from the pickup-only estimate.
        settle();
        assertEquals("350 5th Ave", text(overview, R.id.fbo_dropoff_main_address));
        assertEquals("$5.21-$6.66", text(overview, R.id.fbo_price));

        Fragment newBooking = newBooking();
        overview.findViewById(R.id.fbo_pickup_address_container).performClick();
        picker = open(overview);
        // With the search cleared, going back leaves the overview with no pickup, so it finishes
        // instead of staying open.
        picker.findViewById(R.id.fpl_clear_search).performClick();
        picker.onBackPressed();
        back(overview, picker);
        assertTrue(overview.isFinishing());
        back(BookingFlow.main, overview);
        // New booking is replaced asynchronously after the result, so this waits until the
        // fragment is a different instance before reading its pickup text.
        AppHost.idleUntil(() -> newBooking() != newBooking);
        assertEquals("Set pickup location", text(BookingFlow.main, R.id.fnb_pickup));
    }

    @Test
    public void dialogsChooseTheVehicleAndThePaymentAndAddCardOpensPaymentOptions() {
        AppHost.setUp();
        AppHost.signIn("+1 555 070 0003");
        addCard();
        Activity overview = overview("+1 555 070 0003");
        // Tapping a vehicle group in the parent list fills the child list with that group's
        // vehicle types.
        Dialog vehicles = pick(overview, R.id.fbo_vehicle_change, R.id.dvt_recycler_view_parent, "Taxi");
        RecyclerView types = (RecyclerView) vehicles.findViewById(R.id.dvt_recycler_view_child);
        AppHost.idleUntil(() -> types.getChildCount() == 2);
        types.getChildAt(rows(types).indexOf("Estate")).performClick();
        settle();
        assertEquals("Estate", text(overview, R.id.fbo_vehicle_value));
        // The estate quote is priced differently, so the price shown follows the chosen vehicle.
        assertEquals("$3.60-$4.60", text(overview, R.id.fbo_price));

        overview.findViewById(R.id.fbo_payment_change).performClick();
        RecyclerView methods = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dpm_recycler_view);
        AppHost.idleUntil(() -> methods.getChildCount() == 3);
        // The list holds cash first, then each saved card by its last digits, then the add-card
        // entry.
        assertEquals(Arrays.asList("Pay in car", "*1111", "Add credit card"), rows(methods));
        // Index 2 is the add-card entry, which opens payment options and does not pick a method.
        methods.getChildAt(2).performClick();
        Activity options = open(overview);
        assertEquals(SecondLevelContent.PAYMENT_OPTIONS, options.getIntent().getSerializableExtra("second_level_type"));
        RecyclerView cards = (RecyclerView) options.findViewById(R.id.fpo_recycler_view);
        AppHost.idleUntil(() -> cards.getChildCount() == 1);
        cards.getChildAt(0).findViewById(R.id.icc_credit_card).performClick();
        // The card tapped in payment options comes back as the overview's result and becomes the
        // payment shown.
        back(overview, options);
        assertEquals("*1111", text(overview, R.id.fbo_payment_value));
    }

    @Test
    public void laterAsksADateThenATimeThenQuotesForItAndCancelGoesBackToNow() {
        Activity overview = overview("+1 555 070 0004");
        cancel(datePicker(overview));
        // Cancelling the date picker leaves the ride at Now.
        assertTrue(overview.findViewById(R.id.fbo_now_tab).isSelected());
        // Cancelling the time picker after a date was already chosen still returns to Now, with
        // Later no longer selected.
        cancel(timePicker(overview, tomorrow()));
        assertTrue(overview.findViewById(R.id.fbo_now_tab).isSelected());
        assertFalse(overview.findViewById(R.id.fbo_later_tab).isSelected());

        later(overview);
        assertTrue(overview.findViewById(R.id.fbo_later_tab).isSelected());
        // The later ETA text shows tomorrow's weekday and date in US English with the 12:30PM time
        // set by later().
        assertEquals(new SimpleDateFormat("EEEE, MMM d'@12:30PM'", Locale.US).format(tomorrow().getTime()), text(overview, R.id.fbo_eta_later));
        assertEquals("Yellow Cab", text(overview, R.id.iq_company_name));
        assertEquals("Taxi", text(overview, R.id.iq_vehicle_type));
        // The third argument is the tolerance, so the rating must be exactly 4.
        assertEquals(4f, ((RatingBar) overview.findViewById(R.id.iq_rating)).getRating(), 0f);
        assertEquals("$3.15-$4.03", text(overview, R.id.iq_price));

        // Another day whose time is cancelled leaves the ride at the time its quotes are for.
        Calendar dayAfter = tomorrow();
        // Two days ahead, so the check below tells a new day apart from the one already booked.
        dayAfter.add(Calendar.DAY_OF_MONTH, 1);
        cancel(timePicker(overview, dayAfter));
        assertEquals(new SimpleDateFormat("EEEE, MMM d'@12:30PM'", Locale.US).format(tomorrow().getTime()), text(overview, R.id.fbo_eta_later));
    }

    @Test
    public void pickersAllowNoDayBeforeTodayAndNoTimeBeforeNowToday() {
        Activity overview = overview("+1 555 070 0005");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        DatePickerDialog date = datePicker(overview);
        assertTrue(date.isOutOfRange(yesterday));
        // Today is still allowed; only earlier days are out of range.
        assertFalse(date.isOutOfRange(Calendar.getInstance()));
        cancel(date);
        // Picking today makes every time before now out of range, and midnight is always before
        // now.
        assertTrue(timePicker(overview, Calendar.getInstance()).isOutOfRange(new Timepoint(0, 0)));
        // The time picker opened on the line above is still attached, so it is found again by its
        // tag and cancelled.
        cancel(shown(overview, "TimePickerDialog"));
        // For tomorrow no time is out of range, so midnight is allowed.
        assertFalse(timePicker(overview, tomorrow()).isOutOfRange(new Timepoint(0, 0)));
    }

    @Test
    public void quotesDialogSortsBestRatedOrCheapestAndTheChoiceBecomesTheQuote() {
        Activity overview = overview("+1 555 070 0006");
        later(overview);
        pick(overview, R.id.fbo_vehicle_change, R.id.dvt_recycler_view_parent, "Closest");
        settle();
        overview.findViewById(R.id.fbo_quote_change).performClick();
        Dialog quotes = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) quotes.findViewById(R.id.dq_recycler_view);
        quotes.findViewById(R.id.dq_tab_best_rated).performClick();
        AppHost.idleUntil(() -> true);
        // Only the first two rows are checked: best rated puts the highest-rated company's quotes
        // first.
        assertEquals(Arrays.asList("Metro Sedans Sedan $5.85-$7.48 (Estimate)", "Metro Sedans SUV $8.19-$10.47 (Estimate)"), rows(list).subList(0, 2));
        quotes.findViewById(R.id.dq_tab_best_price).performClick();
        AppHost.idleUntil(() -> true);
        // Best price orders the quotes by price, cheapest first.
        assertEquals(Arrays.asList("Yellow Cab Taxi $3.15-$4.03 (Estimate)", "Yellow Cab Estate $3.60-$4.60 (Estimate)"), rows(list).subList(0, 2));
        // The second row is the estate quote; choosing it closes the dialog and makes it the
        // overview's quote.
        list.getChildAt(1).performClick();
        assertFalse(quotes.isShowing());
        assertEquals("Estate", text(overview, R.id.iq_vehicle_type));

        // Choosing another vehicle also replaces the quote, here with one from a different
        // company.
        pick(overview, R.id.fbo_vehicle_change, R.id.dvt_recycler_view_parent, "SUV");
        settle();
        assertEquals("Metro Sedans", text(overview, R.id.iq_company_name));
        assertEquals("SUV", text(overview, R.id.iq_vehicle_type));
    }

    @Test
    public void bookingNowWithNotesOpensThankYouAsapAndClosesNewBooking() {
        Activity overview = overview("+1 555 070 0007");
        ((EditText) overview.findViewById(R.id.fbo_driver_notes)).setText("Gate 4");
        overview.findViewById(R.id.fbo_book_btn).performClick();
        Activity thanks = open(overview);
        assertEquals(SecondLevelContent.THANK_YOU_ASAP, thanks.getIntent().getSerializableExtra("second_level_type"));
        Booking booking = (Booking) thanks.getIntent().getBundleExtra("bundle_for_fragment").getSerializable("booking");
        // The instructions field is read by reflection because the test does not use an accessor
        // for it.
        assertEquals("Gate 4", ReflectionHelpers.getField(booking, "instructions"));
        // Pay in car is the default payment, and it is sent as Cash.
        assertEquals("Cash", booking.getPaymentTypeRaw());
        back(BookingFlow.main, overview);
        // Booking for now also finishes the main activity behind the overview.
        assertTrue(BookingFlow.main.isFinishing());
        // The thank-you activity is finished here so nothing is left open after the test.
        thanks.finish();
    }

    @Test
    public void bookingLaterWithACardOpensThankYouLaterAndResetsNewBooking() {
        AppHost.setUp();
        AppHost.signIn("+1 555 070 0008");
        addCard();
        Activity overview = overview("+1 555 070 0008");
        later(overview);
        pick(overview, R.id.fbo_payment_change, R.id.dpm_recycler_view, "*1111");
        settle();
        overview.findViewById(R.id.fbo_book_btn).performClick();
        Activity thanks = open(overview);
        assertEquals(SecondLevelContent.THANK_YOU_LATER, thanks.getIntent().getSerializableExtra("second_level_type"));
        assertEquals("1540 Broadway, New York, NY 10036, US", text(thanks, R.id.fty_pick_up));
        assertEquals("As advised", text(thanks, R.id.fty_drop_off));
        // Unlike the overview's ETA, this format uses the default locale and a spaced time.
        assertEquals(new SimpleDateFormat("EEE, d MMM, yyyy '@ 12:30 PM'").format(tomorrow().getTime()), text(thanks, R.id.fty_pick_up_time));
        assertEquals("Yellow Cab", text(thanks, R.id.fty_company_name));
        assertEquals("Taxi", text(thanks, R.id.fty_vehicle_type));
        assertEquals("$3.15-$4.03", text(thanks, R.id.fty_price));
        Fragment newBooking = newBooking();
        back(BookingFlow.main, overview);
        // A later booking keeps the main activity but replaces New booking with a new instance.
        AppHost.idleUntil(() -> newBooking() != newBooking);
        assertFalse(BookingFlow.main.isFinishing());
    }

    @Test
    public void aRefusalFromTheServerShowsItsMessage() {
        Activity overview = overview("+1 555 070 0009");
        // The SUV quote's company refuses the default cash payment, so booking is rejected by the
        // server.
        pick(overview, R.id.fbo_vehicle_change, R.id.dvt_recycler_view_parent, "SUV");
        settle();
        overview.findViewById(R.id.fbo_book_btn).performClick();
        settle();
        assertEquals("Metro Sedans does not accept this payment type", ShadowToast.getTextOfLatestToast());
        // After a refusal the overview stays open so the user can change the ride.
        assertFalse(overview.isFinishing());
    }

    @Test
    public void theQuoteNewBookingChoseIsTheOneBooked() {
        AppHost.setUp();
        AppHost.signIn("+1 555 070 0010");
        GetQuotesTask quotes = quotes();
        // City Vans' six-seater, as New booking sends it when that one is the closest; Yellow Cab
        // has one too, listed first.
        Quote sixSeater = null;
        // Each company's quotes are scanned and the last matching one is kept, which is the one
        // the test passes in as New booking's choice.
        for (Company company : quotes.getCompanies()) {
            for (Quote quote : company.getQuotes()) {
                if (company.getName().equals("City Vans") && quote.getVehicle().getName().equals("Regular 6 seater")) {
                    sixSeater = quote;
                }
            }
        }
        // Book is pressed at once, with no changes, so the booking can only come from the quote
        // that was passed in.
        openedWith(quotes, sixSeater).get().findViewById(R.id.fbo_book_btn).performClick();
        Booking booking = (Booking) started(SecondLevelContent.THANK_YOU_ASAP).getBundleExtra("bundle_for_fragment").getSerializable("booking");
        // The company name proves the passed quote was booked rather than the first listed one for
        // the same vehicle.
        assertEquals("City Vans", booking.getCompanyName());
    }

    @Test
    public void aPaymentChoiceThatComesBackBeforeTheFirstQuotesIsAppliedToThem() {
        AppHost.setUp();
        AppHost.signIn("+1 555 070 0011");
        // New booking had no quotes, so the overview asks for them. Recreated behind payment
        // options, it gets cash chosen there before its quotes come: they wait here till then.
        List<Runnable> requests = new ArrayList<>();
        // With the executor overridden, each AsyncTask the overview starts is only collected here,
        // so its quote request stays pending.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        Activity overview = openedWith(null, null).get();
        // The fragment gets the payment options result directly, as it would after being recreated
        // behind that screen.
        overview.getFragmentManager().findFragmentById(R.id.sla_container).onActivityResult(Constants.Actions.OPEN_PAYMENT_OPTIONS, Constants.Actions.PAYMENT_OPTIONS_CASH, null);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The default executor is restored first, then the held requests run, so the quotes arrive
        // after cash has already been chosen.
        requests.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        settle();
        assertEquals("Pay in car", text(overview, R.id.fbo_payment_value));
        assertEquals("$3.15-$4.03", text(overview, R.id.fbo_price));
    }

    @Test
    public void leavingWhileTheBookingIsSentEndsIt() {
        AppHost.setUp();
        AppHost.signIn("+1 555 070 0012");
        GetQuotesTask quotes = quotes();
        ActivityController<SecondLevelActivity> overview = openedWith(quotes, quotes.getCompanies().get(0).getQuotes().get(0));
        overview.get().findViewById(R.id.fbo_book_btn).performClick();
        // The private field cbTask holds the running booking task, so the test can wait on it
        // after the screen is gone.
        CustomAsyncTask booking = ReflectionHelpers.getField(overview.get().getFragmentManager().findFragmentById(R.id.sla_container), "cbTask");
        // Back closes the progress, Back again leaves the screen before the answer comes.
        ShadowDialog.getLatestDialog().cancel();
        overview.get().onBackPressed();
        // The whole lifecycle ends while the booking request is still pending.
        overview.pause().stop().destroy();
        // The test passes if the booking's background work finishes after the activity is
        // destroyed without any exception.
        AppHost.idleUntil(booking::doInBackgroundFinished);
    }
}
