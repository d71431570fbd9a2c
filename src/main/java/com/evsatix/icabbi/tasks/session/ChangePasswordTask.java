/*
 * Sends the current and new password to SessionProcessor.changePassword in the background and sets
 * success from the response's own flag.
 */
package com.evsatix.icabbi.tasks.session;

import android.content.Context;

import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.processors.SessionProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class ChangePasswordTask extends ProcessorAsyncTask{

	private Context context;
	private String oldPassword;
	private String newPassword;
	
	public ChangePasswordTask(CustomAsyncTaskAssistant ata, Context context, String oldPassword, String newPassword) {
		super(ata);
		this.context = context;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SessionProcessor.changePassword(context, this, oldPassword, newPassword);
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(Response response) {
		// A response that arrives but reports failure leaves success false; the task keeps no
		// other result.
		success = response.isSuccess();
	}

	@Override
	public Class getParameterClass() {
		return Response.class;
	}

}
