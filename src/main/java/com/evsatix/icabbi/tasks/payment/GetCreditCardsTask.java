/*
 * Loads the user's saved credit cards through PaymentProcessor in the background, using the task
 * as the callback, and keeps the list only when the response reports success.
 */
package com.evsatix.icabbi.tasks.payment;

import android.content.Context;

import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.responses.CreditCardsResponse;
import com.evsatix.icabbi.http.processors.PaymentProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

import java.util.List;

public class GetCreditCardsTask extends ProcessorAsyncTask<CreditCardsResponse>{

	private Context context;
	private List<CreditCard> creditCards;
	
	public GetCreditCardsTask(CustomAsyncTaskAssistant ata, Context context) {
		super(ata);
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		PaymentProcessor.getCreditCards(context, this);
		return super.doInBackground(params);
	}

	@Override
	public void onSuccess(CreditCardsResponse response) {
		// On a failed response neither success nor creditCards is set, so getCreditCards returns
		// null rather than an empty list.
		if(response.isSuccess()) {
			success = true;
			creditCards = response.getCreditCards();
		}
	}

	@Override
	public Class<CreditCardsResponse> getParameterClass() {
		return CreditCardsResponse.class;
	}
	
	/**
	 * Null until a response reporting success has been handled.
	 */
	public List<CreditCard> getCreditCards() {
		return creditCards;
	}

}
