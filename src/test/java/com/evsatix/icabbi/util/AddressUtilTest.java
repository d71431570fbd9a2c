/*
 * Checks two routes to CustomAddress, one from the web geocoder's JSON and one from the platform
 * Geocoder's Address objects. It then checks how the result reads as a search value and as text.
 */
package com.evsatix.icabbi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.HostGeocoder;
import com.evsatix.icabbi.entities.CustomAddress;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How geocoder answers become the app's addresses, and how those read back as text. */
@RunWith(RobolectricTestRunner.class)
public class AddressUtilTest {

    @Test
    public void webGeocoderResultsKeepEachComponentAndThePosition() throws Exception {
        // org.json accepts the single-quoted keys and strings used here.
        List<CustomAddress> found = AddressUtil.getCustomAddressesFromJson(new JSONObject("{'status':'OK','results':[{"
                + "'address_components':["
                + "{'long_name':'1540','short_name':'1540','types':['street_number']},"
                + "{'long_name':'Broadway','short_name':'Bway','types':['route']},"
                + "{'long_name':'New York','short_name':'New York','types':['locality','political']},"
                + "{'long_name':'New York','short_name':'NY','types':['administrative_area_level_1','political']},"
                + "{'long_name':'United States','short_name':'US','types':['country','political']},"
                + "{'long_name':'10036','short_name':'10036','types':['postal_code']}],"
                + "'formatted_address':'1540 Broadway, New York, NY 10036, USA',"
                + "'geometry':{'location':{'lat':40.7581,'lng':-73.9853}},'place_id':'p1','partial_match':true}]}"));
        CustomAddress a = found.get(0);
        // Street and country take the short_name ("Bway", "US"), while city and state take the
        // long_name, so the state is "New York" rather than "NY".
        assertEquals("1540|Bway|New York|New York|US|10036", a.getStreetNumber() + "|" + a.getStreet() + "|" + a.getCity() + "|"
                + a.getState() + "|" + a.getCountry() + "|" + a.getPostalCode());
        // toString gives the formatted_address as-is, not a string rebuilt from the components.
        assertEquals("1540 Broadway, New York, NY 10036, USA", a.toString());
        assertEquals(40.7581, a.getLatitude(), 0);
        assertEquals(-73.9853, a.getLongitude(), 0);
        assertEquals("p1", a.getGooglePlaceId());
        assertTrue(a.isPartialMatch());

        // A ZERO_RESULTS answer gives null rather than an empty list.
        assertNull(AddressUtil.getCustomAddressesFromJson(new JSONObject("{'status':'ZERO_RESULTS','results':[]}")));
    }

    @Test
    public void deviceGeocoderAddressesReadAsSearchValueAndText() {
        // Runs before HostGeocoder.ADDRESSES is read.
        AppHost.setUp();
        CustomAddress a = AddressUtil.convertAddressesToCustomAddresses(HostGeocoder.ADDRESSES).get(0);
        // The search value joins number and street, city, state code, postcode and country code
        // with ", ".
        assertEquals("1540 Broadway, New York, NY 10036, US", a.getSearchValue());
        assertEquals(a.getSearchValue(), a.toString());
        assertEquals(40.7582, a.getLatitude(), 0);

        a.setStreetNumber(null);
        a.setLandmark("Times Square");
        // With no street number, the search value starts at the street; toString then prefers the
        // landmark over the search value.
        assertEquals("Broadway, New York, NY 10036, US", a.getSearchValue());
        assertEquals("Times Square", a.toString());
    }
}
