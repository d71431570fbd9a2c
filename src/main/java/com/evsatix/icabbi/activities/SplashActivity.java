package com.evsatix.icabbi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.animations.SplashScreenAnimation;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.session.SyncUserProfileTask;

/**
 * Launcher: pulses the logo while a stored session is refreshed, then opens the screen the user
 * left off at, and closes itself.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Stays null when no session is stored.
     */
    private SyncUserProfileTask syncUserProfileTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        View logo = findViewById(R.id.as_logo);
        logo.startAnimation(new SplashScreenAnimation(logo));

        if (PrefsManager.UserSession.isUserLoggedIn(this)) {
            // The task gets the application context; its result comes back through the assistant.
            syncUserProfileTask = new SyncUserProfileTask(new SyncUserProfileAssistant(), getApplicationContext());
            syncUserProfileTask.execute();
        } else {
            startActivity(new Intent(this, InitialActivity.class));
            // Finished so Back from the sign-in screen does not return to the splash.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early must not open another screen later.
        AsyncTaskUtil.stopAsyncTask(syncUserProfileTask);
        super.onDestroy();
    }

    private class SyncUserProfileAssistant extends CustomAsyncTaskAssistant<SyncUserProfileTask> {
        @Override
        public void onPostExecute(SyncUserProfileTask cat) {
            // A failed sync has already ended the session, so the user signs in again.
            if (!cat.isSuccess()) {
                startActivity(new Intent(SplashActivity.this, InitialActivity.class));
            } else if (cat.getActiveRide() != null) {
                // Checked before the completed ride, so an active ride is tracked before any
                // rating.
                Bundle bundle = new Bundle();
                // Both ride screens read the ride under the key "booking".
                bundle.putSerializable("booking", cat.getActiveRide());
                SingleLevelActivity.start(SplashActivity.this, SecondLevelContent.TRACK_RIDE, bundle);
            } else if (cat.getCompletedRide() != null) {
                // The last finished ride still waits for a rating; afterwards the main screen opens.
                Bundle bundle = new Bundle();
                bundle.putSerializable("booking", cat.getCompletedRide());
                bundle.putBoolean("go_to_main_screen", true);
                SingleLevelActivity.start(SplashActivity.this, SecondLevelContent.RATE_RIDE, bundle);
            } else {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
            // Every branch finishes the splash, so it never stays on the back stack.
            finish();
        }
    }
}
