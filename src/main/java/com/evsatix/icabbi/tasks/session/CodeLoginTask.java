/*
 * Logs a user in with a phone number and an SMS code. The number is reduced to a plus sign
 * followed by digits before SessionProcessor.loginUsingSmsCode is called with the task as
 * callback. On a response reporting success, the token is stored through PrefsManager and the
 * requiresUpdate flag is kept. A user-data request is then started with its own callback, and
 * tenant settings are fetched and stored.
 */
package com.evsatix.icabbi.tasks.session;

import android.content.Context;

import com.evsatix.icabbi.entities.responses.LoginResponse;
import com.evsatix.icabbi.entities.responses.TenantSettingsResponse;
import com.evsatix.icabbi.entities.responses.UserResponse;
import com.evsatix.icabbi.http.processors.ProcessorCallback;
import com.evsatix.icabbi.http.processors.SessionProcessor;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class CodeLoginTask extends ProcessorAsyncTask<LoginResponse> {

	private Context context;
	private String phoneNumber;
	private String code;
	private boolean requiresUpdate;

	public CodeLoginTask(CustomAsyncTaskAssistant ata, Context context, String phoneNumber, String code) {
		super(ata);
		this.context = context;
		this.phoneNumber = phoneNumber;
		this.code = code;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Every non-digit, including any leading plus, is dropped and a single plus is put in
		// front: "12 34-56" becomes "+123456".
		String phone = "+" + phoneNumber.replaceAll(" ", "").replaceAll("\\D+","");
		SessionProcessor.loginUsingSmsCode(this, phone, code);
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(LoginResponse response) {
		success = response.isSuccess();
		if(success) {
			// The token is stored before the user-data and tenant-settings requests are issued.
			PrefsManager.UserSession.setUserLoggedIn(context, response.getToken(), response.getTokenType());
			requiresUpdate = response.isRequiresUpdate();
			SessionProcessor.getUserData(context, new ProcessorCallback<UserResponse>() {

				@Override
				public void onSuccess(UserResponse response) {
					PrefsManager.UserSession.updateLoggedInUser(context, response.getUser());
				}

				// A failure to load the user is ignored: the login still counts as successful and
				// the stored user is simply not updated.
				@Override
				public void onError(int responseCode, String message) {
				}

				@Override
				public Class<UserResponse> getParameterClass() {
					return UserResponse.class;
				}
			}, response.getId());
			
			checkIsClosestVehiclesDisabled(context);
		}
	}

	private void checkIsClosestVehiclesDisabled(Context context) {
		// The settings response is returned directly; null leaves any tenant settings stored
		// earlier untouched.
		TenantSettingsResponse response = SessionProcessor.getTenantSettings(context);
		if(response != null) 
			PrefsManager.UserSession.setTenantSettings(context, response.getSettings());
	}

	@Override
	public Class<LoginResponse> getParameterClass() {
		return LoginResponse.class;
	}

	public boolean isRequiresUpdate() {
		return requiresUpdate;
	}

}
