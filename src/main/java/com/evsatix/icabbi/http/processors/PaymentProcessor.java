/*
 * Credit card requests, following the same pattern as the saved-address calls. GET lists cards and
 * POST adds one. PUT and DELETE act on CREDIT_CARD + "/" + id. Only the listing parses a specific
 * type; the other calls use the base Response, so their onSuccess receives just that.
 */
package com.evsatix.icabbi.http.processors;

import android.content.Context;

import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.responses.CreditCardsResponse;
import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.HttpHelper;
import com.evsatix.icabbi.http.HttpProcessor;
import com.evsatix.icabbi.http.HttpResponse;
import com.evsatix.icabbi.http.RequestMethod;

public class PaymentProcessor extends AbstractProcessor
{
	public static void getCreditCards(Context context, ProcessorCallback<CreditCardsResponse> callback)
	{
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.CREDIT_CARD)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.execute(RequestMethod.GET);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void insertCreditCard(Context context, ProcessorCallback<Response> callback, CreditCard creditCard)
	{
		// The card object is serialized whole by the shared Gson into the POST body.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.CREDIT_CARD)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.setRawDataJson(getGson().toJson(creditCard))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void deleteCreditCard(Context context, ProcessorCallback<Response> callback, CreditCard creditCard)
	{
		// The id comes from the CreditCard; nothing else of the card is sent.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.CREDIT_CARD + "/" + creditCard.getId())
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.execute(RequestMethod.DELETE);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void updateCreditCard(Context context, ProcessorCallback<Response> callback, CreditCard creditCard)
	{
		// The id selects the URL, and the full card is sent as the PUT body.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.CREDIT_CARD + "/" + creditCard.getId())
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.setRawDataJson(getGson().toJson(creditCard))
				.execute(RequestMethod.PUT);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}
}
