/*
 * Requests a password reset for an email address through SessionProcessor.resetPassword in the
 * background and takes success from the response flag.
 */
package com.evsatix.icabbi.tasks.session;

import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.processors.SessionProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class ResetPasswordTask extends ProcessorAsyncTask{

	private String email;
	
	public ResetPasswordTask(CustomAsyncTaskAssistant ata, String email) {
		super(ata);
		this.email = email;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SessionProcessor.resetPassword(this, email);
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(Response response) {
		// No response data beyond the flag is kept.
		success = response.isSuccess();
	}

	@Override
	public Class getParameterClass() {
		return Response.class;
	}

}
