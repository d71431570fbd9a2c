/*
 * Robolectric tests of New booking as MainActivity shows it after sign-in through the splash
 * screen: the map, pickup and drop-off, drivers' markers, quotes, filters and Go. open() starts
 * the app and stores the controller, activity and fragment in fields, and the other helpers read
 * them, so open() must run before any of them. Tests call AppHost.startServices after open() and
 * then wait with AppHost.idleUntil or passUntil for addresses, markers and ETAs to appear. Markers
 * are read from the map's private list by reflection, a drag is simulated with touch events around
 * a camera move, and overview() reads the intent Go starts. tearDown resets the stub server's
 * tenant setting and logs the user out.
 */
package com.evsatix.icabbi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.HostGeocoder;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.SplashActivity;
import com.evsatix.icabbi.customviews.newbooking.NBPaymentFilters;
import com.evsatix.icabbi.entities.Company;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.PaymentType;
import com.evsatix.icabbi.entities.Quote;
import com.evsatix.icabbi.entities.Vehicle;
import com.evsatix.icabbi.entities.helperentities.CircleButtonMenu;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.preferences.PrefsManager.UserSession;
import com.evsatix.icabbi.tasks.payment.InsertCreditCardTask;
import com.evsatix.icabbi.util.DistanceUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.TaxiApiServer;

/** New booking as the app opens it after sign-in: the pickup on the map, drivers, quotes, filters and Go. */
@RunWith(RobolectricTestRunner.class)
public class NewBookingFragmentTest {

    /**
     * The point drags move the pickup to; the reverse-geocoded address the test expects there
     * comes from the web geocoder.
     */
    private static final LatLng ROCKEFELLER = new LatLng(40.7593, -73.9794);
    private static final String WEB_BROADWAY = "1540 Broadway, New York, NY 10036, USA";

    /**
     * These three are set by open() and stay null until it runs.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private NewBookingFragment screen;

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    // The server's tenant and the app's preferences (a singleton) outlive the test.
    @After
    public void tearDown() {
        TaxiApiServer.setTenantSetting("dropoffMustBeDefined", false);
        UserSession.logoutUser(RuntimeEnvironment.getApplication());
    }

    /** Starts the signed-in app from the splash screen and waits for New booking's map. */
    private void open() {
        // This follows the splash screen's navigation into MainActivity and returns the controller
        // driving it.
        controller = ProfileFragmentTest.open(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        main = controller.get();
        screen = (NewBookingFragment) main.getFragmentManager().findFragmentById(R.id.am_container);
        // The map is assigned asynchronously, and most helpers use it, so open() waits for it.
        AppHost.idleUntil(() -> screen.map != null);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Lets time pass on the main thread (delays, animations, refreshes) until the condition holds. */
    private static void passUntil(BooleanSupplier condition) {
        AppHost.idleUntil(() -> {
            // Each poll advances the main looper by 100 ms, so delays, animations and periodic
            // refreshes keep running while the condition is checked.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    @SuppressWarnings("unchecked")
    private List<Marker> markers() {
        try {
            // GoogleMap keeps its markers in a private field, so it is read by reflection; a
            // missing field fails the test as an AssertionError.
            Field field = GoogleMap.class.getDeclaredField("markers");
            field.setAccessible(true);
            return (List<Marker>) field.get(screen.map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static double meters(LatLng a, LatLng b) {
        // Distances are in meters and feed the proximity assertions below.
        return DistanceUtil.calculateDistance(a.latitude, a.longitude, b.latitude, b.longitude, DistanceUtil.DistanceUnit.METER);
    }

    /** A finger drags the map: down, the map's camera moves, up. */
    private void drag(LatLng to, Runnable whileDown) {
        View map = main.findViewById(R.id.fnb_mapview);
        // Both events share one down time so they form a single gesture; the up event lands 100
        // pixels lower.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // whileDown runs between the down and up events, so the test can check the mid-drag state
        // of the screen.
        whileDown.run();
        // The camera moves while the finger is still down, which is how New booking tells a drag
        // apart from a camera change with no touch.
        screen.map.moveCamera(CameraUpdateFactory.newLatLng(to));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    /** Picks the item with this title in a circle button menu, opening the menu first. */
    private void choose(int filters, String title) {
        ViewGroup items = (ViewGroup) main.findViewById(filters).findViewById(R.id.wcbm_first_level_container);
        // The last item toggles the menu open; the loop then matches items by the CircleButtonMenu
        // title stored in each view's tag.
        items.getChildAt(items.getChildCount() - 1).performClick();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((CircleButtonMenu) items.getChildAt(i).getTag()).getTitle().equals(title)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // No item has the title, so the test fails and names the missing one.
        throw new AssertionError("no " + title);
    }

    /** What New booking hands to the booking overview it has opened. */
    private Bundle overview() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Go must have started the booking overview; the fragment arguments travel in the intent's
        // bundle extra.
        assertEquals(SecondLevelContent.BOOKING_OVERVIEW, intent.getSerializableExtra("second_level_type"));
        return intent.getBundleExtra("bundle_for_fragment");
    }

    @Test
    public void opensOnTheDevicesLocationWithPickupDriversAndQuotes() {
        AppHost.signIn("+1 555 060 0001");
        open();
        // Before any location arrives the camera sits on the default centre.
        assertEquals(Constants.CENTER_LOCATION, screen.map.getCameraPosition().target);

        AppHost.startServices();
        LatLng device = new LatLng(AppHost.LATITUDE, AppHost.LONGITUDE);
        // Seven markers plus an ETA of 1 show that drivers and quotes have both arrived for the
        // device's location.
        AppHost.idleUntil(() -> markers().size() == 7 && text(R.id.wpp_eta).equals("1"));
        assertEquals(device, screen.map.getCameraPosition().target);
        assertEquals("1540 Broadway, New York, NY 10036, US", text(R.id.fnb_pickup));
        assertEquals(text(R.id.fnb_pickup), text(R.id.wpp_address));
        for (Marker marker : markers()) {
            // Every driver marker must lie within 1.5 km of the device.
            assertTrue(meters(marker.getPosition(), device) < 1500);
        }

        // The next refresh moves a driver whose marker is out of date to where the server has it.
        Marker driver = markers().get(0);
        LatLng at = driver.getPosition();
        // Shifts the marker by 0.001 degrees of latitude, roughly 110 m, so the next refresh has
        // something to correct.
        driver.setPosition(new LatLng(at.latitude + 0.001, at.longitude));
        passUntil(() -> driver.getPosition().equals(at));
    }

    @Test
    public void draggingTheMapMovesThePickupAndTheButtonBringsItBack() {
        // The host's geocoder has no addresses here, so the app asks the web geocoder.
        HostGeocoder.ADDRESSES.clear();
        AppHost.signIn("+1 555 060 0002");
        open();
        AppHost.startServices();
        AppHost.idleUntil(() -> text(R.id.fnb_pickup).equals(WEB_BROADWAY) && markers().size() == 7);
        Marker driver = markers().get(0);
        LatLng before = driver.getPosition();

        // While the finger is down the filters fade out and the pin shrinks; both come back after.
        View filters = main.findViewById(R.id.fnb_filters_container), go = main.findViewById(R.id.wpp_go_btn);
        drag(ROCKEFELLER, () -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            // After 300 ms with the finger down, the fade-out has reached zero alpha.
            assertEquals(0, filters.getAlpha(), 0);
            assertEquals(0, go.getAlpha(), 0);
        });
        // 600 ms after the finger lifts, the filters and Go button are fully visible again.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(1, filters.getAlpha(), 0);
        assertEquals(1, go.getAlpha(), 0);
        AppHost.idleUntil(() -> text(R.id.fnb_pickup).equals("30 Rockefeller Plaza, New York, NY 10112, USA"));
        // The pin's address bubble shows the same text as the pickup field.
        assertEquals(text(R.id.fnb_pickup), text(R.id.wpp_address));
        // The drivers near the new pickup move their markers there.
        passUntil(() -> meters(driver.getPosition(), before) > 100 && meters(driver.getPosition(), ROCKEFELLER) < 1000);

        main.findViewById(R.id.fnb_center_to_current_location).performClick();
        // Services are started again so the location update that recentres the map is delivered.
        AppHost.startServices();
        AppHost.idleUntil(() -> text(R.id.fnb_pickup).equals(WEB_BROADWAY));
        assertEquals(new LatLng(AppHost.LATITUDE, AppHost.LONGITUDE), screen.map.getCameraPosition().target);
    }

    @Test
    public void requiredDropOffIsAskedForThenFramedWithThePickupAndQuotedForTheRoute() {
        // The drop-off is required only for this test; tearDown turns the setting back off.
        TaxiApiServer.setTenantSetting("dropoffMustBeDefined", true);
        HostGeocoder.ADDRESSES.clear();
        AppHost.signIn("+1 555 060 0004");
        open();
        AppHost.startServices();
        // Without the drop-off there is no quote: the pin shows the closest drivers' ETA.
        AppHost.idleUntil(() -> text(R.id.fnb_pickup).equals(WEB_BROADWAY) && text(R.id.wpp_eta).equals("1"));
        // The required drop-off indicator is visible while no drop-off is set.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fnb_drop_off_required).getVisibility());
        main.findViewById(R.id.wpp_go_btn).performClick();
        // Go is refused with a message asking for a drop-off.
        assertEquals(main.getString(R.string.fnb_dropoff_choose_message), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.fnb_drop_off).performClick();
        Activity picker = AppHost.follow(main);
        ((EditText) picker.findViewById(R.id.fpl_search)).setText("5th Ave");
        // 300 ms lets the search field's delayed lookup start before its rows are awaited.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        String fifth = "350 5th Ave, New York, NY 10118, USA";
        AppHost.idleUntil(() -> PickLocationFragmentTest.row(picker, fifth) != null);
        PickLocationFragmentTest.row(picker, fifth).performClick();
        // The picker's result is handed back to the main activity as the system would deliver it.
        AppHost.returnResult(main, picker);
        assertEquals(fifth, text(R.id.fnb_drop_off));
        // Once a drop-off is set, the required indicator disappears.
        assertEquals(View.GONE, main.findViewById(R.id.fnb_drop_off_required).getVisibility());
        LatLng dropOff = new LatLng(40.7484, -73.9857);
        // A marker is placed exactly at the drop-off's coordinates.
        assertTrue(markers().stream().anyMatch(marker -> marker.getPosition().equals(dropOff)));
        // Both pins framed: the view centres on the pickup (web geocoded, a little off the device),
        // around which the drop-off is mirrored.
        AppHost.idleUntil(() -> meters(screen.map.getCameraPosition().target, new LatLng(40.7581, -73.9853)) < 0.01);

        AppHost.idleUntil(() -> text(R.id.wpp_eta).equals("1"));
        main.findViewById(R.id.wpp_go_btn).performClick();
        Bundle booking = overview();
        assertEquals(fifth, booking.getSerializable("drop_off_address").toString());
        // Fixed prices are given for a route only.
        boolean fixed = false;
        for (Company company : (List<Company>) booking.getSerializable("companies")) {
            for (Quote quote : company.getQuotes()) {
                // The OR keeps the flag true once any quote of any company is FIXED.
                fixed |= "FIXED".equals(quote.getTypeRaw());
            }
        }
        assertTrue(fixed);
    }

    /** Opens payment options from the payment menu's edit item, lets it choose, and comes back as the system does. */
    private void paymentOptions(Consumer<Activity> choice) {
        choose(R.id.fnb_filter_payment, main.getString(R.string.add_cc));
        // The main activity is paused before payment options opens and resumed only after its
        // result is returned, as happens when one screen covers another.
        controller.pause();
        Activity pay = AppHost.follow(main);
        choice.accept(pay);
        AppHost.returnResult(main, pay);
        controller.resume();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void filtersNarrowTheQuotesAndPaymentOptionsChoiceComesBackSelected() {
        AppHost.signIn("+1 555 060 0006");
        open();
        AppHost.startServices();
        AppHost.idleUntil(() -> text(R.id.wpp_eta).equals("1"));

        // Opened, the vehicle menu's seven items fit across the screen; its top item closes it.
        ViewGroup vehicles = (ViewGroup) main.findViewById(R.id.fnb_filter_vehicle).findViewById(R.id.wcbm_first_level_container);
        assertEquals(7, vehicles.getChildCount());
        vehicles.getChildAt(6).performClick();
        // Lets a second's worth of frames run so the menu's opening animation ends before item
        // positions are read.
        AppHost.frames(main, 1000);
        int[] last = new int[2];
        vehicles.getChildAt(0).getLocationOnScreen(last);
        // The first item's right edge must lie within the window's width.
        assertTrue(last[0] + vehicles.getChildAt(0).getWidth() <= main.getWindow().getDecorView().getWidth());
        vehicles.getChildAt(6).performClick();

        // Only Metro Sedans has a limo, 3 minutes away, and it takes cards only.
        choose(R.id.fnb_filter_vehicle, "Limo");
        // An ETA of 3 means a limo quote matched the filters.
        assertEquals("3", text(R.id.wpp_eta));
        choose(R.id.fnb_filter_payment, "Cash");
        // With cash selected no limo quote matches, so the pin shows no ETA.
        assertEquals("--", text(R.id.wpp_eta));

        // The menu's edit item opens payment options, whose choice comes back selected: also a card
        // added since New booking loaded the cards, as Add card's Save does there.
        CreditCard card = new CreditCard();
        card.setCardNumber("4111111111111111");
        card.setExpirationDate("12/39");
        card.setCardCode("123");
        AppHost.run(new InsertCreditCardTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(), card));
        paymentOptions(pay -> {
            RecyclerView cards = (RecyclerView) pay.findViewById(R.id.fpo_recycler_view);
            AppHost.idleUntil(() -> cards.getChildCount() == 1);
            cards.getChildAt(0).findViewById(R.id.icc_credit_card).performClick();
        });
        // The ETA is awaited because the quotes refresh after the card comes back selected.
        AppHost.idleUntil(() -> text(R.id.wpp_eta).equals("3"));
        paymentOptions(pay -> pay.findViewById(R.id.fpo_cash).performClick());
        assertEquals("--", text(R.id.wpp_eta));
        // The newly added card now appears in the payment menu by its last digits.
        choose(R.id.fnb_filter_payment, "*1111");
        assertEquals("3", text(R.id.wpp_eta));

        main.findViewById(R.id.wpp_go_btn).performClick();
        Bundle booking = overview();
        // The chosen vehicle, card and quote all reach the overview's arguments.
        assertEquals("Limo", ((Vehicle) booking.getSerializable("vehicle")).getName());
        assertEquals("*1111", booking.getSerializable("credit_card").toString());
        assertEquals("Limo", ((Quote) booking.getSerializable("quote")).getVehicle().getName());
    }

    @Test
    public void cashSelectedThenNotAllowedGivesWayToTheFirstCard() {
        // The payment filters are built on a bare activity, so their selection logic is tested
        // without New booking.
        NBPaymentFilters payment = new NBPaymentFilters(Robolectric.buildActivity(Activity.class).setup().get());
        CreditCard card = new CreditCard();
        // Cash and cards both allowed, with one card available: cash stays the selection.
        payment.updateButtons(true, true);
        payment.updateCreditCards(Collections.singletonList(card));
        assertEquals(PaymentType.CASH, payment.getSelectedPaymentType());
        // Quotes from companies that take cards only.
        payment.updateButtons(false, true);
        assertEquals(PaymentType.CREDIT_CARD, payment.getSelectedPaymentType());
        // With cash no longer allowed, the selection falls to the first card in the list.
        assertEquals(card, payment.getSelectedCreditCard());
    }

    @Test
    public void goAsksForAPickupThenForTheStreetNumberAndOpensTheOverview() {
        // With the host geocoder emptied, the pickup text depends only on the web geocoder.
        HostGeocoder.ADDRESSES.clear();
        AppHost.signIn("+1 555 060 0007");
        open();
        // A drag to a point the web geocoder has no address for leaves the pickup at its
        // placeholder text.
        drag(new LatLng(40.7800, -73.9700), () -> { });
        AppHost.idleUntil(() -> text(R.id.fnb_pickup).equals(main.getString(R.string.fnb_pickup)));
        main.findViewById(R.id.wpp_go_btn).performClick();
        // Go with no usable pickup is refused with a message asking for one.
        assertEquals(main.getString(R.string.fnb_pickup_choose_message), ShadowToast.getTextOfLatestToast());

        // This point resolves to a street with no house number, so Go asks for one first.
        drag(new LatLng(40.7572, -73.9838), () -> { });
        AppHost.idleUntil(() -> text(R.id.fnb_pickup).equals("W 44th St, New York, NY 10036, USA") && text(R.id.wpp_eta).equals("1"));
        main.findViewById(R.id.wpp_go_btn).performClick();
        Dialog number = ShadowDialog.getLatestDialog();
        assertTrue(number.isShowing());
        assertEquals("W 44th St", ((TextView) number.findViewById(R.id.dan_street_name)).getText().toString());
        ((EditText) number.findViewById(R.id.dan_number)).setText("120");
        // 300 ms lets the typed number be checked; the update button is enabled only once it is
        // accepted.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppHost.idleUntil(() -> number.findViewById(R.id.dan_update_btn).isEnabled());
        number.findViewById(R.id.dan_update_btn).performClick();

        Bundle booking = overview();
        // The number is put in front of the street in both the overview's pickup and New booking's
        // pickup field.
        assertEquals("120 W 44th St, New York, NY 10036, USA", booking.getSerializable("pickup_address").toString());
        assertEquals("120 W 44th St, New York, NY 10036, USA", text(R.id.fnb_pickup));
        // No drop-off was chosen, so the overview gets none.
        assertNull(booking.getSerializable("drop_off_address"));
        // Go sends get_quotes as true and cash allowed, so here the overview fetches its own
        // quotes.
        assertTrue(booking.getBoolean("get_quotes"));
        assertTrue(booking.getBoolean("cash_payment"));
    }
}
