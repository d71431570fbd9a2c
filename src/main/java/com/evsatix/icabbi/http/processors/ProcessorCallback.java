/*
 * Receives a request's outcome; getParameterClass tells parsing which Response subtype to build.
 */
package com.evsatix.icabbi.http.processors;

import com.evsatix.icabbi.entities.responses.Response;

public interface ProcessorCallback<T extends Response>
{
	void onSuccess(T restApiResponse);
	void onError(int errorCode, String description);
	Class<T> getParameterClass();
}
