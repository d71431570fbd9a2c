/*
 * Gives Gson a target for a response whose "result" member is a TenantSettings object, returned as
 * getSettings.
 */
package com.evsatix.icabbi.entities.responses;

import com.evsatix.icabbi.entities.TenantSettings;
import com.google.gson.annotations.SerializedName;

public class TenantSettingsResponse extends Response {

    @SerializedName("result")
    private TenantSettings settings;

    public TenantSettings getSettings() {
        return settings;
    }
}
