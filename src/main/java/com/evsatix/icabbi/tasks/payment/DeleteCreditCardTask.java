/*
 * Asks PaymentProcessor to delete one credit card off the UI thread, with the task as the response
 * callback, and reports the response's own success flag.
 */
package com.evsatix.icabbi.tasks.payment;

import android.content.Context;

import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.processors.PaymentProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class DeleteCreditCardTask extends ProcessorAsyncTask<Response>{

	private Context context;
	private CreditCard creditCard;
	
	public DeleteCreditCardTask(CustomAsyncTaskAssistant ata, Context context, CreditCard creditCard) {
		super(ata);
		this.context = context;
		this.creditCard = creditCard;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		PaymentProcessor.deleteCreditCard(context, this, creditCard);
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(Response response) {
		// The flag is copied as is, so a response that reports failure leaves success false.
		success = response.isSuccess();
	}

	@Override
	public Class<Response> getParameterClass() {
		return Response.class;
	}
	
	/**
	 * Returns the card object given to the constructor, so the caller can tell which card the
	 * finished delete concerned.
	 */
	public CreditCard getCreditCard() {
		return creditCard;
	}

}
