/*
 * Checks that CreditCardUtil.getDates returns null for an expiry in December of last year, written
 * as MM/YY.
 */
package com.evsatix.icabbi.util;

import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditCardUtilTest {

    @Test
    public void expiryInLastYearIsPast() {
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // The year is reduced to two digits and zero-padded, so a year ending in 07 gives "12/07".
        assertNull(CreditCardUtil.getDates(String.format(Locale.US, "12/%02d", lastYear % 100)));
    }
}
