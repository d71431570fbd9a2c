/*
 * Booking endpoints. Each method builds a request with the default headers for the Context,
 * optionally adds a JSON body serialized by the shared Gson, and executes it. The result then goes
 * to the callback through notifyCallback, on the calling thread, before the method returns. The
 * request is sent even when callback is null; only the notification is skipped. One getBookings
 * overload returns the parsed BookingsResponse instead of using a callback. Ids go into the URL
 * either as a path segment or as an id query parameter, depending on the endpoint.
 */
package com.evsatix.icabbi.http.processors;

import android.content.Context;

import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.entities.requestparams.ClosestDriversRequestParams;
import com.evsatix.icabbi.entities.requestparams.CreateBookingRequestParams;
import com.evsatix.icabbi.entities.requestparams.QuotesRequestParams;
import com.evsatix.icabbi.entities.responses.BookingResponse;
import com.evsatix.icabbi.entities.responses.BookingsResponse;
import com.evsatix.icabbi.entities.responses.ClosestDriversResponse;
import com.evsatix.icabbi.entities.responses.QuotesResponse;
import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.entities.responses.TrackBookingUrlResponse;
import com.evsatix.icabbi.http.HttpHelper;
import com.evsatix.icabbi.http.HttpProcessor;
import com.evsatix.icabbi.http.HttpResponse;
import com.evsatix.icabbi.http.RequestMethod;

public class BookingProcessor extends AbstractProcessor
{
	/**
	 * The params object is serialized whole as the POST body, and the reply is parsed as
	 * ClosestDriversResponse.
	 */
	public static void getClosestDrivers(Context context, ProcessorCallback<ClosestDriversResponse> callback, ClosestDriversRequestParams closestDriversRequestParams)
	{
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.CLOSEST_DRIVERS)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.setRawDataJson(getGson().toJson(closestDriversRequestParams))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	/**
	 * Same shape as getClosestDrivers, but against the QUOTES URL, and the reply is parsed as
	 * QuotesResponse.
	 */
	public static void getQuotes(Context context, ProcessorCallback<QuotesResponse> callback, QuotesRequestParams quotesRequestParams)
	{

		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.QUOTES)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.setRawDataJson(getGson().toJson(quotesRequestParams))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	/**
	 * Returns null when there is no response, when the status is not successful, or when the body
	 * does not parse, so a caller cannot tell these cases apart and gets no server error text.
	 */
	public static BookingsResponse getBookings(Context context, BookingStatus bookingStatus)
	{
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.BOOKING)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.addParam("bookingStatus", bookingStatus.rawValue)
				.execute(RequestMethod.GET);
		if(httpResponse != null && httpResponse.isSuccessful())
			return parseResponse(httpResponse.getBody(), BookingsResponse.class);
		return null;
	}

	/**
	 * Sends the same GET as the returning overload, but failures reach callback.onError with a
	 * code and a message.
	 */
	public static void getBookings(Context context, ProcessorCallback<BookingsResponse> callback, BookingStatus bookingStatus)
	{
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.BOOKING)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.addParam("bookingStatus", bookingStatus.rawValue)
				.execute(RequestMethod.GET);
		if(callback != null)
			notifyCallback(httpResponse,callback);
	}

	public static void getBooking(Context context, ProcessorCallback<BookingResponse> callback, long bookingId)
	{
		// The id is appended as a path segment; for example, id 42 gives BOOKING + "/42".
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.BOOKING + "/" + bookingId)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.execute(RequestMethod.GET);
		if(callback != null)
			notifyCallback(httpResponse,callback);
	}

	public static void trackBooking(Context context, ProcessorCallback<BookingResponse> callback, long bookingId)
	{
		// Unlike getBooking, this sends the id as a query string and uses POST, though the reply
		// is still parsed as BookingResponse.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.TRACK_BOOKING + "?id=" + bookingId)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void getTrackBookingUrl(Context context, ProcessorCallback<TrackBookingUrlResponse> callback, long bookingId)
	{
		// Same request pattern as trackBooking, but against TRACK_BOOKING_URL, and the reply is
		// parsed as TrackBookingUrlResponse.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.TRACK_BOOKING_URL + "?id=" + bookingId)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void createBooking(Context context, ProcessorCallback<BookingResponse> callback, CreateBookingRequestParams createBookingRequestParams)
	{
		// Uses the same BOOKING URL that getBookings reads with GET, but with POST and the params
		// as the JSON body.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.BOOKING)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.setRawDataJson(getGson().toJson(createBookingRequestParams))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void cancelBooking(Context context, ProcessorCallback<Response> callback, Booking booking)
	{
		// The id comes from the Booking as a path segment, whereas hideBooking sends it as ?id=.
		// The reply is checked only as a base Response.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.BOOKING_CANCEL + "/" + booking.getId())
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void hideBooking(Context context, ProcessorCallback<Response> callback, Booking booking)
	{
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.BOOKING_HIDE + "?id=" + booking.getId())
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}
}
