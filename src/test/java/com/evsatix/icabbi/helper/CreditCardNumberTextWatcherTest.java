/*
 * Types card numbers digit by digit into an EditText that carries a CreditCardNumberTextWatcher.
 * It then checks the spaced grouping of the digits and the brand icon set as the field's left
 * compound drawable.
 */
package com.evsatix.icabbi.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.evsatix.icabbi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreditCardNumberTextWatcherTest {

    /** Types the digits one by one (and one digit too many) into a card number field. */
    private static EditText type(String digits) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // The watcher is not kept here; the test relies on the constructor attaching it to the
        // field.
        new CreditCardNumberTextWatcher(field);
        // The extra "9" goes past the card's length, and no expected text holds it, so the watcher
        // must drop input beyond 15 digits for Amex and 16 for the rest.
        for (char digit : (digits + "9").toCharArray()) {
            field.append(String.valueOf(digit));
        }
        return field;
    }

    @Test
    public void groupsTheDigitsAndShowsTheBrandAsTyped() {
        // Each row holds the typed digits, the expected text and the expected drawable id as a
        // string; Amex groups 4-6-5, the others 4-4-4-4.
        String[][] cases = {
                {"4111111111111111", "4111 1111 1111 1111", "" + R.drawable.ic_card_visa},
                {"5555555555554444", "5555 5555 5555 4444", "" + R.drawable.ic_card_mastercard},
                {"378282246310005", "3782 822463 10005", "" + R.drawable.ic_card_amex},
                {"6011111111111117", "6011 1111 1111 1117", "" + R.drawable.ic_card_discover},
                {"3530111333300000", "3530 1113 3330 0000", "" + R.drawable.ic_card_jcb},
                // A brand it does not know still takes all 16 digits.
                {"2221000000000009", "2221 0000 0000 0009", "" + R.drawable.ic_card_place_holder},
        };
        for (String[] c : cases) {
            EditText field = type(c[0]);
            assertEquals(c[0], c[1], field.getText().toString());
            // Index 0 of getCompoundDrawables is the left drawable; the Robolectric shadow tells
            // which resource it was made from.
            assertEquals(c[0], Integer.parseInt(c[2]), shadowOf(field.getCompoundDrawables()[0]).getCreatedFromResId());
        }
    }
}
