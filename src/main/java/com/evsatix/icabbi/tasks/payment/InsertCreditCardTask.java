/*
 * Sends a new credit card to PaymentProcessor.insertCreditCard in the background, with the task
 * receiving the response, and records whether the response reported success.
 */
package com.evsatix.icabbi.tasks.payment;

import android.content.Context;

import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.processors.PaymentProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class InsertCreditCardTask extends ProcessorAsyncTask<Response>{

	private Context context;
	private CreditCard creditCard;
	
	public InsertCreditCardTask(CustomAsyncTaskAssistant ata, Context context, CreditCard creditCard) {
		super(ata);
		this.context = context;
		this.creditCard = creditCard;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		PaymentProcessor.insertCreditCard(context, this, creditCard);
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(Response response) {
		// Only the response flag is kept; nothing from the response body is stored on the task.
		success = response.isSuccess();
	}

	@Override
	public Class<Response> getParameterClass() {
		return Response.class;
	}

}
