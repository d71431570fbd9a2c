package com.evsatix.icabbi.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.SplashActivity;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.tasks.booking.GetBookingTask;
import com.evsatix.icabbi.tasks.booking.TrackBookingTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Takes a signed-in user from the launcher through New booking's Go to the booking overview, and
 * hands a screen's result back to the one that opened it, as the system does.
 */
final class BookingFlow {

    /**
     * The request each opened screen was started for. Keys are weak, so screens of finished tests
     * can be collected.
     */
    private static final Map<Activity, Object> REQUESTS = new WeakHashMap<>();

    /**
     * Set by overview(), for tests that go on from the main screen.
     */
    static Activity main;

    private BookingFlow() {
    }

    /** Launcher, New booking with the pickup found at the device's location and its quotes, Go, overview with its quotes. */
    static Activity overview(String phone) {
        AppHost.setUp();
        AppHost.signIn(phone);
        main = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        AppHost.startServices();
        TextView pickup = main.findViewById(R.id.fnb_pickup);
        TextView eta = main.findViewById(R.id.wpp_eta);
        // Go is pressed only once the pickup resolved at the device's location is "1540 Broadway…"
        // and the ETA is a number rather than "--".
        AppHost.idleUntil(() -> pickup.getText().toString().startsWith("1540 Broadway") && eta.getText().toString().matches("\\d+"));
        // Loading dialogs must be closed before Go is clicked.
        settle();
        main.findViewById(R.id.wpp_go_btn).performClick();
        Activity overview = open(main);
        settle();
        return overview;
    }

    /** Starts a screen with its arguments, with the intent SecondLevelActivity.start makes. */
    static ActivityController<SecondLevelActivity> host(SecondLevelContent type, Bundle args) {
        // These extra keys are the ones SecondLevelActivity reads, as the "second_level_type"
        // checks in the activity tests show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondLevelActivity.class)
                .putExtra("second_level_type", type).putExtra("bundle_for_fragment", args);
        return Robolectric.buildActivity(SecondLevelActivity.class, intent).setup();
    }

    /**
     * Opens the screen the activity starts, keeping the request it was started for: Robolectric
     * keeps one per intent filter, which every SecondLevelActivity intent shares.
     */
    static <A extends Activity> A open(Activity from) {
        Intent[] next = new Intent[1];
        // peek leaves the intent queued, unlike getNextStartedActivity in started().
        AppHost.idleUntil(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null);
        // Read now, before anything else is started: a later SecondLevelActivity intent would
        // replace this request.
        Object request = ReflectionHelpers.callInstanceMethod(Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
                "getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, next[0]));
        A screen = AppHost.follow(from);
        REQUESTS.put(screen, request);
        return screen;
    }

    /** Gives the finished screen's result to the screen that opened it. */
    static void back(Activity to, Activity from) {
        // Uses the target and request code recorded when open() started from. back() needs from to
        // have been opened that way.
        Object request = REQUESTS.get(from);
        shadowOf(to).internalCallDispatchActivityResult(ReflectionHelpers.getField(request, "target"),
                ReflectionHelpers.<Integer>getField(request, "requestCode"), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Waits for an activity of that class, second-level type or action to be started. */
    static Intent started(Object what) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so non-matching started
        // activities are used up while waiting. A match is the second-level type extra, the
        // action, or the component class name.
        AppHost.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && (what.equals(next[0].getSerializableExtra("second_level_type")) || what.equals(next[0].getAction())
                || what instanceof Class && ((Class<?>) what).getName().equals(next[0].getComponent().getClassName())));
        return next[0];
    }

    static Booking onServer(Booking ride) {
        return AppHost.run(new GetBookingTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(), ride.getId())).getBooking();
    }

    /**
     * Each call is one tracking poll, and the booking from the last poll is returned. With times 0
     * the ride comes back as passed in.
     */
    static Booking track(Booking ride, int times) {
        for (int i = 0; i < times; i++) {
            ride = AppHost.run(new TrackBookingTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication(), ride.getId())).getBooking();
        }
        return ride;
    }

    /** Waits until no progress or other dialog shows. */
    static void settle() {
        // Checks every dialog shown so far, so one still open from earlier also keeps this
        // waiting.
        AppHost.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows, each row's texts joined by spaces. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // trim drops the leading space each text gets.
            rows.add(texts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        // Each text gets a leading space so nested texts join with spaces. A row with "A" inside
        // and "B" deeper gives " A B", which rows() trims to "A B".
        String texts = view instanceof TextView ? " " + ((TextView) view).getText() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
