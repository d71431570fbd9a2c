/*
 * Sends a ride rating as a JSON POST with the default headers and, when a callback is given,
 * reports the parsed BookingResponse or an error through notifyCallback.
 */
package com.evsatix.icabbi.http.processors;

import android.content.Context;

import com.evsatix.icabbi.entities.requestparams.RateRideRequestParams;
import com.evsatix.icabbi.entities.responses.BookingResponse;
import com.evsatix.icabbi.http.HttpHelper;
import com.evsatix.icabbi.http.HttpProcessor;
import com.evsatix.icabbi.http.HttpResponse;
import com.evsatix.icabbi.http.RequestMethod;

public class RatingProcessor extends AbstractProcessor
{
	public static void rateRide(Context context, ProcessorCallback<BookingResponse> callback, RateRideRequestParams rateRideRequestParams)
	{
		// The rating is sent even when callback is null; only the report is skipped.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.RATE_RIDE)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.setRawDataJson(getGson().toJson(rateRideRequestParams))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}
}
