/*
 * Tests MainActivity under Robolectric, reaching it the way a user does: AppHost signs in,
 * SplashActivity starts, and the main screen is built from the intent the splash started. The
 * helpers share the field main, which launch sets, so every other helper needs launch to run
 * first. pick opens the drawer through the toolbar's button, clicks a drawer item, lets animation
 * frames run and returns the fragment in am_container. The tests cover the drawer header and
 * active-rides list, section switching, a section's toolbar action, the log-out confirmation and
 * session end, and the two-press Back exit.
 */
package com.evsatix.icabbi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.entities.User;
import com.evsatix.icabbi.fragments.NewBookingFragment;
import com.evsatix.icabbi.fragments.ProfileFragment;
import com.evsatix.icabbi.fragments.RidesFragment;
import com.evsatix.icabbi.fragments.TempFragment;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.services.LogoutService;
import com.evsatix.icabbi.tasks.booking.GetBookingsTask;
import com.evsatix.icabbi.tasks.session.UpdateUserTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen of a signed-in user: drawer, sections, log out, Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context; the session preferences and the tasks in these tests read and write
     * through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Null until launch runs; every helper below reads it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /** A user with a saved profile opens the app. */
    private ActivityController<MainActivity> launch(String phone) {
        // The saved user is given a first and last name and stored through UpdateUserTask, so the
        // drawer header has a full name to show.
        AppHost.signIn(phone);
        User user = PrefsManager.UserSession.getUser(app);
        user.setFirstName("Ann");
        user.setLastName("Lee");
        AppHost.run(new UpdateUserTask(AppHost.NO_ASSISTANT, app, user));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-slot array, because a lambda can only capture effectively final locals; each check
        // stores the latest started intent in it until one exists.
        Intent[] next = new Intent[1];
        AppHost.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Built from the splash's own intent, so MainActivity receives whatever extras the splash
        // passes on.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        main = controller.get();
        return controller;
    }

    private boolean drawerOpen() {
        return ((DrawerLayout) main.findViewById(R.id.am_drawer_layout)).isDrawerOpen(Gravity.START);
    }

    private void openDrawer() {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked; the drawer toggle is found this way
        // rather than by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // 400 ms of frames lets the drawer's slide finish before its state is read.
        AppHost.frames(main, 400);
        assertTrue(drawerOpen());
    }

    private Fragment pick(int item) {
        openDrawer();
        main.findViewById(item).performClick();
        AppHost.frames(main, 400);
        // Picking an item must also close the drawer.
        assertFalse(drawerOpen());
        return content();
    }

    private Fragment content() {
        // 100 ms of frames run before the container is read, so a just-picked section has time to
        // show.
        AppHost.frames(main, 100);
        return main.getFragmentManager().findFragmentById(R.id.am_container);
    }

    @Test
    public void drawerShowsUserAndActiveRidesAndSwitchesSections() {
        ActivityController<MainActivity> controller = launch("+15550100311");
        // The ride is booked after the screen loaded its lists, so the pause and resume are what
        // make the active-rides list reach one row.
        Booking ride = AppHost.book(null);
        controller.pause().resume();
        RecyclerView rides = (RecyclerView) main.findViewById(R.id.inmr_active_rides_recycler_view);
        AppHost.idleUntil(() -> rides.getAdapter().getItemCount() == 1);

        Fragment newBooking = content();
        assertTrue(newBooking instanceof NewBookingFragment);
        openDrawer();
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.fnd_profile).findViewById(R.id.ind_title)).getText().toString());
        // Back with the drawer open only closes the drawer: the activity keeps running and the
        // same fragment stays.
        main.onBackPressed();
        AppHost.frames(main, 400);
        assertFalse(drawerOpen());
        assertFalse(main.isFinishing());
        assertSame(newBooking, content());

        // Picking the section already shown keeps the same fragment instance.
        assertSame(newBooking, pick(R.id.fnd_new_booking));
        assertTrue(pick(R.id.fnd_profile) instanceof ProfileFragment);
        Fragment section = pick(R.id.fnd_my_rides);
        assertTrue(section instanceof RidesFragment);
        // My rides and History share RidesFragment; only the booking_status argument, UPCOMING or
        // COMPLETED, tells them apart.
        assertEquals(BookingStatus.UPCOMING, section.getArguments().getSerializable("booking_status"));
        section = pick(R.id.fnd_history);
        assertTrue(section instanceof RidesFragment);
        assertEquals(BookingStatus.COMPLETED, section.getArguments().getSerializable("booking_status"));
        Fragment support = pick(R.id.fnd_support);
        assertTrue(support instanceof TempFragment);
        assertEquals("Needs to be implemented!", ((TextView) support.getView()).getText().toString());
        assertTrue(pick(R.id.fnd_new_booking) instanceof NewBookingFragment);

        openDrawer();
        // Tapping an active ride starts SecondLevelActivity with TRACK_RIDE and that booking in
        // its fragment bundle.
        rides.getChildAt(0).performClick();
        Intent track = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondLevelContent.TRACK_RIDE, track.getSerializableExtra("second_level_type"));
        assertEquals(SecondLevelActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(ride.getId(), ((Booking) track.getBundleExtra("bundle_for_fragment").getSerializable("booking")).getId());
    }

    @Test
    public void toolbarActionOfASectionEndsWhenAnotherIsPicked() {
        launch("+15550100318");
        boolean[] ran = new boolean[1];
        // The action is set, then another section is picked; clicking the toolbar afterwards must
        // not run it.
        main.setToolbarAction("Save", v -> ran[0] = true);
        pick(R.id.fnd_history);
        main.findViewById(R.id.toolbar).performClick();
        assertFalse(ran[0]);
    }

    @Test
    public void logOutAsksThenEndsSessionAndReturnsToSignIn() {
        launch("+15550100312");
        // Kept so it can be restored after log-out, to check that the server no longer accepts it.
        String token = PrefsManager.UserSession.getTokenValue(app);

        pick(R.id.fnd_log_out);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.logout_question), shadowOf(dialog).getMessage().toString());
        // Cancelling closes the dialog but keeps both the activity and the session.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleUntil(() -> !dialog.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(PrefsManager.UserSession.isUserLoggedIn(app));

        pick(R.id.fnd_log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(main::isFinishing);
        Intent service;
        // Started services are read in order until the LogoutService one, skipping any others.
        do {
            service = shadowOf((Application) app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(LogoutService.class.getName()));
        // Robolectric only records started services, so the logout service is created and its
        // intent handled here by hand.
        Robolectric.buildIntentService(LogoutService.class, service).create().handleIntent();
        assertFalse(PrefsManager.UserSession.isUserLoggedIn(app));
        // The old token is put back locally; GetBookingsTask then failing shows the session was
        // ended on the server too.
        PrefsManager.UserSession.setUserLoggedIn(app, token, "bearer");
        assertFalse(AppHost.run(new GetBookingsTask(AppHost.NO_ASSISTANT, app, BookingStatus.ACTIVE)).isSuccess());
        assertTrue(AppHost.follow(main) instanceof InitialActivity);
    }

    @Test
    public void backReturnsToNewBookingThenLeavesOnSecondPress() {
        launch("+15550100313");
        pick(R.id.fnd_history);
        // Back from any other section returns to New booking and shows no toast.
        main.onBackPressed();
        assertTrue(content() instanceof NewBookingFragment);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The first Back on New booking only shows the exit hint; a second press inside the window
        // finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_app_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitHintExpiresAfterTwoSeconds() throws InterruptedException {
        launch("+15550100314");
        main.onBackPressed();
        // 2100 ms, just over two seconds, so the earlier press no longer counts; the toast reset
        // makes the next assertion see a fresh hint.
        Thread.sleep(2100);
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_app_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
