/*
 * Logs a user in with email and password through SessionProcessor.loginUser. On success it stores
 * the session token through PrefsManager, then requests the user's profile, whose callback saves
 * the user into the same preferences.
 */
package com.evsatix.icabbi.tasks.session;

import android.content.Context;

import com.evsatix.icabbi.entities.responses.LoginResponse;
import com.evsatix.icabbi.entities.responses.UserResponse;
import com.evsatix.icabbi.http.processors.ProcessorCallback;
import com.evsatix.icabbi.http.processors.SessionProcessor;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class LoginTask extends ProcessorAsyncTask<LoginResponse>{

	private Context context;
	private String email;
	private String password;

	public LoginTask(CustomAsyncTaskAssistant ata, Context context, String email, String password) {
		super(ata);
		this.context = context;
		this.email = email;
		this.password = password;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SessionProcessor.loginUser(this, email, password);
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(LoginResponse response) {
		// success is set whenever onSuccess runs, without reading response.isSuccess, so the
		// response's own flag does not change the outcome.
		PrefsManager.UserSession.setUserLoggedIn(context, response.getToken(), response.getTokenType());
		success = true;
		SessionProcessor.getUserData(context, new ProcessorCallback<UserResponse>() {

			@Override
			public void onSuccess(UserResponse response) {
				PrefsManager.UserSession.updateLoggedInUser(context, response.getUser());
			}

			// Profile errors are ignored: the session stays logged in with its token, but the
			// stored user object is not updated.
			@Override
			public void onError(int responseCode, String message) {
			}

			@Override
			public Class<UserResponse> getParameterClass() {
				return UserResponse.class;
			}
		}, response.getId());
	}

	@Override
	public Class<LoginResponse> getParameterClass() {
		return LoginResponse.class;
	}

}
