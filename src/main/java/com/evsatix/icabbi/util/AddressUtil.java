/*
 * Turns geocoding JSON responses (a "status" field plus a "results" array whose entries hold
 * "address_components" and "geometry.location") into Android Address or CustomAddress lists, and
 * copies fields from an Address or a Place into a CustomAddress. Both JSON parsers sort each
 * component by searching its whole JSON text for a type keyword, in this fixed order:
 * street_number, route, locality, administrative_area_level_1, country, postal_code. The methods
 * share no state and work only on their arguments. JsonUtil turns missing keys into null, -1 or
 * false instead of throwing.
 */
package com.evsatix.icabbi.util;

import android.location.Address;

import com.evsatix.icabbi.entities.CustomAddress;
import com.google.android.gms.location.places.Place;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressUtil {

    /**
     * Converts a JSONObject to a List of Address objects
     *
     * @param responseJsonObjRef
     * @return
     */
    public static List<Address> addressesFromJson(JSONObject responseJsonObjRef) {
        List<Address> address;

        // A null response gives null, but a response whose status is not "OK" gives an empty list,
        // so the two cases stay distinct.
        if (responseJsonObjRef == null) {
            address = null;
        } else {
            try {
                if (!responseJsonObjRef.getString("status").equals("OK")) {
                    address = new ArrayList<>();
                } else {
                    Address a;
                    address = new ArrayList<>();
                    JSONArray resultsJsonArray = responseJsonObjRef.getJSONArray("results");
                    double lat, lng;
                    String streetNumber, route, city, state, country, zip;
                    JSONObject resultsJsonRef;
                    JSONArray addressComponentsJsonArray;
                    for (int j = 0; j < resultsJsonArray.length(); j++) {
                        resultsJsonRef = resultsJsonArray.getJSONObject(j);
                        lat = resultsJsonRef.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                        lng = resultsJsonRef.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                        addressComponentsJsonArray = resultsJsonRef.getJSONArray("address_components");
                        // These are reset for each result, so values never carry over from the
                        // previous result, and a part with no matching component stays "".
                        streetNumber = "";
                        route = "";
                        city = "";
                        state = "";
                        country = "";
                        zip = "";
                        for (int i = 0; i < addressComponentsJsonArray.length(); i++) {
                            JSONObject objRef = addressComponentsJsonArray.getJSONObject(i);
                            String addressElement = objRef.getString("long_name");
                            // The keyword is searched in the component's whole JSON text, so the
                            // first keyword in this chain wins: a component typed "sublocality"
                            // contains "locality" and fills city. In this forward loop, a later
                            // component that matches the same keyword overwrites an earlier one.
                            if (objRef.toString().contains("street_number")) {
                                streetNumber = addressElement;
                            } else if (objRef.toString().contains("route")) {
                                route = addressElement;
                            } else if (objRef.toString().contains("locality")) {
                                city = addressElement;
                            } else if (objRef.toString().contains("administrative_area_level_1")) {
                                state = addressElement;
                            } else if (objRef.toString().contains("country")) {
                                country = addressElement;
                            } else if (objRef.toString().contains("postal_code")) {
                                zip = addressElement;
                            }
                        }
                        a = new Address(null);
                        a.setLatitude(lat);
                        a.setLongitude(lng);
                        // With no street number and no route, this line becomes a single space "
                        // ".
                        a.setAddressLine(0, streetNumber + " " + route);
                        a.setAddressLine(1, "");
                        a.setLocality(city);
                        a.setAdminArea(state);
                        a.setCountryName(country);
                        a.setPostalCode(zip);
                        address.add(a);
                    }
                }
            } catch (JSONException e) {
                // Any JSONException, such as a result with no "geometry", discards every address
                // parsed so far, and null is returned.
                LogUtil.e(AddressUtil.class, e.getMessage(), e);
                address = null;
            }
        }
        return address;
    }

    /**
     * Unlike addressesFromJson, this returns null both for a null response and for a status other
     * than "OK", and a result that fails is only skipped.
     */
    public static List<CustomAddress> getCustomAddressesFromJson(JSONObject jsonObject) {
        List<CustomAddress> customAddresses = null;
        // "OK" is compared first, so a missing status (JsonUtil.getString returns null) compares
        // false without throwing.
        if (jsonObject != null && "OK".equals(JsonUtil.getString(jsonObject, "status"))) {
            customAddresses = new ArrayList<CustomAddress>();
            JSONArray results = JsonUtil.getArray(jsonObject, "results");
            JSONArray addressComponents;
            for (int i = 0; i < results.length(); i++) {
                try {
                    JSONObject result = results.getJSONObject(i);
                    addressComponents = JsonUtil.getArray(result, "address_components");
                    JSONObject geometry = JsonUtil.getObject(result, "geometry");
                    JSONObject location = JsonUtil.getObject(geometry, "location");

                    CustomAddress customAddress = new CustomAddress();

                    // Components are walked from last to first, so when two match the same keyword
                    // the earlier one in the array is set last and wins. For [locality,
                    // sublocality], city ends up with the locality's name.
                    for (int j = addressComponents.length() - 1; j > -1; j--) {
                        JSONObject address_component = addressComponents.getJSONObject(j);
                        if (address_component.toString().contains("street_number")) {
                            customAddress.setStreetNumber(JsonUtil.getString(address_component, "long_name"));
                        } else if (address_component.toString().contains("route")) {
                            // Route, country and postal code take "short_name"; street number,
                            // city and state take "long_name".
                            customAddress.setStreet(JsonUtil.getString(address_component, "short_name"));
                        } else if (address_component.toString().contains("locality")) {
                            customAddress.setCity(JsonUtil.getString(address_component, "long_name"));
                        } else if (address_component.toString().contains("administrative_area_level_1")) {
                            customAddress.setState(JsonUtil.getString(address_component, "long_name"));
                        } else if (address_component.toString().contains("country")) {
                            customAddress.setCountry(JsonUtil.getString(address_component, "short_name"));
                        } else if (address_component.toString().contains("postal_code")) {
                            customAddress.setPostalCode(JsonUtil.getString(address_component, "short_name"));
                        }
                    }
                    customAddress.setLandmark(JsonUtil.getString(result, "formatted_address"));
                    // JsonUtil.getDouble yields -1 when "lat" or "lng" is missing, so such a
                    // result is still added, with -1 coordinates.
                    customAddress.setLatitude(JsonUtil.getDouble(location, "lat"));
                    customAddress.setLongitude(JsonUtil.getDouble(location, "lng"));
                    customAddress.setGooglePlaceId(JsonUtil.getString(result, "place_id"));
                    // This is false when the key is absent, because JsonUtil.getBoolean returns
                    // false on a JSONException.
                    customAddress.setPartialMatch(JsonUtil.getBoolean(result, "partial_match"));
                    customAddresses.add(customAddress);
                } catch (JSONException e) {
                    // Only this result is dropped; the loop goes on to the next one.
                    LogUtil.e(AddressUtil.class, e.getMessage());
                }
            }
        }
        return customAddresses;
    }

    /**
     * Always returns a list, which is empty for null or empty input. A null element becomes a null
     * entry, because convertAddressToCustomAddress returns null for it.
     */
    public static List<CustomAddress> convertAddressesToCustomAddresses(List<Address> addresses) {
        List<CustomAddress> customAddresses = new ArrayList<CustomAddress>();
        if (!Util.isListEmptyOrNull(addresses)) {
            for (Address address : addresses) {
                customAddresses.add(convertAddressToCustomAddress(address));
            }
        }
        return customAddresses;
    }

    public static CustomAddress convertAddressToCustomAddress(Address address) {
        CustomAddress customAddress = null;
        if (address != null) {
            customAddress = new CustomAddress();
            // The Address feature name is used as the street number, and the country code, not the
            // country name, is used as the country.
            customAddress.setStreetNumber(address.getFeatureName());
            customAddress.setStreet(address.getThoroughfare());
            customAddress.setPostalCode(address.getPostalCode());
            customAddress.setCity(address.getLocality());
            customAddress.setState(address.getAdminArea());
            customAddress.setCountry(address.getCountryCode());
            customAddress.setLatitude(address.getLatitude());
            customAddress.setLongitude(address.getLongitude());
        }
        return customAddress;
    }

    /**
     * Overwrites the same eight fields as convertAddressToCustomAddress, but on an existing
     * object; nothing happens if either argument is null.
     */
    public static void populateCustomAddressWithAddressData(CustomAddress customAddress, Address address) {
        if(customAddress != null && address != null) {
            customAddress.setStreetNumber(address.getFeatureName());
            customAddress.setStreet(address.getThoroughfare());
            customAddress.setPostalCode(address.getPostalCode());
            customAddress.setCity(address.getLocality());
            customAddress.setState(address.getAdminArea());
            customAddress.setCountry(address.getCountryCode());
            customAddress.setLatitude(address.getLatitude());
            customAddress.setLongitude(address.getLongitude());
        }
    }

    /**
     * Returns true only when every field was parsed. On false, any setters that ran before the
     * failure keep their new values.
     */
    public static boolean populateCustomAddressWithAddressData(CustomAddress customAddress, Place address) {
        boolean success = true;
        if(customAddress == null || address == null || address.getAddress() == null) {
            success = false;
        } else {
            try {
                // Parses the formatted address by position, ignoring any parts after the fourth.
                // Example: "12 Main St, Springfield, IL 62701, USA" gives street number "12",
                // street "Main St", city "Springfield", state "IL", postal code "62701" and
                // country "USA".
                String[] addressComponent = address.getAddress().toString().split(", ");
                // If the first part has no space, indexOf returns -1 and substring throws. Fewer
                // than four parts throws an index error. Both cases land in the catch and give
                // false.
                customAddress.setStreetNumber(addressComponent[0].substring(0, addressComponent[0].indexOf(" ")));
                customAddress.setStreet(addressComponent[0].substring(addressComponent[0].indexOf(" ") + 1));
                customAddress.setPostalCode(addressComponent[2].substring(addressComponent[2].indexOf(" ") + 1));
                customAddress.setCity(addressComponent[1]);
                customAddress.setState(addressComponent[2].substring(0, addressComponent[2].indexOf(" ")));
                customAddress.setCountry(addressComponent[3]);
                customAddress.setLatitude(address.getLatLng().latitude);
                customAddress.setLongitude(address.getLatLng().longitude);
            } catch (Exception e) {
                LogUtil.e(AddressUtil.class, e.getMessage());
                success = false;
            }
        }
        return success;
    }

    public static String getAddressAsString(Address address) {
        String[] addressLines = new String[address.getMaxAddressLineIndex() + 1];
        for(int i = 0; i < addressLines.length; i++) {
            addressLines[i] = address.getAddressLine(i);
        }
        return StringUtil.stringAppender(", ", null, addressLines);
    }
}
