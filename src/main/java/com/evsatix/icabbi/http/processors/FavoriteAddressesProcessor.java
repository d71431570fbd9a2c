/*
 * Saved-address requests, all against the FAVORITE_ADDRESSES URL. GET lists the addresses and POST
 * inserts one. PUT and DELETE act on URL + "/" + id. Each call sends the Context's default
 * headers, gets its HttpResponse back directly, and reports it through notifyCallback when a
 * callback is given.
 */
package com.evsatix.icabbi.http.processors;

import android.content.Context;

import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.entities.responses.FavoriteAddressesResponse;
import com.evsatix.icabbi.entities.responses.InsertFavoriteResponse;
import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.HttpHelper;
import com.evsatix.icabbi.http.HttpProcessor;
import com.evsatix.icabbi.http.HttpResponse;
import com.evsatix.icabbi.http.RequestMethod;

public class FavoriteAddressesProcessor extends AbstractProcessor
{
	public static void getFavoriteAddresses(Context context, ProcessorCallback<FavoriteAddressesResponse> callback)
	{
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.FAVORITE_ADDRESSES)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.execute(RequestMethod.GET);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	/**
	 * The whole FavoriteAddress is serialized as the body, and the reply is parsed as
	 * InsertFavoriteResponse rather than the base type.
	 */
	public static void insertFavoriteAddress(Context context, ProcessorCallback<InsertFavoriteResponse> callback, FavoriteAddress favoriteAddress)
	{
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.FAVORITE_ADDRESSES)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.setRawDataJson(getGson().toJson(favoriteAddress))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void deleteFavoriteAddress(Context context, ProcessorCallback<Response> callback, FavoriteAddress favoriteAddress)
	{
		// Only the id travels, in the URL; no body is attached to the DELETE.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.FAVORITE_ADDRESSES + "/" + favoriteAddress.getId())
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.execute(RequestMethod.DELETE);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void updateFavoriteAddress(Context context, ProcessorCallback<Response> callback, FavoriteAddress favoriteAddress)
	{
		// The id picks the URL, and the full object goes as the JSON body; the reply is checked
		// only as a base Response.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.FAVORITE_ADDRESSES + "/" + favoriteAddress.getId())
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.setRawDataJson(getGson().toJson(favoriteAddress))
				.execute(RequestMethod.PUT);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

}
