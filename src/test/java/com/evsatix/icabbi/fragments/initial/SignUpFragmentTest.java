/*
 * Checks which dial code the sign-up screen presets and what Continue does when no country is
 * found. setUp clears the SIM and network country before each test. Each test then sets the
 * locale, the telephony shadow and HostGeocoder.ADDRESSES before opening sign-up from the splash
 * screen, so the test sets every source the code reads.
 */
package com.evsatix.icabbi.fragments.initial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.HostGeocoder;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SplashActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The dial code sign-up starts with: the default centre's country, else the SIM's, the network's, the locale's. */
@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest {

    /**
     * Saved when the test instance is made, so tearDown can restore the default locale the tests
     * change.
     */
    private final Locale locale = Locale.getDefault();
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        AppHost.setUp();
        telephony = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        // Empty codes leave the SIM and network without a country unless a test sets one.
        telephony.setSimCountryIso("");
        telephony.setNetworkCountryIso("");
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private Activity signUp() {
        Activity initial = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Lets the first screen's pending work run before its continue button is clicked.
        AppHost.idleUntil(() -> true);
        initial.findViewById(R.id.fw_btn_continue).performClick();
        // Waits until the sign-up fragment's code view has been inflated.
        AppHost.idleUntil(() -> initial.findViewById(R.id.fsu_phone_code) != null);
        return initial;
    }

    private String presetCode() {
        // Each call runs a fresh splash-to-sign-up flow, so sources changed since the last call
        // are read anew.
        return ((TextView) signUp().findViewById(R.id.fsu_phone_code)).getText().toString();
    }

    @Test
    public void dialCodeComesFromCentreThenSimThenNetworkThenLocale() {
        Locale.setDefault(Locale.CANADA);
        telephony.setSimCountryIso("de");
        telephony.setNetworkCountryIso("fr");
        // The first geocoder address's country wins over the SIM, network and locale set above.
        HostGeocoder.ADDRESSES.get(0).setCountryCode("IE");
        assertEquals("IE (+353)", presetCode());

        // Each source is removed in turn, so the next one in line supplies the code.
        HostGeocoder.ADDRESSES.clear();
        assertEquals("DE (+49)", presetCode());
        telephony.setSimCountryIso("");
        assertEquals("FR (+33)", presetCode());
        telephony.setNetworkCountryIso("");
        assertEquals("CA (+1)", presetCode());
    }

    @Test
    public void withNoCountryFoundTheNumberIsTypedAndContinueAsksForTheCountry() {
        // Locale.ENGLISH carries no country, so with the geocoder list empty no source gives one.
        Locale.setDefault(Locale.ENGLISH);
        HostGeocoder.ADDRESSES.clear();
        Activity initial = signUp();
        ((EditText) initial.findViewById(R.id.fsu_phone)).setText("0871234567");
        initial.findViewById(R.id.fsu_btn_continue).performClick();
        // With no preset country, Continue asks for the country in a dialog with this title.
        assertEquals("Select your country", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
