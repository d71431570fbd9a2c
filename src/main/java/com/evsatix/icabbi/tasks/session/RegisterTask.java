/*
 * Registers a new account and then logs it in with the same email and password. Registration goes
 * through SessionProcessor.registerUser with the task as callback. Its onSuccess starts a login
 * through LoginResponseCallback, and only that login sets success and errorMessage. A successful
 * login stores the token and fetches the user profile into PrefsManager, as LoginTask does.
 */
package com.evsatix.icabbi.tasks.session;

import android.content.Context;

import com.evsatix.icabbi.entities.requestparams.RegisterRequestParams;
import com.evsatix.icabbi.entities.responses.LoginResponse;
import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.entities.responses.UserResponse;
import com.evsatix.icabbi.http.processors.ProcessorCallback;
import com.evsatix.icabbi.http.processors.SessionProcessor;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class RegisterTask extends ProcessorAsyncTask<Response>{

	private RegisterRequestParams registerRequestParams;
	private Context context;

	public RegisterTask(CustomAsyncTaskAssistant ata, RegisterRequestParams registerRequestParams, Context context) {
		super(ata);
		this.registerRequestParams = registerRequestParams;
		this.context = context;
	}

	/**
	 * Builds the request params from individual fields; the other constructor takes params that
	 * are already built.
	 */
	public RegisterTask(CustomAsyncTaskAssistant ata, Context context, String email, String firstName, String lastName, String phone, String password, String repeatPassword) {
		super(ata);
		this.context = context;
		this.registerRequestParams = new RegisterRequestParams(email, firstName, lastName, phone, password, repeatPassword);
	}

	@Override
	protected Void doInBackground(Void... params) {
		SessionProcessor.registerUser(this, registerRequestParams);
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(Response response) {
		// The registration response itself is not inspected; the credentials are read back from
		// the params, so the login uses exactly what was registered.
		SessionProcessor.loginUser(new LoginResponseCallback(), registerRequestParams.getEmail(), registerRequestParams.getPassword());
	}

	@Override
	public Class<Response> getParameterClass() {
		return Response.class;
	}
	
	/**
	 * An inner, non-static class, so it can write the enclosing task's success and errorMessage
	 * fields and read its context.
	 */
	private class LoginResponseCallback implements ProcessorCallback<LoginResponse> {

		@Override
		public void onSuccess(LoginResponse response) {
			PrefsManager.UserSession.setUserLoggedIn(context, response.getToken(), response.getTokenType());
			success = true;
			SessionProcessor.getUserData(context, new ProcessorCallback<UserResponse>() {

				@Override
				public void onSuccess(UserResponse response) {
					PrefsManager.UserSession.updateLoggedInUser(context, response.getUser());
				}

				@Override
				public void onError(int responseCode, String message) {
				}

				@Override
				public Class<UserResponse> getParameterClass() {
					return UserResponse.class;
				}
			}, response.getId());
		}

		/**
		 * A login failure after registration sets success false with the login's message, even
		 * though registration itself already returned a response.
		 */
		@Override
		public void onError(int responseCode, String message) {
			success = false;
			errorMessage = message;
		}

		@Override
		public Class<LoginResponse> getParameterClass() {
			return LoginResponse.class;
		}
	}

}
