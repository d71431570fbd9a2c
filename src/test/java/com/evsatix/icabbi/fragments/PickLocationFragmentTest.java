/*
 * Robolectric tests of the location picker opened from New booking's pickup and drop-off fields,
 * and of the address search it opens for a home address. setUp seeds the host geocoder with one
 * address; open then signs in, stores a "Gym" favourite on the server and waits until New booking
 * shows the device location as the pickup. tap opens the picker and follow hands back the next
 * activity; the test picks a row, and AppHost.returnResult delivers the choice to the screen
 * below, which is then checked along with the server's favourites. The main and screen fields are
 * set by open and used by tap and the asserts.
 */
package com.evsatix.icabbi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.HostGeocoder;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.SplashActivity;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.entities.FavoriteAddressType;
import com.evsatix.icabbi.preferences.PrefsManager.UserSession;
import com.evsatix.icabbi.tasks.address.GetFavoriteAddressesTask;
import com.evsatix.icabbi.tasks.address.InsertFavoriteAddressTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;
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
import org.robolectric.util.ReflectionHelpers;

/** The location picker as New booking opens it for the pickup or the drop-off. */
@RunWith(RobolectricTestRunner.class)
public class PickLocationFragmentTest {

    /**
     * Stored as the "Gym" favourite's landmark and found by the "5th Ave" search.
     */
    private static final String FIFTH_AVE = "350 5th Ave, New York, NY 10118, USA";
    /**
     * The address the seeded geocoder entry returns, at 40.7593, -73.9794.
     */
    private static final String ROCKEFELLER = "30 Rockefeller Plaza, New York, NY 10112, US";

    private MainActivity main;
    private NewBookingFragment screen;

    @Before
    public void setUp() {
        AppHost.setUp();
        // The entry carries its street parts as well as its single line, so the search lists it as
        // ROCKEFELLER and picking it moves the camera to its coordinates.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, ROCKEFELLER);
        address.setFeatureName("30");
        address.setThoroughfare("Rockefeller Plaza");
        address.setLocality("New York");
        address.setAdminArea("NY");
        address.setPostalCode("10112");
        address.setCountryCode("US");
        address.setLatitude(40.7593);
        address.setLongitude(-73.9794);
        HostGeocoder.ADDRESSES.add(address);
    }

    // The app's preferences (a singleton) outlive the test: leave no session behind.
    @After
    public void signOut() {
        UserSession.logoutUser(RuntimeEnvironment.getApplication());
    }

    /** Signs in with a favourite saved on the server, and opens New booking on the device's location. */
    private void open(String phone) {
        AppHost.signIn(phone);
        // The favourite is stored on the server before New booking opens, so the picker has to
        // fetch it.
        CustomAddress gym = new CustomAddress();
        gym.setLandmark(FIFTH_AVE);
        gym.setLatitude(40.7484);
        gym.setLongitude(-73.9857);
        AppHost.run(new InsertFavoriteAddressTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(),
                new FavoriteAddress(gym, FavoriteAddressType.OTHER, "Gym")));
        main = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        screen = (NewBookingFragment) main.getFragmentManager().findFragmentById(R.id.am_container);
        // The map is ready only some time after the fragment appears; later checks read its
        // camera.
        AppHost.idleUntil(() -> screen.map != null);
        AppHost.startServices();
        // After the services run, the pickup field takes the device location's address, which
        // starts with "1540 Broadway".
        AppHost.idleUntil(() -> text(main, R.id.fnb_pickup).startsWith("1540 Broadway"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The picker's row showing this text, or null. */
    static View row(Activity picker, String text) {
        // Only rows laid out as children are checked, so a row scrolled out of view counts as
        // absent and gives null.
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.fpl_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.il_text)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Types into the search box and lets the typing pause pass. */
    private static void search(Activity picker, String term) {
        ((EditText) picker.findViewById(R.id.fpl_search)).setText(term);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Taps New booking's pickup or drop-off field and waits for the picker to list the favourites. */
    private Activity tap(int field) {
        main.findViewById(field).performClick();
        // follow hands back the picker activity that the click on the field started.
        Activity picker = AppHost.follow(main);
        // The "FAVORITES" header row shows that the picker has built its list.
        AppHost.idleUntil(() -> row(picker, "FAVORITES") != null);
        return picker;
    }

    private static List<FavoriteAddress> favoritesOnServer() {
        return AppHost.run(new GetFavoriteAddressesTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication())).getFavoriteAddresses();
    }

    @Test
    public void picksASearchedPickupAndClearsIt() {
        open("+1 555 060 0101");
        Activity picker = tap(R.id.fnb_pickup);
        AppHost.idleUntil(() -> row(picker, "Gym") != null);
        // The search box opens holding the current pickup's full address.
        assertEquals("1540 Broadway, New York, NY 10036, US", text(picker, R.id.fpl_search));
        assertTrue(row(picker, "Use current location") != null);

        search(picker, "Rockefeller");
        AppHost.idleUntil(() -> row(picker, ROCKEFELLER) != null);
        // Picking a search result finishes the picker straight away; returnResult then passes the
        // choice to New booking.
        row(picker, ROCKEFELLER).performClick();
        assertTrue(picker.isFinishing());
        AppHost.returnResult(main, picker);
        assertEquals(ROCKEFELLER, text(main, R.id.fnb_pickup));
        // The camera moves to the geocoder entry's point, 40.7593, -73.9794.
        assertEquals(new LatLng(40.7593, -73.9794), screen.map.getCameraPosition().target);

        // A zoom, and a drop-off chosen twice (each framed with the pickup), keep the searched
        // pickup: a new lookup of its point would give the web geocoder's text.
        screen.map.moveCamera(CameraUpdateFactory.newLatLngZoom(screen.map.getCameraPosition().target, 18));
        // The drop-off is chosen twice so that a second framing runs while the first one's result
        // is already applied.
        for (int i = 0; i < 2; i++) {
            Activity dropOff = tap(R.id.fnb_drop_off);
            AppHost.idleUntil(() -> row(dropOff, "Gym") != null);
            row(dropOff, "Gym").performClick();
            AppHost.returnResult(main, dropOff);
        }
        // asllTask is a private field of the fragment, read by reflection; the pickup is checked
        // only once that task has finished, so a late result would show.
        AppHost.idleUntil(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(screen, "asllTask").getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(ROCKEFELLER, text(main, R.id.fnb_pickup));
        assertEquals(FIFTH_AVE, text(main, R.id.fnb_drop_off));

        Activity again = tap(R.id.fnb_pickup);
        // Clearing the search brings back the rows for adding home and work, as none are saved.
        again.findViewById(R.id.fpl_clear_search).performClick();
        AppHost.idleUntil(() -> row(again, "Add home address") != null && row(again, "Add work address") != null);
        again.onBackPressed();
        AppHost.returnResult(main, again);
        // Leaving after a clear empties the pickup: the field shows its placeholder string and
        // wpp_address is empty.
        assertEquals(main.getString(R.string.fnb_pickup), text(main, R.id.fnb_pickup));
        assertEquals("", text(main, R.id.wpp_address));

        // With the pickup cleared, the current location fills it again.
        Activity third = tap(R.id.fnb_pickup);
        AppHost.idleUntil(() -> row(third, "Use current location") != null);
        row(third, "Use current location").performClick();
        // The services are run again so that the device location can be read once more.
        AppHost.startServices();
        AppHost.idleUntil(third::isFinishing);
        AppHost.returnResult(main, third);
        assertEquals("1540 Broadway, New York, NY 10036, US", text(main, R.id.fnb_pickup));
    }

    @Test
    public void savesAndRemovesFavouritesAndSavesHomeFromTheAddressSearch() {
        open("+1 555 060 0102");
        Activity picker = tap(R.id.fnb_drop_off);
        // Gym is listed and no home is saved, so both rows show.
        AppHost.idleUntil(() -> row(picker, "Gym") != null && row(picker, "Add home address") != null);

        search(picker, "Rockefeller");
        AppHost.idleUntil(() -> row(picker, ROCKEFELLER) != null);
        // The add-to-favourite icon on a search result opens a dialog asking for a name.
        row(picker, ROCKEFELLER).findViewById(R.id.il_add_to_favorite).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(name).getView()).setText("Office");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The named result shows in the list under its name, "Office".
        AppHost.idleUntil(() -> row(picker, "Office") != null);

        search(picker, "");
        AppHost.idleUntil(() -> row(picker, "Gym") != null);
        // The icon of a saved favourite removes it, after the confirm below.
        row(picker, "Gym").findViewById(R.id.il_icon).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> row(picker, "Gym") == null && row(picker, "Office") != null);

        row(picker, "Add home address").performClick();
        // "Add home address" opens another screen with its own search, followed here and then
        // answered with returnResult.
        Activity addressSearch = AppHost.follow(picker);
        search(addressSearch, "5th Ave");
        AppHost.idleUntil(() -> row(addressSearch, FIFTH_AVE) != null);
        row(addressSearch, FIFTH_AVE).performClick();
        AppHost.returnResult(picker, addressSearch);
        AppHost.idleUntil(() -> row(picker, "Home") != null);
        // The Home row shows its address in the subtext line.
        assertEquals(FIFTH_AVE, ((TextView) row(picker, "Home").findViewById(R.id.il_subtext)).getText().toString());

        List<FavoriteAddress> saved = favoritesOnServer();
        // Gym was removed, leaving Office and the new home; the server returns them in the order
        // they were saved.
        assertEquals(2, saved.size());
        assertEquals("Office", saved.get(0).getName());
        assertEquals(FavoriteAddressType.HOME, saved.get(1).getType());
        // FavoriteAddress.toString gives the address text.
        assertEquals(FIFTH_AVE, saved.get(1).toString());
    }

    /** Opens the screen, then stops it and starts it again, as when the app goes to the background and back. */
    static SecondLevelActivity reopened(SecondLevelContent content, Bundle args) {
        // The lifecycle steps are taken on the controller, so the picker's views and search must
        // survive a stop and restart.
        return BookingFlow.host(content, args).pause().stop().restart().resume().get();
    }

    @Test
    public void searchesAfterTheScreenWasStoppedAndStartedAgain() {
        // The geocoder gives this address as one line, which only a Places search shows whole.
        Address square = new Address(Locale.US);
        square.setAddressLine(0, "1 Times Square, New York, NY 10036, US");
        square.setLatitude(40.7564);
        square.setLongitude(-73.9865);
        HostGeocoder.ADDRESSES.add(square);
        AppHost.signIn("+1 555 060 0103");
        // Both picker variants must find the entry, the plain one and the Places one.
        for (SecondLevelContent content : new SecondLevelContent[]{SecondLevelContent.PICK_LOCATION, SecondLevelContent.PICK_GOOGLE_LOCATION}) {
            SecondLevelActivity picker = reopened(content, null);
            search(picker, "Times Square");
            AppHost.idleUntil(() -> row(picker, "1 Times Square, New York, NY 10036, US") != null);
        }
    }
}
