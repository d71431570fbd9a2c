/*
 * Checks that AddressNumberDialog searches the typed street number with the rest of a stored
 * address. One dialog is reused across all cases: each shows a new address, types a number and
 * waits for the update button or the error message. On a match, update passes the found address to
 * the listener and closes the dialog.
 */
package com.evsatix.icabbi.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.entities.CustomAddress;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The street-number dialog searches the typed number with the rest of the pickup's address. */
@RunWith(RobolectricTestRunner.class)
public class AddressNumberDialogTest {

    /**
     * Only the number and street vary between cases; city, state, postal code and country stay
     * fixed.
     */
    private static CustomAddress address(String number, String street) {
        CustomAddress address = new CustomAddress();
        address.setStreetNumber(number);
        address.setStreet(street);
        address.setCity("New York");
        address.setState("New York");
        address.setPostalCode("10036");
        address.setCountry("US");
        return address;
    }

    @Test
    public void typedNumberTakesTheStoredOnesPlaceOrComesFirst() {
        AppHost.setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomAddress[] chosen = new CustomAddress[1];
        // The listener keeps the data it is handed, which the update button passes on as a
        // CustomAddress.
        AddressNumberDialog dialog = new AddressNumberDialog(activity, (action, data) -> chosen[0] = (CustomAddress) data);
        // Each case is stored number, street, typed number and the expected address text, or null
        // when no match should be found. With a null or empty stored number the typed one comes
        // first; a stored range is replaced by the typed number.
        String[][] cases = {{null, "W 44th St", "120", "120 W 44th St, New York, NY 10036, USA"},
                {"", "W 44th St", "120", "120 W 44th St, New York, NY 10036, USA"},
                {"1538-1542", "Broadway", "1540", "1540 Broadway, New York, NY 10036, USA"},
                {null, "W 44th St", "999", null}};
        for (String[] c : cases) {
            dialog.show(address(c[0], c[1]));
            ((EditText) dialog.findViewById(R.id.dan_number)).setText(c[2]);
            // Advancing the main looper 300 ms runs timed work the typing queued, before waiting
            // for a result.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            View update = dialog.findViewById(R.id.dan_update_btn), error = dialog.findViewById(R.id.dan_error_message);
            AppHost.idleUntil(() -> update.isEnabled() || error.getVisibility() == View.VISIBLE);
            // Update is enabled only when a match was found; for the unmatched number the error
            // shows instead.
            assertEquals(c[3] != null, update.isEnabled());
            if (c[3] != null) {
                update.performClick();
                assertEquals(c[3], chosen[0].toString());
                assertFalse(dialog.isShowing());
            }
        }
    }
}
