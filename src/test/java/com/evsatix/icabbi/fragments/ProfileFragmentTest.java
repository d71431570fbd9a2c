/*
 * Robolectric tests of the Profile screen reached from the main drawer and of the screens it
 * opens: edit profile, home or work address, and favourites. openProfile signs in, gives the user
 * a name, stores favourites on the server and opens Profile, keeping the MainActivity controller.
 * Each second-level screen is opened with openFrom, which pauses main, and left with backTo, which
 * waits for it to finish and resumes main. Checks read the Profile texts, the saved user in the
 * preferences and the favourites returned by onServer. setUp adds a geocoder entry for the
 * Rockefeller Plaza address, which the searches pick.
 */
package com.evsatix.icabbi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.HostGeocoder;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.InitialActivity;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.SplashActivity;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.entities.FavoriteAddressType;
import com.evsatix.icabbi.entities.User;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.address.GetFavoriteAddressesTask;
import com.evsatix.icabbi.tasks.address.InsertFavoriteAddressTask;
import com.evsatix.icabbi.tasks.session.UpdateUserTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Stored as a home favourite by two of the tests and chosen by the "Broadway" searches.
     */
    private static final String BROADWAY = "1540 Broadway, New York, NY 10036, US";
    private static final String PLAZA = "30 Rockefeller Plaza, New York, NY 10112, US";

    private Application app;

    @Before
    public void setUp() {
        app = AppHost.setUp();
        // Only the single line and the coordinates are set, so the search results show PLAZA as
        // that line.
        Address plaza = new Address(Locale.US);
        plaza.setAddressLine(0, PLAZA);
        plaza.setLatitude(40.7593);
        plaza.setLongitude(-73.9794);
        HostGeocoder.ADDRESSES.add(plaza);
    }

    // The preferences outlive the test: leave no session behind.
    @After
    public void signOut() {
        PrefsManager.UserSession.logoutUser(app);
    }

    /** Waits for the activity that the given one starts, and starts it, keeping its controller. */
    static <A extends Activity> ActivityController<A> open(Activity from, Class<A> type) {
        // A one-element array lets the lambda keep the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        AppHost.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // setup() takes the new activity through create, start and resume.
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Signs in a user who has completed the profile, with the favourites given, and opens Profile from the drawer. */
    private ActivityController<MainActivity> openProfile(String phone, FavoriteAddress... favorites) {
        AppHost.signIn(phone);
        // The user stored at sign-in gets a first and last name, which are then sent to the server
        // with UpdateUserTask.
        User user = PrefsManager.UserSession.getUser(app);
        user.setFirstName("Ann");
        user.setLastName("Lee");
        AppHost.run(new UpdateUserTask(AppHost.NO_ASSISTANT, app, user));
        for (FavoriteAddress favorite : favorites) {
            AppHost.run(new InsertFavoriteAddressTask(AppHost.NO_ASSISTANT, app, favorite));
        }
        // The MainActivity controller is kept so that openFrom and backTo can pause and resume it.
        ActivityController<MainActivity> main = open(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        main.get().findViewById(R.id.fnd_profile).performClick();
        // Advances the main looper 300 ms so that work the drawer click posts with a delay has
        // run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return main;
    }

    private static FavoriteAddress favorite(String text, FavoriteAddressType type, String name) {
        // Only the landmark is set; the address has no coordinates.
        CustomAddress address = new CustomAddress();
        address.setLandmark(text);
        return new FavoriteAddress(address, type, name);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the screen behind the view, leaving the main screen paused, and drives it with the rest. */
    private static SecondLevelActivity openFrom(ActivityController<MainActivity> main, int id) {
        main.get().findViewById(id).performClick();
        // main is paused before the next screen is built, as it would be behind a started
        // activity.
        main.pause();
        return open(main.get(), SecondLevelActivity.class).get();
    }

    private static void backTo(ActivityController<MainActivity> main, SecondLevelActivity from) {
        AppHost.idleUntil(from::isFinishing);
        // main is resumed only once the second-level screen is finishing, the order a real return
        // follows; the later checks read the main screen after this.
        main.resume();
    }

    /** Types a search into the home/work screen and picks its first result. */
    private static void pickFirstResult(SecondLevelActivity screen, String search) {
        ((EditText) screen.findViewById(R.id.fphw_search_field)).setText(search);
        // The 300 ms lets the search run after the typing pause.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        RecyclerView results = (RecyclerView) screen.findViewById(R.id.fphw_recycler_view);
        // The list is waited on until it has exactly two rows, and the one at index 1 is taken as
        // the first result.
        AppHost.idleUntil(() -> results.getChildCount() == 2);
        results.getChildAt(1).performClick();
    }

    private List<FavoriteAddress> onServer() {
        return AppHost.run(new GetFavoriteAddressesTask(AppHost.NO_ASSISTANT, app)).getFavoriteAddresses();
    }

    @Test
    public void profileShowsTheUserAndHomeAndWorkWhichAreEditedSetAndDeleted() {
        ActivityController<MainActivity> main = openProfile("+1 555 080 0006", favorite(BROADWAY, FavoriteAddressType.HOME, "Home"));
        MainActivity screen = main.get();
        AppHost.idleUntil(() -> text(screen, R.id.fp_home_address).equals(BROADWAY));
        assertEquals("Ann Lee", text(screen, R.id.wph_name));
        assertEquals("Add work", text(screen, R.id.fp_work_address));

        // wph_edit opens the edit profile screen.
        SecondLevelActivity edit = openFrom(main, R.id.wph_edit);
        ((EditText) edit.findViewById(R.id.fep_firstname)).setText("");
        edit.findViewById(R.id.fep_update_btn).performClick();
        // An empty first name is refused with a toast, and the screen stays open.
        assertEquals("Please enter your first name", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.fep_firstname)).setText("Anna");
        edit.findViewById(R.id.fep_update_btn).performClick();
        backTo(main, edit);
        assertEquals("Anna", PrefsManager.UserSession.getUser(app).getFirstName());
        // The header joins the first and last names.
        assertEquals("Anna Lee", text(screen, R.id.wph_name));

        SecondLevelActivity home = openFrom(main, R.id.fp_home_container);
        // The home screen opens with the current home address in its search field.
        assertEquals(BROADWAY, text(home, R.id.fphw_search_field));
        pickFirstResult(home, "Rockefeller");
        backTo(main, home);
        AppHost.idleUntil(() -> text(screen, R.id.fp_home_address).equals(PLAZA));

        home = openFrom(main, R.id.fp_home_container);
        home.findViewById(R.id.fphw_delete).performClick();
        backTo(main, home);
        // "Add home" is shown once no home is set.
        AppHost.idleUntil(() -> text(screen, R.id.fp_home_address).equals("Add home"));
        // The home was the only favourite, so deleting it leaves the server with none.
        assertTrue(onServer().isEmpty());

        home = openFrom(main, R.id.fp_home_container);
        // With no home set, the delete option is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.fphw_delete_container).getVisibility());
        pickFirstResult(home, "Broadway");
        backTo(main, home);
        SecondLevelActivity work = openFrom(main, R.id.fp_work_container);
        pickFirstResult(work, "Rockefeller");
        backTo(main, work);
        // Both addresses are set through searches; the server then holds exactly these two
        // favourites.
        AppHost.idleUntil(() -> text(screen, R.id.fp_home_address).equals(BROADWAY) && text(screen, R.id.fp_work_address).equals(PLAZA));
        assertEquals(2, onServer().size());

        // fp_sing_out starts sign-out, which runs only after the dialog is confirmed.
        screen.findViewById(R.id.fp_sing_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        // The services are run before the wait for the session to be cleared.
        AppHost.startServices();
        AppHost.idleUntil(() -> !PrefsManager.UserSession.isUserLoggedIn(app));
        // After signing out, the app starts InitialActivity.
        assertEquals(InitialActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileSavesWhenTriedAgainAfterAFailedUpdate() {
        ActivityController<MainActivity> main = openProfile("+1 555 080 0018");
        SecondLevelActivity edit = openFrom(main, R.id.wph_edit);
        // The real token is saved so it can be put back after the failing try.
        String token = PrefsManager.UserSession.getTokenValue(app);
        // An invalid token makes the first update fail on the server.
        PrefsManager.UserSession.setUserLoggedIn(app, "expired", "bearer");
        ((EditText) edit.findViewById(R.id.fep_firstname)).setText("Anna");
        edit.findViewById(R.id.fep_update_btn).performClick();
        // Once the button shows again, the failed try is over and the screen is still open.
        AppHost.idleUntil(() -> edit.findViewById(R.id.fep_update_btn).isShown());
        PrefsManager.UserSession.setUserLoggedIn(app, token, "bearer");
        // The same screen saves on the retry, now with the valid token.
        edit.findViewById(R.id.fep_update_btn).performClick();
        AppHost.idleUntil(edit::isFinishing);
        assertEquals("Anna", PrefsManager.UserSession.getUser(app).getFirstName());
    }

    /**
     * Unlike the picker test's row, a missing row fails the test at once instead of giving null.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.il_text).equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Names the favourite in the dialog that asks for it, and waits for the list to show it. */
    private static void name(RecyclerView list, String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the new name shows as a row, since the save goes to the server first.
        AppHost.idleUntil(() -> rows(list).contains(name));
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.il_text));
        }
        return rows;
    }

    @Test
    public void favouritesAreListedAddedRenamedAndRemoved() {
        ActivityController<MainActivity> main = openProfile("+1 555 080 0007", favorite(PLAZA, FavoriteAddressType.OTHER, "Office"),
                favorite(BROADWAY, FavoriteAddressType.HOME, "Home"));
        SecondLevelActivity favorites = openFrom(main, R.id.fp_favorite_container);
        RecyclerView list = (RecyclerView) favorites.findViewById(R.id.fpl_recycler_view);
        // Only "Office" is listed under the header; the favourite stored as HOME is not listed
        // here.
        AppHost.idleUntil(() -> rows(list).equals(Arrays.asList("FAVORITES", "Office")));

        // Clicking a saved favourite opens the name dialog, which renames it to "Studio".
        row(list, "Office").performClick();
        name(list, "Studio");
        ((EditText) favorites.findViewById(R.id.fpl_search)).setText("Broadway");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppHost.idleUntil(() -> rows(list).contains(BROADWAY));
        // Clicking a search result opens the same dialog, which saves it as the new favourite
        // "Theatre".
        row(list, BROADWAY).performClick();
        name(list, "Theatre");
        ((EditText) favorites.findViewById(R.id.fpl_search)).setText("");
        AppHost.idleUntil(() -> rows(list).equals(Arrays.asList("FAVORITES", "Studio", "Theatre")));

        // The row's icon removes the favourite, after the confirm.
        row(list, "Studio").findViewById(R.id.il_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> rows(list).equals(Arrays.asList("FAVORITES", "Theatre")));
        List<FavoriteAddress> saved = onServer();
        // After the removal the server holds two favourites: the home one stored at the start, and
        // "Theatre" second.
        assertEquals(2, saved.size());
        assertEquals("Theatre", saved.get(1).getName());
    }

    @Test
    public void homeIsSearchedAfterTheScreenWasStoppedAndStartedAgain() {
        AppHost.signIn("+1 555 080 0008");
        Bundle args = new Bundle();
        // The HOME type under "address_type" makes the screen edit the home address.
        args.putSerializable("address_type", FavoriteAddressType.HOME);
        // Uses the picker test's reopened, so the search runs after a stop and a restart.
        SecondLevelActivity home = PickLocationFragmentTest.reopened(SecondLevelContent.HOME_WORK_ADDRESSES, args);
        pickFirstResult(home, "Rockefeller");
        // Picking a result finishes the screen without any further tap.
        AppHost.idleUntil(home::isFinishing);
        assertEquals(PLAZA, onServer().get(0).toString());
    }
}
