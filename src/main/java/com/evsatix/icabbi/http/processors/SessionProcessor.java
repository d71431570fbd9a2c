/*
 * Account and session requests. Login posts a form-encoded password grant and checks the reply
 * itself, while the other methods send JSON and rely on notifyCallback. Methods that take no
 * Context use the no-argument getDefaultHeaders; the rest pass their Context. getTenantSettings
 * returns its result directly instead of through a callback.
 */
package com.evsatix.icabbi.http.processors;

import android.content.Context;

import com.evsatix.icabbi.entities.User;
import com.evsatix.icabbi.entities.requestparams.RegisterRequestParams;
import com.evsatix.icabbi.entities.responses.LoginResponse;
import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.entities.responses.TenantSettingsResponse;
import com.evsatix.icabbi.entities.responses.UserResponse;
import com.evsatix.icabbi.http.HttpHelper;
import com.evsatix.icabbi.http.HttpProcessor;
import com.evsatix.icabbi.http.HttpResponse;
import com.evsatix.icabbi.http.RequestMethod;
import com.evsatix.icabbi.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class SessionProcessor extends AbstractProcessor
{
	public static void loginUser(ProcessorCallback<LoginResponse> callback, String userEmail, String userPassword)
	{
		// Success here requires a non-empty token and token type rather than Response.isSuccess,
		// so a successful-status body that lacks either reports 500 "Error".
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.LOGIN)
				.addHeaders(HttpHelper.getDefaultHeaders())
				.setRawDataText(String.format(Locale.US, "grant_type=password&username=%1$s&password=%2$s", encodeFormValue(userEmail), encodeFormValue(userPassword)))
				.execute(RequestMethod.POST);
		if(callback != null)
		{
			// A missing response and an unusable success body both map to 500, while unsuccessful
			// statuses go to handleUnsuccessErrorCodes for the server's message.
			if(httpResponse != null)
			{
				if(httpResponse.isSuccessful())
				{
					LoginResponse newResponse = parseResponse(httpResponse.getBody(), callback.getParameterClass());
					if(newResponse != null && !StringUtil.isEmpty(newResponse.getToken()) && !StringUtil.isEmpty(newResponse.getTokenType()))
						callback.onSuccess(newResponse);
					else
						callback.onError(HttpsURLConnection.HTTP_INTERNAL_ERROR, "Error");
				}
				else
					handleUnsuccessErrorCodes(httpResponse, callback);
			}
			else
				callback.onError(HttpsURLConnection.HTTP_INTERNAL_ERROR, "Error");
		}
	}

	// URL-encodes a form field value so characters like '&' or '+' don't break the request body
	private static String encodeFormValue(String value)
	{
		try
		{
			// String.valueOf turns null into the text "null", so a missing value is sent as that
			// word rather than throwing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			// If the charset lookup throws, the value goes into the body unencoded.
			return String.valueOf(value);
		}
	}

	public static void registerUser(ProcessorCallback<Response> callback, RegisterRequestParams registerRequestParams)
	{
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.REGISTER)
				.addHeaders(HttpHelper.getDefaultHeaders())
				.setRawDataJson(new Gson().toJson(registerRequestParams))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void logoutUser(Context context, ProcessorCallback<Response> callback)
	{
		// No body is sent; only the Context's default headers go with the POST.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.LOGOUT)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void getUserData(Context context, ProcessorCallback<UserResponse> callback, String userId)
	{
		// userId is appended as a path segment; for example, "7" gives ACCOUNT + "/7".
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.ACCOUNT + "/" + userId)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.execute(RequestMethod.GET);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void editUserData(Context context, ProcessorCallback<UserResponse> callback, User user)
	{
		// The User's id picks the URL, and the whole User is sent as the PUT body; the reply is
		// parsed as UserResponse.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.ACCOUNT + "/" + user.getId())
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.setRawDataJson(getGson().toJson(user))
				.execute(RequestMethod.PUT);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void resetPassword(ProcessorCallback<Response> callback, String userEmail)
	{
		// The body is a one-field JSON object built by hand, {"email": userEmail}, so no request
		// class is needed.
		JsonObject body = new JsonObject();
		body.addProperty("email", userEmail);
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.RESET_PASSWORD)
				.addHeaders(HttpHelper.getDefaultHeaders())
				.setRawDataJson(getGson().toJson(body))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void changePassword(Context context, ProcessorCallback<Response> callback, String oldPassword, String newPassword)
	{
		JsonObject body = new JsonObject();
		body.addProperty("oldPassword", oldPassword);
		body.addProperty("newPassword", newPassword);
		// confirmPassword is always filled from newPassword, so the two values the server receives
		// always match.
		body.addProperty("confirmPassword", newPassword);
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.CHANGE_PASSWORD)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.setRawDataJson(getGson().toJson(body))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void sendSmsCode(ProcessorCallback<Response> callback, String phoneNumber)
	{
		// Needs no Context, so only the no-argument default headers go with the request.
		JsonObject body = new JsonObject();
		body.addProperty("phoneNumber", phoneNumber);
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.SEND_SMS_CODE)
				.addHeaders(HttpHelper.getDefaultHeaders())
				.setRawDataJson(getGson().toJson(body))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	public static void loginUsingSmsCode(ProcessorCallback<LoginResponse> callback, String phoneNumber, String code)
	{
		JsonObject body = new JsonObject();
		body.addProperty("phoneNumber", phoneNumber);
		body.addProperty("code", code);
		// Unlike loginUser, this goes through notifyCallback, so success depends on
		// LoginResponse.isSuccess rather than on a token being present.
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.LOGIN_USING_SMS_CODE)
				.addHeaders(HttpHelper.getDefaultHeaders())
				.setRawDataJson(getGson().toJson(body))
				.execute(RequestMethod.POST);
		if(callback != null)
			notifyCallback(httpResponse, callback);
	}

	/**
	 * Returns null when there is no response, when the status is not successful, or when the body
	 * does not parse; the server's error details are dropped.
	 */
	public static TenantSettingsResponse getTenantSettings(Context context)
	{
		HttpResponse httpResponse = HttpProcessor.initialize(HttpHelper.Url.TENANT_SETTINGS)
				.addHeaders(HttpHelper.getDefaultHeaders(context))
				.execute(RequestMethod.GET);
		if(httpResponse != null && httpResponse.isSuccessful())
			return parseResponse(httpResponse.getBody(), TenantSettingsResponse.class);
		return null;
	}
}
