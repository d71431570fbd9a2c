/*
 * Covers sign-up, email login, password reset and change, profile update and sync, and what
 * happens once the session token is revoked. The tests check task results against the session kept
 * by UserSession. Every test starts and ends with no user and a fresh TenantSettings.
 */
package com.evsatix.icabbi.tasks;

import static com.evsatix.icabbi.AppHost.NO_ASSISTANT;
import static com.evsatix.icabbi.AppHost.run;
import static com.evsatix.icabbi.AppHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evsatix.icabbi.entities.TenantSettings;
import com.evsatix.icabbi.entities.User;
import com.evsatix.icabbi.http.processors.SessionProcessor;
import com.evsatix.icabbi.preferences.PrefsManager.UserSession;
import com.evsatix.icabbi.tasks.session.ChangePasswordTask;
import com.evsatix.icabbi.tasks.session.LoginTask;
import com.evsatix.icabbi.tasks.session.RegisterTask;
import com.evsatix.icabbi.tasks.session.ResetPasswordTask;
import com.evsatix.icabbi.tasks.session.SyncUserProfileTask;
import com.evsatix.icabbi.tasks.session.UpdateUserTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTasksTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // PreferencesUtil keeps the first test's preferences for the whole run: start and end signed out.
    @Before
    @After
    public void signOut() {
        UserSession.logoutUser(context);
        // Replaces any tenant settings an earlier test stored, since the preferences persist
        // across tests.
        UserSession.setTenantSettings(context, new TenantSettings());
    }

    @Test
    public void registerLogsInAndEmailLoginRefusesWrongPassword() {
        // The password holds &, + and =, which are reserved in form-encoded bodies; the later
        // successful login shows they are sent intact.
        String email = "ann@example.com", password = "p&ss+w=rd";
        // Registering also signs the user in, as the next line checks; the last two arguments are
        // the password and its confirmation.
        assertTrue(run(new RegisterTask(NO_ASSISTANT, context, email, "Ann", "Lee", "+1 555 010 2002", password, password)).isSuccess());
        assertEquals(email, UserSession.getUser(context).getEmail());
        UserSession.logoutUser(context);

        LoginTask refused = run(new LoginTask(NO_ASSISTANT, context, email, "password"));
        // A wrong password gives the server's error text and leaves no session stored.
        assertEquals("The user name or password is incorrect.", refused.getErrorMessage());
        assertFalse(UserSession.isUserLoggedIn(context));
        assertTrue(run(new LoginTask(NO_ASSISTANT, context, email, password)).isSuccess());
        assertTrue(UserSession.isUserLoggedIn(context));
    }

    @Test
    public void passwordResetThenChanged() {
        String email = "bo@example.com";
        // Registration is accepted with a null phone number.
        assertTrue(run(new RegisterTask(NO_ASSISTANT, context, email, "Bo", "Ng", null, "first1", "first1")).isSuccess());
        assertTrue(run(new ResetPasswordTask(NO_ASSISTANT, email)).isSuccess());
        // The change authenticates with "first1", so the old password still works after the reset
        // request.
        assertTrue(run(new ChangePasswordTask(NO_ASSISTANT, context, "first1", "second2")).isSuccess());
        UserSession.logoutUser(context);
        assertTrue(run(new LoginTask(NO_ASSISTANT, context, email, "second2")).isSuccess());
    }

    @Test
    public void userUpdatedFetchedAndSignedOutOnceTokenRevoked() {
        signIn("+1 555 010 2003");
        User user = UserSession.getUser(context);
        user.setFirstName("Cy");
        assertTrue(run(new UpdateUserTask(NO_ASSISTANT, context, user)).isSuccess());
        // The local copy is made stale on purpose, so the next assertion can only pass if the sync
        // replaces the stored user with the server's copy.
        user.setFirstName("stale");
        UserSession.updateLoggedInUser(context, user);
        assertTrue(run(new SyncUserProfileTask(NO_ASSISTANT, context)).isSuccess());
        assertEquals("Cy", UserSession.getUser(context).getFirstName());

        // Signs out on the server with no callback, which leaves the local session in place until
        // the next request.
        SessionProcessor.logoutUser(context, null);
        SyncUserProfileTask sync = run(new SyncUserProfileTask(NO_ASSISTANT, context));
        // The next sync is refused with the authorization message, and the task also clears the
        // local session.
        assertEquals("Authorization has been denied for this request.", sync.getErrorMessage());
        assertFalse(UserSession.isUserLoggedIn(context));
    }
}
