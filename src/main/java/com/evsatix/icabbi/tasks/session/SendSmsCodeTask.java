/*
 * Asks SessionProcessor to send a login code by SMS to a phone number, which is normalised in the
 * background, and reports the response flag as success.
 */
package com.evsatix.icabbi.tasks.session;

import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.processors.SessionProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class SendSmsCodeTask extends ProcessorAsyncTask{

	private String phoneNumber;

	public SendSmsCodeTask(CustomAsyncTaskAssistant ata, String phoneNumber) {
		super(ata);
		this.phoneNumber = phoneNumber;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Same normalisation as in CodeLoginTask: spaces and every other non-digit are removed and
		// one plus is put in front, so "+12 34" becomes "+1234".
		SessionProcessor.sendSmsCode(this, "+" + phoneNumber.replaceAll(" ", "").replaceAll("\\D+","") );
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(Response response) {
		success = response.isSuccess();
	}

	@Override
	public Class getParameterClass() {
		return Response.class;
	}

}
