/*
 * Forward-geocodes a search term through the web geocode endpoint. The static getAddressesFromWs
 * does the request and parsing, and AddressSearchStringTask also uses it as its last fallback. The
 * task runs that method in the background and keeps only the first result for getAddress.
 */
package com.evsatix.icabbi.tasks.address;

import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.http.HttpHelper;
import com.evsatix.icabbi.http.HttpProcessor;
import com.evsatix.icabbi.http.HttpResponse;
import com.evsatix.icabbi.tasks.CustomAsyncTask;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.util.AddressUtil;
import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.Util;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class AddressWebSearchStringTask extends CustomAsyncTask {

    protected String searchTerm;
    private CustomAddress address;

    public AddressWebSearchStringTask(CustomAsyncTaskAssistant ata, String searchTerm) {
        super(ata);
        this.searchTerm = searchTerm;
    }

    @Override
    protected Void doInBackground(Void... params) {
        List<CustomAddress> addresses = getAddressesFromWs(searchTerm);
        // address stays null when the request fails or returns nothing.
        if(!Util.isListEmptyOrNull(addresses)) {
            address = addresses.get(0);
        }
        return super.doInBackground(params);
    }

    public static List<CustomAddress> getAddressesFromWs(String searchTerm) {
        List<CustomAddress> customAddresses = null;
        try {
            // The term is URL-encoded as UTF-8, so "Main St" is sent as "Main+St".
            String url = String.format(HttpHelper.Url.GEOCODE + "?address=%1$s&sensor=true&language=en", URLEncoder.encode(searchTerm, "UTF-8"));
            HttpResponse response = HttpProcessor.initialize(url).get();
            JSONObject json = new JSONObject(response.getBody());
            customAddresses = AddressUtil.getCustomAddressesFromJson(json);
        } catch (Exception e) {
            LogUtil.e(AddressWebSearchStringTask.class, e.getMessage(), e);
        }
        // Null when any encoding, network or JSON error occurred.
        return customAddresses;
    }

    public CustomAddress getAddress() {
        return address;
    }
}
