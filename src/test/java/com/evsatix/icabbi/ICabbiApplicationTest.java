/*
 * Checks that starting the application sets Constants.CENTER_LOCATION from the default centre
 * strings. It also checks that AddressSearchStringTask's static search box extends the configured
 * radius around that centre.
 */
package com.evsatix.icabbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.tasks.address.AddressSearchStringTask;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ICabbiApplicationTest {

    @Test
    public void startSetsCentreFromStringsAndBiasesSearchAroundIt() throws Exception {
        ICabbiApplication app = (ICabbiApplication) RuntimeEnvironment.getApplication();
        assertEquals(Double.parseDouble(app.getString(R.string.default_center_location_latitude)), Constants.CENTER_LOCATION.latitude, 1e-9);
        assertEquals(Double.parseDouble(app.getString(R.string.default_center_location_longitude)), Constants.CENTER_LOCATION.longitude, 1e-9);

        // The field is private and static, so it is read by reflection with get(null).
        Field field = AddressSearchStringTask.class.getDeclaredField("latLngBounds");
        field.setAccessible(true);
        LatLngBounds bounds = (LatLngBounds) field.get(null);
        double radius = Double.parseDouble(app.getString(R.string.default_search_address_radius_in_km));
        // One degree of latitude is taken as 111.03 km and one of longitude as 85.39 km. For
        // example, a 10 km radius moves the south edge by 0.0901 degrees and the east edge by
        // 0.1171 degrees.
        assertEquals(Constants.CENTER_LOCATION.latitude - radius / 111.03d, bounds.southwest.latitude, 1e-9);
        assertEquals(Constants.CENTER_LOCATION.longitude + radius / 85.39d, bounds.northeast.longitude, 1e-9);
        // A negative radius string would turn the box inside out, which this catches.
        assertTrue(bounds.southwest.latitude < bounds.northeast.latitude);
    }
}
