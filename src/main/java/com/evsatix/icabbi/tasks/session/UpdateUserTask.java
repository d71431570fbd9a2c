/*
 * Sends an edited User to SessionProcessor.editUserData in the background. When the response
 * reports success, the stored logged-in user is replaced with the user the server returned.
 */
package com.evsatix.icabbi.tasks.session;

import android.content.Context;

import com.evsatix.icabbi.entities.User;
import com.evsatix.icabbi.entities.responses.UserResponse;
import com.evsatix.icabbi.http.processors.SessionProcessor;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class UpdateUserTask extends ProcessorAsyncTask<UserResponse>{

	private Context context;
	private User user;
	
	public UpdateUserTask(CustomAsyncTaskAssistant ata, Context context, User user) {
		super(ata);
		this.context = context;
		this.user = user;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		SessionProcessor.editUserData(context, this, user);
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(UserResponse response) {
		if(response.isSuccess()) {
			success = true;
			// The returned user is stored rather than the one that was sent, so values the server
			// changes are picked up; a failed response leaves the stored data untouched.
			PrefsManager.UserSession.updateLoggedInUser(context, response.getUser());
		}
	}

	@Override
	public Class<UserResponse> getParameterClass() {
		return UserResponse.class;
	}

}
