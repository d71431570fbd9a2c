package com.evsatix.icabbi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.PaymentType;
import com.evsatix.icabbi.preferences.PreferencesUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTask;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.booking.CreateBookingTask;
import com.evsatix.icabbi.tasks.booking.GetQuotesTask;
import com.evsatix.icabbi.tasks.booking.TrackBookingTask;
import com.evsatix.icabbi.tasks.session.CodeLoginTask;
import com.evsatix.icabbi.tasks.session.SendSmsCodeTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.TaxiApiServer;

/**
 * The host's part of a run under Robolectric: the stand-in server, location, the welcome video,
 * waiting for the app's background work and following the activities it opens.
 */
public final class AppHost {

    static {
        // Runs once when the class is first loaded, so TaxiApiServer is up before any test in this
        // class loader calls the app.
        TaxiApiServer.startForApp();
    }

    /**
     * The same point as the address and the pickup below, so reverse geocoding within
     * HostGeocoder's 0.01° finds the address.
     */
    public static final double LATITUDE = 40.7582;
    public static final double LONGITUDE = -73.9853;

    private AppHost() {
    }

    /** Grants location, gives the device a location and geocoder data, and the media player the welcome video. */
    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Each test is a fresh install, but the app's preferences singleton outlives the test's application.
        ReflectionHelpers.setStaticField(PreferencesUtil.class, "instance", null);
        // Both permissions are granted so the location service does not fall into its
        // SecurityException path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled, because the service reads last known fixes only from
        // enabled providers.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With this last known fix the service answers at once and never requests updates.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1540 Broadway, New York, NY 10036, US");
        address.setFeatureName("1540");
        address.setThoroughfare("Broadway");
        address.setLocality("New York");
        address.setAdminArea("NY");
        address.setPostalCode("10036");
        address.setCountryCode("US");
        address.setLatitude(LATITUDE);
        address.setLongitude(LONGITUDE);
        // Cleared first because ADDRESSES is static and outlives each test.
        HostGeocoder.ADDRESSES.clear();
        HostGeocoder.ADDRESSES.add(address);
        Uri video = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.taxi_video);
        // The shadow player needs media info for the exact source the welcome screen sets. The
        // arguments are a 1000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return app;
    }

    /** Runs the main looper until the condition holds, giving background threads time to finish. */
    public static void idleUntil(BooleanSupplier condition) {
        // 20 second limit. The 20 ms sleep between checks lets background threads progress while
        // the main looper has nothing to run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before checking, so results posted to the main thread are handled before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Executes one of the app's tasks as the app does and waits for its result. */
    public static <T extends CustomAsyncTask> T run(T task) {
        task.execute();
        // Returns the same task, so callers read its result fields from it.
        idleUntil(task::doInBackgroundFinished);
        return task;
    }

    /**
     * Ignores results; tests read them from the task that run returns.
     */
    public static final CustomAsyncTaskAssistant NO_ASSISTANT = new CustomAsyncTaskAssistant() {
        @Override
        public void onPostExecute(CustomAsyncTask cat) {
        }
    };

    /** Signs the phone number in with the SMS code the stand-in server sent, through the app's tasks. */
    public static void signIn(String phone) {
        run(new SendSmsCodeTask(NO_ASSISTANT, phone));
        // The code is the one TaxiApiServer recorded for this phone number when SendSmsCodeTask
        // ran.
        run(new CodeLoginTask(NO_ASSISTANT, RuntimeEnvironment.getApplication(), phone, TaxiApiServer.getSmsCode(phone)));
    }

    /** Books a cash ride from the device's location through the app's tasks, now (null) or for a later pickup time. */
    public static Booking book(Calendar pickupAt) {
        CustomAddress pickup = new CustomAddress();
        pickup.setLandmark("1540 Broadway, New York");
        pickup.setLatitude(LATITUDE);
        pickup.setLongitude(LONGITUDE);
        GetQuotesTask quotes = run(new GetQuotesTask(NO_ASSISTANT, RuntimeEnvironment.getApplication(), pickup, null, pickupAt));
        // Takes the first quote of the first company, and throws if none came back.
        return run(new CreateBookingTask(NO_ASSISTANT, RuntimeEnvironment.getApplication(),
                quotes.getCompanies().get(0).getQuotes().get(0), PaymentType.CASH, null)).getCreatedBooking();
    }

    /** Tracks the ride, which the stand-in server moves on one status per call, until it is completed. */
    public static Booking complete(Booking ride) {
        // Has no bound: it ends only once the server reports "COMPLETED".
        while (!"COMPLETED".equals(ride.getStatus())) {
            ride = run(new TrackBookingTask(NO_ASSISTANT, RuntimeEnvironment.getApplication(), ride.getId())).getBooking();
        }
        return ride;
    }

    /** Waits for the activity that the given one starts, and starts it. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A follow(Activity from) {
        Intent[] next = new Intent[1];
        // The array holds the intent because a lambda can't assign a local variable.
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            // The class comes from the intent's component, so an intent without one fails here.
            Class<A> type = (Class<A>) Class.forName(next[0].getComponent().getClassName());
            // setup() runs create, start, post-create, resume and visible, as opening the screen
            // would.
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets time pass a frame at a time, drawing the window each frame as the display would, so animations run from drawing (a drawer's slide) move on. */
    public static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out already; a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 16 ms per step is about 60 frames a second; e.g. 500 ms gives 32 frames.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Runs the services the app has started, as the system would (Robolectric only records the starts). */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Intent intent;
        // Drains every recorded start, including starts made by the services run here.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                // Each start builds a fresh service instance; startCommand(0, 1) passes flags 0
                // and start id 1.
                Robolectric.buildService((Class<Service>) Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Hands the result that the finished child activity set to the activity that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        // child.getIntent() is the intent the parent started, which Robolectric uses to find the
        // pending request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the current layout without a display.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
