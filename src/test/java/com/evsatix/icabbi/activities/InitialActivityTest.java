/*
 * Drives InitialActivity under Robolectric against TaxiApiServer through phone sign-up: the
 * welcome video and text, the dial-code picker, number confirmation, SMS code checks, resend,
 * login, the profile screen and back navigation. The helpers read the fragment in ia_container
 * after idling the main looper. requestCode takes an open activity from welcome to the activation
 * screen. Each test begins with AppHost.setUp, so preferences, location and geocoder data start
 * fresh.
 */
package com.evsatix.icabbi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.entities.CountryCode;
import com.evsatix.icabbi.entities.User;
import com.evsatix.icabbi.fragments.initial.ActivationFragment;
import com.evsatix.icabbi.fragments.initial.SignUpFragment;
import com.evsatix.icabbi.fragments.initial.WelcomeFragment;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.session.UpdateUserTask;
import com.github.irvingryan.VerifyCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.TaxiApiServer;

/** Sign-up by phone as a new user meets it: welcome, number, SMS code, profile. */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest {

    /**
     * Set by open() or by a test that builds its own controller; every helper reads it, so one of
     * them must run first.
     */
    private InitialActivity activity;

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    private Fragment shown() {
        // A condition that is already true makes idleUntil run the main looper once, so pending
        // fragment transactions commit before the lookup.
        AppHost.idleUntil(() -> true);
        return activity.getFragmentManager().findFragmentById(R.id.ia_container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void open() {
        // follow waits for the activity the splash screen starts and builds it; these tests take
        // it to be InitialActivity.
        activity = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Continue on the welcome screen, the number typed, confirmed with OK. */
    private void requestCode(String phone) {
        click(R.id.fw_btn_continue);
        // Idles so that SignUpFragment is in place before its phone field is looked up.
        shown();
        ((EditText) activity.findViewById(R.id.fsu_phone)).setText(phone);
        // Continue opens a dialog confirming the number, and its positive button sends the SMS
        // code request.
        click(R.id.fsu_btn_continue);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request runs in the background, so this polls until the activation fragment replaces
        // sign-up.
        AppHost.idleUntil(() -> shown() instanceof ActivationFragment);
    }

    private VerifyCodeView codeView() {
        return (VerifyCodeView) activity.findViewById(R.id.factivation_verify_code);
    }

    @Test
    public void welcomeShowsVideoAndMessageAndContinueOpensSignUp() {
        open();
        assertTrue(shown() instanceof WelcomeFragment);
        // A one-element array lets the lambda keep the player created once the surface exists.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.fw_surface);
        // The fake surface holder does not create a surface on its own, so its callbacks are fired
        // by hand to start playback.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The media info registered in setUp lets the player prepare and reach STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        assertTrue(player[0].isLooping());
        assertEquals("Welcome to " + activity.getString(R.string.app_name), text(R.id.fw_welcome_message));
        click(R.id.fw_btn_continue);
        assertTrue(shown() instanceof SignUpFragment);
    }

    @Test
    public void recreatedActivityKeepsTheScreenShown() {
        ActivityController<InitialActivity> controller = Robolectric.buildActivity(InitialActivity.class).setup();
        activity = controller.get();
        click(R.id.fw_btn_continue);
        assertTrue(shown() instanceof SignUpFragment);
        // After recreate, exactly one child in ia_container shows that the fragment was restored
        // and not added a second time.
        activity = controller.recreate().get();
        assertTrue(shown() instanceof SignUpFragment);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ia_container)).getChildCount());
    }

    @Test
    public void signUpPicksDialCodeConfirmsNumberAndOpensActivation() {
        open();
        click(R.id.fw_btn_continue);
        // Also waits for the default dial code to be filled in, which comes out as US (+1) here.
        AppHost.idleUntil(() -> shown() instanceof SignUpFragment && text(R.id.fsu_phone_code).equals("US (+1)"));

        click(R.id.fsu_phone_code);
        // The picker shows a list of CountryCode items, and the loop walks it to find Ireland's
        // position by its code.
        ListView list = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        int ireland = 0;
        while (!((CountryCode) list.getItemAtPosition(ireland)).getCode().equals("IE")) {
            ireland++;
        }
        list.performItemClick(null, ireland, ireland);
        assertEquals("IE (+353)", text(R.id.fsu_phone_code));

        click(R.id.fsu_btn_continue);
        // An empty number is refused with a toast.
        assertEquals(activity.getString(R.string.error_missing_phone), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.fsu_phone)).setText("851234567");
        click(R.id.fsu_btn_continue);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message joins the chosen dial code and the typed digits, for example "+353
        // 851234567".
        assertTrue(shadowOf(confirm).getMessage().toString().contains("+353 " + text(R.id.fsu_phone)));
        // Cancelling closes the dialog and leaves sign-up on screen.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shown() instanceof SignUpFragment);
        assertFalse(confirm.isShowing());

        click(R.id.fsu_btn_continue);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> shown() instanceof ActivationFragment);
        // The server keys the code by the full number, dial code and digits with no space:
        // +353851234567.
        assertNotNull(TaxiApiServer.getSmsCode("+353851234567"));
        assertTrue(text(R.id.factivation_phone_message).contains("+353 85"));
    }

    @Test
    public void activationChecksCodeResendsAndLogsInToProfileThenMain() {
        open();
        requestCode("5550107001");
        Context app = activity.getApplicationContext();

        click(R.id.factivation_btn_verify);
        assertEquals(activity.getString(R.string.error_missing_code), ShadowToast.getTextOfLatestToast());

        String sent = TaxiApiServer.getSmsCode("+15550107001");
        // Picks a code that is sure to differ from the one sent, whichever of the two that is.
        codeView().setText(sent.equals("0000") ? "1111" : "0000");
        click(R.id.factivation_btn_verify);
        // Verify is hidden while the check runs, so its showing again means the reply has arrived.
        AppHost.idleUntil(() -> activity.findViewById(R.id.factivation_btn_verify).isShown());
        // The server's error text is shown as the toast, and the session stays signed out.
        assertEquals("The code is not valid", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsManager.UserSession.isUserLoggedIn(app));

        click(R.id.factivation_btn_resend);
        // The same wait applies to resend, after which the code view is empty.
        AppHost.idleUntil(() -> activity.findViewById(R.id.factivation_btn_resend).isShown());
        assertEquals("", codeView().getText());

        // Reads the code again, since the resend may have replaced the earlier one.
        codeView().setText(TaxiApiServer.getSmsCode("+15550107001"));
        click(R.id.factivation_btn_verify);
        // For a user with no name yet, a correct code logs in, opens the profile screen and
        // finishes this activity.
        UpdateProfileActivity update = AppHost.follow(activity);
        assertTrue(activity.isFinishing());
        // The session now holds a token, the user's full phone number and permission to pay cash.
        assertFalse(PrefsManager.UserSession.getTokenValue(app).isEmpty());
        assertEquals("+15550107001", PrefsManager.UserSession.getUser(app).getPhone());
        assertTrue(PrefsManager.UserSession.isAllowCashPayment(app));

        ((EditText) update.findViewById(R.id.fep_firstname)).setText("Ann");
        ((EditText) update.findViewById(R.id.fep_lastname)).setText("Lee");
        update.findViewById(R.id.fep_update_btn).performClick();
        // Saving moves on to MainActivity and stores the names in the session user, which toString
        // joins with a space.
        assertTrue(AppHost.follow(update) instanceof MainActivity);
        assertEquals("Ann Lee", PrefsManager.UserSession.getUser(app).toString());
    }

    @Test
    public void returningUserWithProfileGoesStraightToMain() {
        // Makes a returning user: signs in through the app's tasks, saves a first and last name on
        // the server, then logs out so the app starts signed out.
        AppHost.signIn("+15550107002");
        Context app = RuntimeEnvironment.getApplication();
        User user = PrefsManager.UserSession.getUser(app);
        user.setFirstName("Bo");
        user.setLastName("Ray");
        AppHost.run(new UpdateUserTask(AppHost.NO_ASSISTANT, app, user));
        PrefsManager.UserSession.logoutUser(app);

        open();
        requestCode("5550107002");
        codeView().setText(TaxiApiServer.getSmsCode("+15550107002"));
        click(R.id.factivation_btn_verify);
        // Because the profile already has a name, verification skips the profile screen.
        assertTrue(AppHost.follow(activity) instanceof MainActivity);
    }

    @Test
    public void backStepsThroughSignUpAndLeavesFromWelcome() {
        open();
        requestCode("5550107003");
        // Back steps from activation to sign-up, then to welcome, and only back on welcome
        // finishes the activity.
        activity.onBackPressed();
        assertTrue(shown() instanceof SignUpFragment);
        activity.onBackPressed();
        assertTrue(shown() instanceof WelcomeFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
