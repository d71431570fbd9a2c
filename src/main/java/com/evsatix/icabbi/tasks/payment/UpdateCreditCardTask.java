/*
 * Submits changes to an existing credit card through PaymentProcessor.updateCreditCard off the UI
 * thread and reports the response's success flag through the inherited success field.
 */
package com.evsatix.icabbi.tasks.payment;

import android.content.Context;

import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.processors.PaymentProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class UpdateCreditCardTask extends ProcessorAsyncTask<Response>{

	private Context context;
	private CreditCard creditCard;
	
	/**
	 * The constructor is protected, so the task can only be created from this package or from a
	 * subclass.
	 */
	protected UpdateCreditCardTask(CustomAsyncTaskAssistant ata, Context context, CreditCard creditCard) {
		super(ata);
		this.context = context;
		this.creditCard = creditCard;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		PaymentProcessor.updateCreditCard(context, this, creditCard);
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(Response response) {
		success = response.isSuccess();
	}

	@Override
	public Class<Response> getParameterClass() {
		return Response.class;
	}

}
