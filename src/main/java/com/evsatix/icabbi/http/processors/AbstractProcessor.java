/*
 * Shared plumbing for the request classes: it keeps one lazily built Gson, turns a JSON body into
 * a typed response, and maps an HttpResponse onto a ProcessorCallback. notifyCallback is the
 * common path. When isSuccessful is false it hands off to handleUnsuccessErrorCodes, which looks
 * in the body for the most specific error text it can find.
 */
package com.evsatix.icabbi.http.processors;

import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.entities.responses.WSError;
import com.evsatix.icabbi.http.HttpResponse;
import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.StringUtil;
import com.evsatix.icabbi.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import javax.net.ssl.HttpsURLConnection;

public abstract class AbstractProcessor
{
	/**
	 * Held weakly so the Gson can be collected when nothing uses it; getGson builds a new one
	 * whenever the referent is gone.
	 */
	private static WeakReference<Gson> wrGson;

	protected static Gson getGson()
	{
		// The referent is read once into a local, so a collection between the null check and the
		// return cannot hand back null.
		Gson gson = wrGson == null ? null : wrGson.get();
		if(gson == null)
			wrGson = new WeakReference<>(gson = new Gson());
		return gson;
	}

	protected static <T> T parseResponse(final String jsonResponse, final Class<T> classOfT)
	{
		// A body that StringUtil.isEmpty rejects, or one Gson throws on, yields null (the
		// exception is only logged), so callers treat null as no usable response.
		if(!StringUtil.isEmpty(jsonResponse))
		{
			try
			{
				return getGson().fromJson(jsonResponse, classOfT);
			}
			catch(Exception ex)
			{
				LogUtil.e(AbstractProcessor.class, ex.toString());
			}
		}
		return null;
	}

	protected static <T extends Response> void notifyCallback(HttpResponse httpResponse, ProcessorCallback<T> callback)
	{
		if(httpResponse != null)
		{
			if(httpResponse.isSuccessful())
			{
				T newResponse = parseResponse(httpResponse.getBody(), callback.getParameterClass());
				if(newResponse != null)
				{
					// A successful HTTP status still fails unless the parsed body says isSuccess;
					// then the first error message goes out with 400, or "Error" when the error
					// list is empty or null.
					if(newResponse.isSuccess())
						callback.onSuccess(newResponse);
					else
					{
						callback.onError(HttpsURLConnection.HTTP_BAD_REQUEST, Util.isListEmptyOrNull(newResponse.getErrors()) ? "Error" : newResponse.getErrors().get(0).getMessage());
					}
				}
				else
					callback.onError(HttpsURLConnection.HTTP_INTERNAL_ERROR, "Error");
			}
			else
				handleUnsuccessErrorCodes(httpResponse, callback);
		}
		else
			callback.onError(HttpsURLConnection.HTTP_INTERNAL_ERROR, "Error");
	}

	protected static <T extends Response> void handleUnsuccessErrorCodes(HttpResponse httpResponse, ProcessorCallback<T> callback)
	{
		// The callback's own response type is tried first, then WSError, then the raw body, and
		// last the HTTP message when the body is empty; every branch passes the server's status
		// code through unchanged.
		T newResponse = parseResponse(httpResponse.getBody(), callback.getParameterClass());
		if(newResponse != null && !Util.isListEmptyOrNull(newResponse.getErrors()))
			callback.onError(httpResponse.getCode(), newResponse.getErrors().get(0).getMessage());
		else
		{
			WSError wsError = parseResponse(httpResponse.getBody(), WSError.class);
			if(wsError == null)
				callback.onError(httpResponse.getCode(), StringUtil.isEmpty(httpResponse.getBody()) ? httpResponse.getMessage() : httpResponse.getBody());
			else
				callback.onError(httpResponse.getCode(), wsError.getDescription());
		}
	}
}
