/*
 * Checks the order of row types that LocationAdapterHelper.buildItems returns, read from each
 * item's type.
 */
package com.evsatix.icabbi.adapters.locationsadapter;

import static org.junit.Assert.assertEquals;

import com.evsatix.icabbi.entities.CustomAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rows of the locations list, top to bottom. */
@RunWith(RobolectricTestRunner.class)
public class LocationAdapterHelperTest {

    @Test
    public void currentLocationComesAfterRecentAndAheadOfHomeAndWork() {
        // Called with true, one empty recent address and null for the other lists. The six
        // expected rows are a label, that address, current location, home, work and a closing
        // label, so home and work appear even with nulls passed.
        List<LocationsAdapterItem> items = LocationAdapterHelper.buildItems(RuntimeEnvironment.getApplication(), true,
                null, Collections.singletonList(new CustomAddress()), null);
        List<LocationAdapterItemType> types = new ArrayList<>();
        for (LocationsAdapterItem item : items) {
            types.add(item.getType());
        }
        assertEquals(Arrays.asList(LocationAdapterItemType.LABEL, LocationAdapterItemType.ADDRESS,
                LocationAdapterItemType.CURRENT_LOCATION, LocationAdapterItemType.HOME, LocationAdapterItemType.WORK,
                LocationAdapterItemType.LABEL), types);
    }
}
