/*
 * Builds SecondLevelActivity or SingleLevelActivity with the add-credit-card screen and checks how
 * each hosts it. addCard puts ADD_CREDIT_CARD into the intent and runs the activity through setup.
 * One test checks that the toolbar action fires only from its text view, the other that a
 * recreated host holds exactly one restored fragment.
 */
package com.evsatix.icabbi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.fragments.AddCreditCardFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The hosts of one screen: SecondLevelActivity, and SingleLevelActivity beside it. */
@RunWith(RobolectricTestRunner.class)
public class SecondLevelActivityTest {

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /**
     * Generic so the same intent and lifecycle serve either host class.
     */
    private static <A extends Activity> ActivityController<A> addCard(Class<A> host) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), host)
                .putExtra(SecondLevelActivity.SECOND_LEVEL_TYPE, SecondLevelContent.ADD_CREDIT_CARD);
        return Robolectric.buildActivity(host, intent).setup();
    }

    @Test
    public void toolbarActionRunsOnlyFromItsText() {
        SecondLevelActivity screen = addCard(SecondLevelActivity.class).get();
        // A click on the toolbar itself triggers nothing. The text action runs the card screen's
        // save, which, with no number typed, shows error_cc_number_missing.
        screen.findViewById(R.id.toolbar).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.toolbar_text_action).performClick();
        assertEquals(screen.getString(R.string.error_cc_number_missing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatedHostKeepsTheOneRestoredScreen() {
        for (Class<? extends Activity> host : new Class[]{SecondLevelActivity.class, SingleLevelActivity.class}) {
            // recreate stands in for a configuration change. A single child in sla_container shows
            // the restored fragment is not joined by a second new one.
            ActivityController<? extends Activity> controller = addCard(host).recreate();
            assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.sla_container)).getChildCount());
            assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.sla_container) instanceof AddCreditCardFragment);
        }
    }
}
