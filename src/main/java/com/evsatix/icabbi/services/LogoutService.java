/*
 * Logs the user out on the IntentService worker thread: it first calls SessionProcessor's logout
 * with no callback, then clears the stored session through PrefsManager.UserSession.
 */
package com.evsatix.icabbi.services;

import android.app.IntentService;
import android.content.Intent;

import com.evsatix.icabbi.http.processors.SessionProcessor;
import com.evsatix.icabbi.preferences.PrefsManager;

public class LogoutService extends IntentService {

    private static final String TAG = "LogoutService";

    public LogoutService() {
        super("LogoutService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        SessionProcessor.logoutUser(this, null);
        PrefsManager.UserSession.logoutUser(this);
    }

}
