package com.evsatix.icabbi;

import android.app.Activity;

import com.evsatix.icabbi.activities.SplashActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, against the stand-in server, and writes a screenshot of
 * the screen it opens to target/start.png:
 *     mvn -B test -Dtest=StartApp [-Dphone=+15550100]
 * With a phone number, that user signs in first (SMS code and code login, as on the activation screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Runs first, so permissions, location, geocoder data and the video are in place before
        // the app starts.
        AppHost.setUp();
        String phone = System.getProperty("phone");
        // Without -Dphone the app starts signed out.
        if (phone != null) {
            AppHost.signIn(phone);
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // follow waits for the screen the splash opens; the screenshot is of that screen.
        Activity screen = AppHost.follow(splash);
        // The path is relative to the working directory.
        AppHost.screenshot(screen, new File("target/start.png"));
        System.out.println("Started " + screen.getClass().getSimpleName() + "; screenshot in target/start.png");
    }
}
